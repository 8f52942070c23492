/*
 * Value holder for one saved block: its location, its type and data byte combined into
 * MaterialData, and its inventory items.
 */
package be.galribex.ntools.util;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

public class BlockData {

    public Location loc;
    public MaterialData data;
    public List<ItemStack> items;

    public BlockData(Location loc, int type, byte data, List<ItemStack> items) {
        this.loc = loc;
        this.data = new MaterialData(type, data);
        this.items = items;
    }
}
