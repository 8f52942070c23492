/*
 * Maps player names to UserData, creating each entry on first request. save writes the whole
 * manager as JSON to users.data in the plugin's data folder. updateAllVanish reapplies every
 * stored player's vanish state.
 */
package be.galribex.ntools.user;

import be.galribex.ntools.Main;

import com.google.gson.JsonIOException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;

public class UserManager {

    private HashMap<String, UserData> players = new HashMap<>();

    public HashMap<String, UserData> getAll() {
        return players;
    }

    /**
     * Never returns null. An unknown name creates and stores a new entry, so the map grows with
     * every distinct name until remove is called.
     */
    public UserData getData(String player) {
        if (!players.containsKey(player)) {
            players.put(player, new UserData(player));
        }
        return players.get(player);
    }

    public void remove(String player) {
        players.remove(player);
    }

    public int size() {
        return players.size();
    }

    public void updateAllVanish() {
        for (UserData data : players.values()) {
            data.updateVanish();
        }
    }

    /**
     * The players map is the only field, so it is what gets serialized. The file is overwritten as
     * UTF-8. On an I/O or Gson failure only a fixed message is logged, and the exception detail is
     * dropped.
     */
    public void save() {
        File file = new File(Main.instance().getDataFolder(), "users.data");
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
            Main.instance().gson().toJson(this, writer);
            writer.close();
            Bukkit.getLogger().log(Level.SEVERE, "[NationsTools] Saved user data with " + size() + " players.");
        } catch (IOException | JsonIOException ex) {
            Bukkit.getLogger().severe("[NationsTools] Could not save user data.");
        }
    }
}
