// Stand-in for CraftBukkit's item stack bridge to the server's own item stack.
package org.bukkit.craftbukkit.v1_6_R3.inventory;

import net.minecraft.server.v1_6_R3.Item;
import net.minecraft.server.v1_6_R3.ItemStack;

public class CraftItemStack {
    /** No stack for null or air. */
    @SuppressWarnings("deprecation")
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        return item == null || item.getTypeId() == 0 ? null : new ItemStack(Item.byId(item.getTypeId()));
    }
}
