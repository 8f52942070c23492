/*
 * Keeps, for each player name, a list of loot items, and writes the whole map as JSON to
 * loots.data in the plugin data folder.
 */
package be.galribex.ntools.loot;

import be.galribex.ntools.Main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;

@Deprecated
public class LootManager
{
    private HashMap<String, ArrayList<LootItem>> players = new HashMap<String, ArrayList<LootItem>>();
    
    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, ArrayList<LootItem>> getAll()
    {
        return players;
    }
    
    /**
     * A missing player gets an empty list that is stored at once, so a lookup alone raises size().
     * The list returned is the stored one, so adding to it changes the saved data.
     */
    public ArrayList<LootItem> get(String player)
    {
        if(!players.containsKey(player))
            players.put(player, new ArrayList<LootItem>());
        return players.get(player);
    }
    
    public void remove(String player)
    {
        players.remove(player);
    }
    
    public int size()
    {
        return players.size();
    }
    
    public void save()
    {
        // Saving always overwrites the whole file, and a failed write only logs an error.
        File file = new File(Main.instance().getDataFolder(), "loots.data");
        try
        {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            Main.instance().gson().toJson(this, bw);
            bw.close();
            Bukkit.getLogger().log(Level.SEVERE, "[NationsTools] Saved loot items with " + size() + " players.");
        }
        catch(IOException e)
        {
            Bukkit.getLogger().severe("[NationsTools] Could not save loot items.");
        }
    }
}
