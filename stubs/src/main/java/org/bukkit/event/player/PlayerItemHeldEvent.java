package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper's PlayerItemHeldEvent: a player changes the held hotbar slot. */
public class PlayerItemHeldEvent extends PlayerEvent {

    public PlayerItemHeldEvent(Player player) {
        super(player);
    }
}
