package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Stand-in for Paper's InventoryClickEvent: a player clicks a slot of their inventory. */
public class InventoryClickEvent extends Event {

    private final Entity whoClicked;

    public InventoryClickEvent(Entity whoClicked) {
        this.whoClicked = whoClicked;
    }

    public Entity getWhoClicked() {
        return whoClicked;
    }
}
