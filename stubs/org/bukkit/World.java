// Stand-in for a Bukkit world: its blocks and entities, in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Every block starts as air here, while a Bukkit world reads its blocks from saved or
     * generated terrain.
     */
    public Block getBlockAt(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        Block block = blocks.get(key);
        if (block == null) blocks.put(key, block = new Block(this, x, y, z));
        return block;
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Entity> getEntitiesByClasses(Class<?>... classes) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities)
            for (Class<?> type : classes)
                if (type.isInstance(entity)) { found.add(entity); break; }
        return found;
    }

    /**
     * Does nothing, while Bukkit resends the chunk to nearby players.
     */
    public boolean refreshChunk(int x, int z) { return true; }
}
