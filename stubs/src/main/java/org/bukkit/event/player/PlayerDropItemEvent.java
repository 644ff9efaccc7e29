package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper's PlayerDropItemEvent: a player drops an item. */
public class PlayerDropItemEvent extends PlayerEvent {

    public PlayerDropItemEvent(Player player) {
        super(player);
    }
}
