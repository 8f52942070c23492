// Stand-in for HawkEye's API: a custom entry is printed.
package uk.co.oliwali.HawkEye.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class HawkEyeAPI {
    public static boolean addCustomEntry(JavaPlugin plugin, String action, Player player, Location location, String data) {
        Bukkit.getServer().print("[HawkEye] " + action + " " + player.getName() + " " + location + " " + data);
        // Always true here, and nothing is stored.
        return true;
    }
}
