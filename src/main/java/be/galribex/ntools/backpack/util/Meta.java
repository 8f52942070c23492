/*
 * Maps short identifiers to item display names and to lore lists, so that serialized items can
 * refer to them by identifier. The whole object is written as JSON to meta.data in the backpacks
 * folder, and the random source is transient so it is not written.
 */
package be.galribex.ntools.backpack.util;

import be.galribex.ntools.Main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;

public class Meta
{
    public enum Type { NAME, LORE; }
    
    private transient SecureRandom random = new SecureRandom();
    public HashMap<String, String> names = new HashMap<String, String>();
    public HashMap<String, ArrayList<String>> lores = new HashMap<String, ArrayList<String>>();

    /**
     * Searches linearly for an identifier whose stored name or lore equals the given value. On a
     * miss it returns a fresh identifier without storing it, so the caller must pass it to set.
     */
    public String getIdentifier(Type type, Object meta)
    {
        if(type.equals(Type.NAME))
        {
            String name = (String)meta;
            for(String identifier : names.keySet())
                if(names.get(identifier).equals(name))
                    return identifier;
        }
        else
        {
            // Lore lists match only with the same lines in the same order.
            List<String> lore = (List<String>)meta;
            for(String identifier : lores.keySet())
                if(lores.get(identifier).equals(lore))
                    return identifier;
        }
        // 130 random bits written in base 32, keeping the first 10 characters.
        return new BigInteger(130, random).toString(32).substring(0, 10);
    }
    
    public void set(Type type, String identifier, Object meta)
    {
        if(type.equals(Type.NAME))
            names.put(identifier, (String)meta);
        else
            lores.put(identifier, (ArrayList<String>)meta);
    }
    
    /**
     * Writes with UTF-8 encoding and logs how many names and lores were saved.
     */
    public void save()
    {
        File file = new File(Main.instance().getBackpacksFolder(), "meta.data");
        try
        {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            Main.instance().gson().toJson(this, bw);
            bw.close();
            Bukkit.getLogger().log(Level.SEVERE, "[Backpack] Saved items meta with " + names.size() + " names and " + lores.size() + " lores");
        }
        catch(IOException e)
        {
            Bukkit.getLogger().severe("[Backpack] Could not save items meta.");
        }
    }
}
