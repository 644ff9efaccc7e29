package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper's PlayerAttemptPickupItemEvent: a player picks an item up. */
public class PlayerAttemptPickupItemEvent extends PlayerEvent {

    public PlayerAttemptPickupItemEvent(Player player) {
        super(player);
    }
}
