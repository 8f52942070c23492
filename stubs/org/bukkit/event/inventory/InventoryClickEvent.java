// Stand-in for Bukkit's click in an open inventory, with the item on the cursor. The raw slot counts
// the top inventory's slots first, then the player's own; getInventory() is the top inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final Inventory inventory;
    private final int rawSlot;
    private final ItemStack cursor;
    private final boolean shiftClick;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int rawSlot, ItemStack cursor, boolean shiftClick) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.cursor = cursor;
        this.shiftClick = shiftClick;
    }

    public Player getWhoClicked() { return whoClicked; }
    public Inventory getInventory() { return inventory; }
    public int getRawSlot() { return rawSlot; }
    /** The slot in the clicked inventory, the top one or the player's own. */
    public int getSlot() { return rawSlot < inventory.getSize() ? rawSlot : rawSlot - inventory.getSize(); }
    public ItemStack getCursor() { return cursor; }
    public boolean isShiftClick() { return shiftClick; }
    public ItemStack getCurrentItem() { return (rawSlot < inventory.getSize() ? inventory : whoClicked.getInventory()).getItem(getSlot()); }
}
