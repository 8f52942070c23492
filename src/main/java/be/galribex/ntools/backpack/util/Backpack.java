/*
 * Holds one player's backpack: its owner, level and items. The items are persisted as serialized
 * strings in a JSON file named after the owner. load turns the stored strings into a Bukkit
 * inventory sized by level and content. save takes new contents, refreshes the inventory and
 * strings, and writes both the item meta store and this backpack to disk.
 */
package be.galribex.ntools.backpack.util;

import be.galribex.ntools.Main;
import be.galribex.ntools.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Backpack
{
    private String owner = null;
    private int level = 0;
    /**
     * Only owner, level and this array are written by Gson; the transient content and inventory
     * fields are skipped and rebuilt by load.
     */
    private String[] contentString = new String[0];
    public transient ItemStack[] content = new ItemStack[0];
    private transient Inventory inventory = null;
    
    public Backpack() {}
    public Backpack(String owner, int level)
    {
        this.owner = owner;
        this.level = level;
    }
    
    public String getOwner()
    {
        return owner;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    /**
     * The size starts at one row per level plus one and grows by a row until the content fits,
     * capped at 54. For example, level 2 with 40 items gives 27, then 36, then 45.
     */
    public int getInventorySize(int initialSize)
    {
        int size = (level + 1) * 9;
        while(initialSize > size)
            size += 9;
        if(size > 54)
            size = 54;
        if(size % 9 != 0 || size <= 0)
            throw new IllegalArgumentException("could not found a valid size for the inventory : " + size + " is not a multiple of 9 or is too big");
        else
            return size;
    }
    
    public Inventory getInventory()
    {
        return inventory;
    }
    
    public void load()
    {
        // Levels above 5 are clamped, so a stored level of 7 loads as 5 (54 slots).
        if(level >= 6)
            level = 5;
        int size = getInventorySize(contentString.length);
        content = new ItemStack[size];
        for(int i = 0; i < contentString.length; i++)
            content[i] = Utils.unserializeItem(contentString[i]);
        String title = Main.instance().getConfiguration().getFormatted("backpack.name").replace("{player}", owner).replace("{level}", "" + level);
        // The title is cut to its first 32 characters before the inventory is created.
        title = title.length() > 32 ? title.substring(0, 32) : title;
        inventory = Bukkit.createInventory(null, size, title);
        inventory.setContents(content);
    }
    
    /**
     * load must have run first, because this writes into the inventory it creates.
     */
    public void save(ItemStack[] content)
    {
        this.content = content;
        inventory.setContents(this.content);
        contentString = new String[this.content.length];
        for(int i = 0; i < this.content.length; i++)
            contentString[i] = Utils.serializeItem(this.content[i]);
        // save meta
        Main.instance().getMeta().save();
        // save backpack
        File file = new File(Main.instance().getBackpacksFolder(), owner + ".json");
        try
        {
            FileWriter writer = new FileWriter(file);
            // Each save rewrites the whole file, after the meta store has been saved.
            Main.instance().gson().toJson(this, writer);
            writer.close();
        }
        catch(IOException ex)
        {
            Bukkit.getLogger().severe("[Backpack] Could not save file " + file.getName());
        }
    }
}
