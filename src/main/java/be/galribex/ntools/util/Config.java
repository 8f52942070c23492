/*
 * Wraps one YAML file. The constructor creates the file and its folders if they are missing, then
 * loads the file into memory. Every getter and setter works on that loaded copy, and changes reach
 * disk only through save or _saveDefaults. Defaults and the header registered with _default and
 * _header are written by _saveDefaults only when the file was just created, so an existing file
 * keeps its contents.
 */
package be.galribex.ntools.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    private File file;
    /**
     * Set only when the constructor had to create the file; _saveDefaults checks it.
     */
    private boolean didNotExist = false;
    private YamlConfiguration last;

    public Config(File file) {
        this.file = file;
        try {
            if (!file.exists()) {
                didNotExist = true;
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException exception) {
            // A creation error is only printed, and loading still goes ahead.
            exception.printStackTrace();
        }
        last = YamlConfiguration.loadConfiguration(file);
    }

    public void _header(String header) {
        last.options().header(header);
    }

    public void _default(String path, Object value) {
        last.addDefault(path, value);
    }

    public void _saveDefaults() {
        try {
            if (didNotExist) {
                // Copying defaults into the loaded values makes save write them out.
                last.options().copyDefaults(true);
                last.options().copyHeader(true);
                last.save(file);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public void save() {
        try {
            last.save(file);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public Config set(String path, Object value) {
        last.set(path, value);
        return this;
    }

    public Config increment(String path, int increment) {
        // A missing path reads as 0, so incrementing an absent key stores the increment itself.
        last.set(path, last.getInt(path) + increment);
        return this;
    }

    public Config decrement(String path, int decrement, boolean allowNegative) {
        // Example: a stored value of 3 minus 5 gives -2, which is stored as 0 unless allowNegative
        // is true.
        int newAmount = last.getInt(path) - decrement;
        last.set(path, (newAmount < 0) && (!allowNegative) ? 0 : newAmount);
        return this;
    }

    public boolean contains(String path) {
        return last.contains(path);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String path, T defaultValue) {
        if (!last.contains(path)) {
            return defaultValue;
        }
        // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the
        // caller uses the value.
        return (T)last.get(path);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String path) {
        if (!last.contains(path)) {
            return null;
        }
        return (T)last.get(path);
    }

    public List<String> getList(String path) {
        if (!last.contains(path)) {
            return new ArrayList<>();
        }
        return last.getStringList(path);
    }

    public ArrayList<String> getKeysForSection(String path) {
        ArrayList<String> keys = new ArrayList<>();
        if (last.contains(path)) {
            // getKeys(false) returns only the section's direct children, not nested paths.
            keys.addAll(last.getConfigurationSection(path).getKeys(false));
        }
        return keys;
    }

    public String getFormatted(String path) {
        if (!last.contains(path)) {
            return null;
        }
        // Turns '&' colour codes into chat colours; the value must be a String or the cast fails.
        return ChatColor.translateAlternateColorCodes('&', (String) last.get(path));
    }
}
