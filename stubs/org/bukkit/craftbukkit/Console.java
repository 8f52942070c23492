// Stand-in for the server's console: it loads the plugin that plugin.yml names as the server
// would, then takes one line at a time (the README lists them) and, after the start and after
// each line, runs the scheduled tasks until none is left.
package org.bukkit.craftbukkit;

import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.UPlayer;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
    public final Server server;
    private final WorldEditPlugin worldEdit = new WorldEditPlugin();
    private final JavaPlugin plugin;

    public Console(File folder, PrintStream out) throws ReflectiveOperationException {
        server = new Server(folder, out);
        Bukkit.setServer(server);
        Faction.ALL.clear();
        UPlayer.ALL.clear();
        server.servicesManager.register(Economy.class, new Economy());
        worldEdit.initialize("WorldEdit");
        server.getPluginManager().addPlugin(worldEdit);
        server.world("world");
        Map<String, Object> description = new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet())
            server.commands.put(String.valueOf(name), new PluginCommand(String.valueOf(name)));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
        plugin.initialize((String) description.get("name"));
        server.getPluginManager().addPlugin(plugin);
        // onLoad is never called, while a Bukkit server calls it on each plugin before onEnable.
        plugin.onEnable();
        server.runTasks();
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        Console console = new Console(new File(args.length > 0 ? args[0] : "server"), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (System.console() == null) out.println("> " + line);
            if (!console.run(line)) return;
        }
        console.run("stop");
    }

    /** Runs one line, then the tasks that fall due; false once the server has stopped. */
    public boolean run(String line) {
        String[] a = line.trim().split(" +");
        try {
            if (a[0].endsWith(":")) {
                player(a[0].substring(0, a[0].length() - 1)).chat(line.substring(line.indexOf(':') + 1).trim());
            } else switch (a[0]) {
                case "": break;
                case "join": server.join(a[1]); break;
                case "quit": server.quit(player(a[1]), true); break;
                case "select": {
                    World world = player(a[1]).getLocation().getWorld();
                    worldEdit.selections.put(player(a[1]).getName(), new Selection(new Location(world, i(a[2]), i(a[3]), i(a[4])), new Location(world, i(a[5]), i(a[6]), i(a[7]))));
                    break;
                }
                case "setblock": {
                    ItemStack item = Server.item(a[5], 1);
                    block(a).setTypeIdAndData(item.getTypeId(), (byte) item.getDurability(), false);
                    break;
                }
                case "chest": ((InventoryHolder) block(a).getState()).getInventory().addItem(Server.item(a[5], a.length > 6 ? i(a[6]) : 1)); break;
                case "spawn": {
                    Location location = new Location(server.world(a[1]), i(a[3]), i(a[4]), i(a[5]));
                    EntityType type = EntityType.valueOf(a[2]);
                    Entity entity = type == EntityType.DROPPED_ITEM ? new Item(location) : new Entity(type, location);
                    // A dropped item fires no event here, while Bukkit fires an ItemSpawnEvent
                    // that listeners can cancel.
                    boolean done = type == EntityType.DROPPED_ITEM || call(new CreatureSpawnEvent(entity, CreatureSpawnEvent.SpawnReason.valueOf(a.length > 6 ? a[6] : "NATURAL")));
                    if (done) location.getWorld().entities.add(entity);
                    result("spawn", done);
                    break;
                }
                case "block": {
                    Block block = block(a);
                    BlockState state = block.getState();
                    server.print("block: " + block.getType() + ":" + block.getData() + " " + block.getBiome() + (state instanceof Chest ? " " + ((Chest) state).getInventory() : ""));
                    break;
                }
                case "rightclick": result("rightclick", call(new PlayerInteractEvent(player(a[1]), Action.RIGHT_CLICK_AIR))); break;
                case "target": result("target", call(new EntityTargetEvent(player(a[1])))); break;
                case "pickup": {
                    boolean done = call(new PlayerPickupItemEvent(player(a[1])));
                    if (done) player(a[1]).getInventory().addItem(Server.item(a[2], a.length > 3 ? i(a[3]) : 1));
                    result("pickup", done);
                    break;
                }
                case "tab": {
                    String last = a.length > 2 ? a[a.length - 1].toLowerCase() : "";
                    List<String> names = new ArrayList<>();
                    // Hidden players are offered too, while Bukkit leaves out players the sender
                    // cannot see.
                    for (Player other : server.online)
                        if (other.getName().toLowerCase().startsWith(last)) names.add(other.getName());
                    call(new PlayerChatTabCompleteEvent(player(a[1]), names));
                    server.print("tab: " + names);
                    break;
                }
                case "click":
                case "shiftclick": {
                    Player player = player(a[1]);
                    Inventory top = player.getOpenInventory().getTopInventory();
                    ItemStack cursor = a.length > 3 ? Server.item(a[3], a.length > 4 ? i(a[4]) : 1) : null;
                    InventoryClickEvent click = new InventoryClickEvent(player, top, i(a[2]), cursor, a[0].equals("shiftclick"));
                    ItemStack current = click.getCurrentItem();
                    boolean done = call(click);
                    Inventory clicked = i(a[2]) < top.getSize() ? top : player.getInventory();
                    if (done) clicked.setItem(click.getSlot(), click.isShiftClick() ? null : cursor);
                    if (done && click.isShiftClick() && current != null) (clicked == top ? player.getInventory() : top).addItem(current);
                    result(a[0], done);
                    break;
                }
                case "close": player(a[1]).closeInventory(); break;
                case "look": {
                    Player player = player(a[1]);
                    server.print("look " + player + ": health " + player.getHealth() + ", inventory " + player.getInventory() + ", open "
                            + player.getOpenInventory().getTopInventory() + ", effects " + player.effects + ", hidden " + player.hidden);
                    break;
                }
                case "stop":
                    plugin.onDisable();
                    server.print("[INFO] Stopped.");
                    return false;
                default: server.dispatchCommand(server.console, line.trim());
            }
        } catch (RuntimeException ex) {
            server.print("error: " + ex);
        }
        server.runTasks();
        return true;
    }

    private static int i(String number) { return Integer.parseInt(number); }

    private Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Block block(String[] a) { return server.world(a[1]).getBlockAt(i(a[2]), i(a[3]), i(a[4])); }

    private boolean call(Event event) { return !server.getPluginManager().callEvent(event).isCancelled(); }

    private void result(String action, boolean done) { server.print(action + ": " + (done ? "went through" : "cancelled")); }
}
