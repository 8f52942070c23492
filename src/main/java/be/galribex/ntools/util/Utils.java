/*
 * Static helpers shared by the plugin's commands and listeners: sender and permission checks that
 * answer the sender when they fail, a broadcast limited to a permission node, inventory room and
 * block-area tests, and a string form for item stacks. serializeItem and unserializeItem work as a
 * pair through Main's Meta store. Serializing records each display name and lore under an
 * identifier in that store. Unserializing looks the identifiers up again, so a stored string needs
 * the same store to get its name and lore back.
 */
package be.galribex.ntools.util;

import be.galribex.ntools.Main;
import be.galribex.ntools.backpack.util.Meta;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class Utils {

    /**
     * Returns true only for a Player. Any other sender, such as the console, is told in French
     * that the command is not available there and gets false, so a caller can return at once.
     */
    public static boolean checkPlayer(CommandSender sender) {
        if (sender instanceof Player) {
            return true;
        }
        sender.sendMessage("Cette commande est inaccessible depuis la console ! :(");
        return false;
    }

    /**
     * Tells the sender messages.permission when the node is missing and tell is true.
     */
    public static boolean checkPermission(CommandSender sender, String node, boolean tell) {
        if (sender.hasPermission(node)) {
            return true;
        }
        if (tell) {
            // The text comes from the plugin's configuration through Main.instance(), so the
            // plugin must be running when a refusal is reported.
            sender.sendMessage(Main.instance().getConfiguration().getFormatted("messages.permission"));
        }
        return false;
    }

    /**
     * Each online player holding the node gets the message, and the console then gets it once
     * more, so the console still sees it when no player matches.
     */
    public static void broadcastPerm(String message, String node) {
        for (Player pl : Bukkit.getOnlinePlayers()) {
            if (pl.hasPermission(node)) {
                pl.sendMessage(message);
            }
        }
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * A null on either side gives false instead of throwing. Both sides are lowercased before the
     * substring test, so an empty part matches any non-null text.
     */
    public static boolean containsIgnoreCase(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Room is counted in empty slots and in unfilled stacks of the type, by its max stack size.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasInventorySpace(PlayerInventory inv, int typeId, int amount) {
        // Material.getMaterial can give null for an unknown id. In that case a stack size of 64 is
        // assumed.
        Material type = Material.getMaterial(typeId);
        int max = type == null ? 64 : type.getMaxStackSize();
        int room = 0;
        // A null slot counts as a full stack, and a stack of the same id counts what it still
        // lacks. Other types add nothing, and durability is not compared. Example with max 64: one
        // empty slot and a stack of 60 give 64 + 4 = 68, so 68 fits and 69 does not.
        for (ItemStack it : inv.getContents()) {
            if (it == null) {
                room += max;
            } else if (it.getTypeId() == typeId) {
                // Math.max keeps a stack that holds more than max from lowering the room counted
                // so far.
                room += Math.max(0, max - it.getAmount());
            }
        }
        return room >= amount;
    }

    /**
     * Block coordinates are compared inclusively, so min must hold the smaller and max the larger
     * value on each axis. Only min's world is compared, and by reference. Example: min 0,63,0 and
     * max 3,65,3 contain 2,64,2 and 3,65,3 but not 4,64,2.
     */
    public static boolean isLocInArea(Location loc, Location min, Location max) {
        return loc.getWorld() == min.getWorld()
                && loc.getBlockX() >= min.getBlockX() && loc.getBlockX() <= max.getBlockX()
                && loc.getBlockY() >= min.getBlockY() && loc.getBlockY() <= max.getBlockY()
                && loc.getBlockZ() >= min.getBlockZ() && loc.getBlockZ() <= max.getBlockZ();
    }

    /**
     * "type:durability:amount:name:lore", where name and lore are Meta identifiers or empty.
     */
    @SuppressWarnings("deprecation")
    public static String serializeItem(ItemStack item) {
        // A null slot gives null, which unserializeItem maps back to null, so empty slots survive
        // the round trip.
        if (item == null) {
            return null;
        }
        String name = "", lore = "";
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) {
            // The identifier found for the display name is stored with the name in Meta, which is
            // what lets unserializeItem turn the identifier back into the name.
            name = Main.instance().getMeta().getIdentifier(Meta.Type.NAME, meta.getDisplayName());
            Main.instance().getMeta().set(Meta.Type.NAME, name, meta.getDisplayName());
        }
        if (meta != null && meta.hasLore()) {
            lore = Main.instance().getMeta().getIdentifier(Meta.Type.LORE, meta.getLore());
            // The lore goes into a new ArrayList before it is stored, so the store holds its own
            // list rather than the one in this ItemMeta.
            Main.instance().getMeta().set(Meta.Type.LORE, lore, new ArrayList<String>(meta.getLore()));
        }
        // Example: two items of id 264 with durability 0 and no meta give 264:0:2:: with empty
        // name and lore fields. Five fields are always written, so an identifier containing a
        // colon would shift the fields on reading.
        return item.getTypeId() + ":" + item.getDurability() + ":" + item.getAmount() + ":" + name + ":" + lore;
    }

    @SuppressWarnings("deprecation")
    public static ItemStack unserializeItem(String string) {
        if (string == null) {
            return null;
        }
        // The limit -1 keeps trailing empty fields, so 264:0:2:: still yields five parts. With the
        // default split, the empty parts[3] and parts[4] would be dropped and the index would
        // throw.
        String[] parts = string.split(":", -1);
        // The string stores type, durability, amount, but this constructor takes type, amount,
        // durability, hence the order of parts 0, 2, 1. A non-numeric field throws
        // NumberFormatException.
        ItemStack item = new ItemStack(Integer.parseInt(parts[0]), Integer.parseInt(parts[2]), Short.parseShort(parts[1]));
        // Meta is fetched and set back only when a name or lore identifier is present. Plain items
        // are returned as constructed.
        if (!parts[3].isEmpty() || !parts[4].isEmpty()) {
            ItemMeta meta = item.getItemMeta();
            if (!parts[3].isEmpty()) {
                meta.setDisplayName(Main.instance().getMeta().names.get(parts[3]));
            }
            if (!parts[4].isEmpty()) {
                meta.setLore(Main.instance().getMeta().lores.get(parts[4]));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
