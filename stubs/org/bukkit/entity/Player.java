// Stand-in for a player: what it receives is printed after its name; permissions, inventory,
// open inventory, hidden players and potion effects are kept in memory.
package org.bukkit.entity;

import com.massivecraft.factions.Rel;
import com.massivecraft.factions.entity.UPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    public final Set<String> permissions = new LinkedHashSet<>();
    public final Set<Player> hidden = new LinkedHashSet<>();
    public final Set<PotionEffectType> effects = new LinkedHashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory crafting = new Inventory(5, "container.crafting");
    private Inventory open = crafting;
    private double health = 20;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public String getPlayerListName() { return name; }
    public String getCustomName() { return null; }
    public void sendMessage(String message) { Bukkit.getServer().print(name + ": " + message); }
    public boolean isOnline() { return Bukkit.getServer().online.contains(this); }
    public Player getPlayer() { return isOnline() ? this : null; }
    public double getHealth() { return health; }
    /**
     * Any value is kept, while Bukkit throws below zero or above the maximum health.
     */
    public void setHealth(double health) { this.health = health; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * This always reads slot 0, whereas Bukkit uses the selected hotbar slot.
     */
    public ItemStack getItemInHand() { return inventory.getItem(0); }
    /**
     * Empty here; Bukkit resends the inventory to the client.
     */
    public void updateInventory() {}
    public void hidePlayer(Player player) { hidden.add(player); }
    public void showPlayer(Player player) { hidden.remove(player); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.contains(type); }
    public void addPotionEffect(PotionEffectType type) { effects.add(type); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public void kickPlayer(String message) { Bukkit.getServer().kick(this, message); }

    @Override
    public String toString() { return name; }

    /**
     * Location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print(name + ": [sound " + sound + "]");
    }

    /**
     * Only exact names match, ignoring case; Bukkit also grants defaults, operator permissions and
     * child nodes.
     */
    public boolean hasPermission(String node) {
        for (String permission : permissions)
            if (permission.equalsIgnoreCase(node)) return true;
        return false;
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> infos = new LinkedHashSet<>();
        for (String permission : permissions) infos.add(new PermissionAttachmentInfo(permission));
        return infos;
    }

    public InventoryView getOpenInventory() { return new InventoryView(open); }

    /**
     * No InventoryOpenEvent is fired, unlike Bukkit.
     */
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
    }

    public void closeInventory() {
        if (open == crafting) return;
        Inventory closed = open;
        open = crafting;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
    }

    /** Runs a command when the text starts with a slash, or says it to the chat's recipients. */
    public void chat(String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = Bukkit.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(this, text));
            if (!event.isCancelled()) Bukkit.dispatchCommand(this, event.getMessage().substring(1));
            return;
        }
        Set<Player> recipients = new HashSet<>(Arrays.asList(Bukkit.getOnlinePlayers()));
        AsyncPlayerChatEvent event = Bukkit.getPluginManager().callEvent(new AsyncPlayerChatEvent(this, text, Bukkit.getServer().chatFormat, recipients));
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
        // Bukkit leaves {factions_relcolor} to plugins; here it is removed for the console and
        // turned dark red for enemies.
        Bukkit.getConsoleSender().sendMessage(line.replace("{factions_relcolor}", ""));
        for (Player recipient : Bukkit.getOnlinePlayers())
            if (event.getRecipients().contains(recipient)) {
                Rel rel = UPlayer.get(this).getFaction().getRelationTo(UPlayer.get(recipient).getFaction());
                recipient.sendMessage(line.replace("{factions_relcolor}", rel == Rel.ENEMY ? "§4" : ""));
            }
    }
}
