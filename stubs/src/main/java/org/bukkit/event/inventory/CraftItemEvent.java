package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;

/** Stand-in for Paper's CraftItemEvent: a player takes a crafted item. */
public class CraftItemEvent extends InventoryClickEvent {

    public CraftItemEvent(Entity whoClicked) {
        super(whoClicked);
    }
}
