// Stand-in for Bukkit's static entry point: each call goes to the one stand-in Server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public final class Bukkit {
    private static Server server;

    public static void setServer(Server server) { Bukkit.server = server; }
    public static Server getServer() { return server; }
    public static Logger getLogger() { return server.logger; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ServicesManager getServicesManager() { return server.servicesManager; }
    public static ConsoleCommandSender getConsoleSender() { return server.console; }
    public static int getMaxPlayers() { return server.maxPlayers; }
    public static Player[] getOnlinePlayers() { return server.online.toArray(new Player[0]); }
    public static World getWorld(String name) { return server.worlds.get(name); }

    /**
     * This finds only an exact name, in any case, whereas Bukkit's own getPlayer also accepts the
     * start of an online player's name.
     */
    public static Player getPlayer(String name) {
        for (Player player : server.online)
            if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** Every name gives a player, known to the server from then on; it is online only after a join. */
    public static Player getOfflinePlayer(String name) {
        Player player = server.players.get(name.toLowerCase());
        if (player == null) {
            player = new Player(name, new Location(server.world("world"), 0, 64, 0));
            server.players.put(name.toLowerCase(), player);
        }
        return player;
    }

    public static int broadcastMessage(String message) {
        for (Player player : server.online) player.sendMessage(message);
        server.console.sendMessage(message);
        return server.online.size();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    /**
     * The owner is ignored here, whereas Bukkit's inventory returns that owner from getHolder.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }
}
