// Stand-in for the server's own item stack: its item.
package net.minecraft.server.v1_6_R3;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public Item getItem() { return item; }
}
