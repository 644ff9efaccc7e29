package org.bukkit.inventory;

/** Stand-in for Paper's ItemStack: an item type, such as DIRT, and a count; AIR is the empty stack. */
public class ItemStack {

    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount);
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
