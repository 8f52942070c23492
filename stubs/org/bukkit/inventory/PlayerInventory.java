// Stand-in for a player's inventory: 36 slots, slot 0 in hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(36, "container.inventory"); }
}
