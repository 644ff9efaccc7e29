package org.bukkit.inventory;

import java.util.Arrays;

/**
 * Stand-in for Paper's PlayerInventory: 41 slots in getContents order, 0-35 storage (0-8 the
 * hotbar), 36-39 armour and 40 the off hand. Empty slots hold null.
 */
public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[41];
    private int heldItemSlot;

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) {
            setItem(i, i < items.length ? items[i] : null);
        }
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, items[i]);
        }
    }

    /** Never null, as on Paper: an empty off hand is an AIR stack. */
    public ItemStack getItemInOffHand() {
        return slots[40] != null ? slots[40] : new ItemStack("AIR", 0);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().equals("AIR") ? null : item;
    }

    public int firstEmpty() {
        for (int i = 0; i < 36; i++) {
            if (slots[i] == null) return i;
        }
        return -1;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }
}
