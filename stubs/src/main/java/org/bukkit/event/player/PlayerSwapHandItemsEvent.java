package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper's PlayerSwapHandItemsEvent: a player swaps main-hand and off-hand items. */
public class PlayerSwapHandItemsEvent extends PlayerEvent {

    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }
}
