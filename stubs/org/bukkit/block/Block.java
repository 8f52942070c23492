// Stand-in for a Bukkit block: type, data, biome and, for a chest, its contents.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private byte data;
    private Biome biome = Biome.PLAINS;
    private Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return new Chunk(x >> 4, z >> 4); }
    public Material getType() { return type; }
    public int getTypeId() { return type.getId(); }
    public byte getData() { return data; }
    public Biome getBiome() { return biome; }
    public void setBiome(Biome biome) { this.biome = biome; }

    /** A block that stops being a chest loses its contents. */
    public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
        this.type = Material.getMaterial(type);
        this.data = data;
        if (this.type != Material.CHEST) inventory = null;
        return true;
    }

    /** A chest's state reaches the block's live contents. */
    public BlockState getState() {
        if (type != Material.CHEST) return new BlockState(this);
        if (inventory == null) inventory = Bukkit.createInventory(null, 27, "container.chest");
        return new Chest(this, inventory);
    }
}
