// Stand-in for a Bukkit block state; it writes through to its block, so update has nothing left to do.
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean update(boolean force) { return true; }
}
