package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper's PlayerLevelChangeEvent: a player's level changes to the new level. */
public class PlayerLevelChangeEvent extends PlayerEvent {

    private final int newLevel;

    public PlayerLevelChangeEvent(Player player, int newLevel) {
        super(player);
        this.newLevel = newLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }
}
