// Stand-in for the server's own item class: food is an ItemFood, by its Material.
package net.minecraft.server.v1_6_R3;

import org.bukkit.Material;

public class Item {
    public static Item byId(int id) {
        Material material = Material.getMaterial(id);
        return material != null && material.isEdible() ? new ItemFood() : new Item();
    }
}
