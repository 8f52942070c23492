/*
 * Records a restorable snapshot of blocks in one world under a numeric id. Each block added is
 * stored as its location, type id, data byte and copies of any inventory contents. The world is
 * kept by name and looked up again on every getWorld call.
 */
package be.galribex.ntools.regen;

import be.galribex.ntools.util.BlockData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class Regen {

    private int id;
    private String world;
    /**
     * Snapshots in the order addBlock was called; getBlocks hands out this same live list.
     */
    private ArrayList<BlockData> blocks = new ArrayList<>();

    public Regen() {

    }

    public Regen(int id, World world) {
        this.id = id;
        this.world = world.getName();
    }

    public int getId() {
        return id;
    }

    public World getWorld() {
        // Returns null when no world with the stored name is loaded.
        return Bukkit.getWorld(world);
    }

    public void addBlock(Block block) {
        List<ItemStack> items = new ArrayList<>();
        // Chests are checked first so that getBlockInventory reads only this block's own
        // inventory, while other holders use getInventory. Empty slots are skipped, so slot
        // positions are not kept. Cloning stops later changes to the live inventory from altering
        // the snapshot.
        if (block.getState() != null && block.getState() instanceof Chest) {
            Chest chest = (Chest) block.getState();
            for (ItemStack it : chest.getBlockInventory().getContents()) {
                if (it != null) {
                    items.add(it.clone());
                }
            }
        } else if (block.getState() != null && block.getState() instanceof InventoryHolder) {
            InventoryHolder chest = ((InventoryHolder) block.getState());
            for (ItemStack it : chest.getInventory().getContents()) {
                if (it != null) {
                    items.add(it.clone());
                }
            }
        }
        BlockData data = new BlockData(block.getLocation(), block.getTypeId(), block.getData(), items);
        this.blocks.add(data);
    }

    public ArrayList<BlockData> getBlocks() {
        return this.blocks;
    }
}
