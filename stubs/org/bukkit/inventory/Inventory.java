// Stand-in for a Bukkit inventory: a title and its slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Inventory {
    private final String name;
    private final ItemStack[] slots;

    public Inventory(int size, String name) {
        this.name = name;
        this.slots = new ItemStack[size];
    }

    public String getName() { return name; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack[] getContents() { return slots.clone(); }
    public void clear() { Arrays.fill(slots, null); }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++)
            if (slots[i] == null) return i;
        return -1;
    }

    /**
     * Extra items are dropped here, where Bukkit throws IllegalArgumentException when the array is
     * longer than the inventory.
     */
    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) slots[i] = i < items.length ? items[i] : null;
    }

    /** Fills the unfilled stacks of the same item first, then the empty slots; what has no room is lost. */
    public void addItem(ItemStack... items) {
        // Returns nothing, whereas Bukkit's addItem returns the leftovers by argument index.
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] == null || !slots[i].isSimilar(item)) continue;
                int moved = Math.max(0, Math.min(left, item.getMaxStackSize() - slots[i].getAmount()));
                slots[i].setAmount(slots[i].getAmount() + moved);
                left -= moved;
            }
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] != null) continue;
                slots[i] = item.clone();
                slots[i].setAmount(Math.min(left, item.getMaxStackSize()));
                left -= slots[i].getAmount();
            }
        }
    }

    @Override
    public String toString() {
        List<String> filled = new ArrayList<>();
        for (int i = 0; i < slots.length; i++)
            if (slots[i] != null) filled.add(i + "=" + slots[i]);
        return name + " (" + slots.length + ") " + filled;
    }
}
