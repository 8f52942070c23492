// Stand-in for the Minecraft server: worlds, players, commands and scheduled tasks, in memory;
// what players and the console receive is printed.
package org.bukkit;

import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.UPlayer;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    public final File folder;
    public final PrintStream out;
    public final Logger logger = Logger.getAnonymousLogger();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    public final ServicesManager servicesManager = new ServicesManager();
    public final Map<String, Player> players = new HashMap<>();
    public final List<Player> online = new ArrayList<>();
    public final Map<String, World> worlds = new HashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final List<BukkitRunnable> tasks = new ArrayList<>();
    /**
     * Fixed at 20 here, while a Bukkit server takes the limit from its settings.
     */
    public final int maxPlayers = 20;
    public final String chatFormat = "<{factions_relcolor}%1$s§r> %2$s";
    public long tick;
    private final PluginManager pluginManager = new PluginManager();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { print("[" + record.getLevel() + "] " + record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public void print(String line) { out.println(line); }

    /** The world of that name, which comes into being the first time it is named. */
    public World world(String name) {
        World world = worlds.get(name);
        if (world == null) worlds.put(name, world = new World(name));
        return world;
    }

    public void join(String name) {
        Player player = Bukkit.getOfflinePlayer(name);
        // A name that is already online does nothing here, while a Bukkit server kicks the older
        // session when the same name logs in again.
        if (player.isOnline()) return;
        online.add(player);
        PlayerJoinEvent event = pluginManager.callEvent(new PlayerJoinEvent(player, "§e" + name + " joined the game."));
        if (event.getJoinMessage() != null) Bukkit.broadcastMessage(event.getJoinMessage());
    }

    /** The player is still online while the quit event runs; a kick leaves with its own message. */
    public void quit(Player player, boolean broadcast) {
        PlayerQuitEvent event = pluginManager.callEvent(new PlayerQuitEvent(player, "§e" + player.getName() + " left the game."));
        player.closeInventory();
        online.remove(player);
        if (broadcast && event.getQuitMessage() != null) Bukkit.broadcastMessage(event.getQuitMessage());
    }

    public void kick(Player player, String reason) {
        PlayerKickEvent event = pluginManager.callEvent(new PlayerKickEvent(player, reason, "§e" + player.getName() + " left the game."));
        if (event.isCancelled() || !player.isOnline()) return;
        player.sendMessage("[kick] " + event.getReason());
        if (event.getLeaveMessage() != null) Bukkit.broadcastMessage(event.getLeaveMessage());
        quit(player, false);
    }

    /** Runs the due tasks tick after tick until none is left; a task that throws is dropped. */
    public void runTasks() {
        while (!tasks.isEmpty()) {
            // Ticks pass only here and only while tasks remain, while a Bukkit server keeps
            // ticking about twenty times a second whatever is scheduled.
            tick++;
            for (BukkitRunnable task : new ArrayList<>(tasks)) {
                if (task.next > tick || !tasks.contains(task)) continue;
                try {
                    task.run();
                } catch (Throwable ex) {
                    logger.severe("Task generated an exception: " + ex);
                    task.cancel();
                }
                task.next += task.period;
            }
        }
    }

    /** Item by id or Material name, with an optional :data. */
    @SuppressWarnings("deprecation")
    public static ItemStack item(String spec, int amount) {
        String[] parts = spec.split(":");
        Material type = parts[0].matches("\\d+") ? Material.getMaterial(Integer.parseInt(parts[0])) : Material.valueOf(parts[0].toUpperCase());
        return new ItemStack(type.getId(), amount, parts.length > 1 ? Short.parseShort(parts[1]) : 0);
    }

    /** The plugin's commands, then the server's own and those of the plugins it stands in for. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            PluginCommand command = commands.get(label);
            // The executor runs directly, so no permission from plugin.yml is checked and a false
            // result sends no usage message, as Bukkit's PluginCommand would.
            if (command != null) return command.getExecutor().onCommand(sender, command, label, args);
            Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
            if (label.equals("give")) {
                ItemStack item = item(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1);
                Bukkit.getPlayer(args[0]).getInventory().addItem(item);
                sender.sendMessage("Given " + item + " to " + args[0]);
            } else if (label.equals("effect")) {
                Bukkit.getPlayer(args[0]).addPotionEffect(PotionEffectType.getById(Integer.parseInt(args[1])));
            } else if (label.equals("kick")) {
                Bukkit.getPlayer(args[0]).kickPlayer(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            } else if (label.equals("manuaddp")) {
                Bukkit.getOfflinePlayer(args[0]).permissions.add(args[1]);
            } else if (label.equals("manudelp")) {
                Bukkit.getOfflinePlayer(args[0]).permissions.removeIf(node -> node.equalsIgnoreCase(args[1]));
            } else if (Arrays.asList("eco", "eeco", "economy", "eeconomy").contains(label)) {
                double amount = Double.parseDouble(args[2]);
                economy.depositPlayer(args[1], args[0].equalsIgnoreCase("take") ? -amount : amount);
                sender.sendMessage(args[1] + " : " + economy.getBalance(args[1]));
            } else if (label.equals("f") && args[0].equals("join")) {
                UPlayer.get(Bukkit.getOfflinePlayer(args[1])).faction = Faction.get(args[2]);
            } else if (label.equals("f") && args[0].equals("enemy")) {
                Faction.get(args[1]).enemies.add(Faction.get(args[2]));
                Faction.get(args[2]).enemies.add(Faction.get(args[1]));
            } else {
                sender.sendMessage("Unknown command.");
                return false;
            }
            return true;
        } catch (RuntimeException ex) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            logger.severe("/" + commandLine + ": " + ex);
            return false;
        }
    }
}
