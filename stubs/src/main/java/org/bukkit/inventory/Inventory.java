// Stand-in for the Bukkit API (1.21.1): numbered slots holding the stacks themselves, so that a change
// to a stack handed out is a change to the inventory (a class where the real API has an interface).
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    final String title;
    private final ItemStack[] slots;
    private final int storageSize;

    public Inventory(int size, String title) { this(size, size, title); }

    protected Inventory(int size, int storageSize, String title) {
        this.slots = new ItemStack[size];
        this.storageSize = storageSize;
        this.title = title;
    }

    public int getSize() { return slots.length; }

    /** The stack in the slot, or null when it is empty (an emptied stack counts as empty). */
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    public void setItem(int index, ItemStack item) { slots[index] = item; }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    /** Puts each stack into the first empty storage slot; those that find none come back by their index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int i = 0;
            while (i < storageSize && getItem(i) != null) i++;
            // Bukkit first merges a stack into similar stacks and splits it by max stack size;
            // here it takes one whole empty slot.
            if (i < storageSize) slots[i] = items[n];
            else left.put(n, items[n]);
        }
        return left;
    }

    public void clear() { Arrays.fill(slots, null); }

    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) if (slots[i] == item) slots[i] = null;
    }
}
