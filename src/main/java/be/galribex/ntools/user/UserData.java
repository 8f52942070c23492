/*
 * Holds per-player state keyed by name: loot items, a tag flag and whether the player is vanished.
 * setVanished stores the flag and immediately applies it to the other online players through
 * updateVanish. Unless silent, it then broadcasts the quit or join message, so vanishing looks
 * like leaving and reappearing looks like joining.
 */
package be.galribex.ntools.user;

import be.galribex.ntools.Main;
import be.galribex.ntools.loot.LootItem;
import be.galribex.ntools.util.Utils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class UserData {

    private String player;
    private ArrayList<LootItem> lootItems = new ArrayList<>();

    private boolean vanished = false;
    private boolean tag = true;

    public UserData(String player) {
        this.player = player;
    }

    /**
     * Looked up by name on each call, so this is null while the player is offline.
     */
    public Player getPlayer() {
        return Bukkit.getPlayer(player);
    }

    public OfflinePlayer getOfflinePlayer() {
        return Bukkit.getOfflinePlayer(player);
    }

    public ArrayList<LootItem> getLootItems() {
        return lootItems;
    }

    public boolean allowTag() {
        return tag;
    }

    public void allowTag(boolean tag) {
        this.tag = tag;
    }

    public boolean isVanished() {
        return vanished;
    }

    public void setVanished(boolean vanished, boolean silent) {
        this.vanished = vanished;
        updateVanish();
        if (!silent) {
            if (vanished) {
                // The online count is reduced by one because the vanishing player is still
                // connected but is being shown as gone.
                Bukkit.broadcastMessage(Main.instance().msgQuit.replace("{player}", player).replace("{maxplayers}", "" + Bukkit.getMaxPlayers()).replace("{currentplayers}", "" + (Bukkit.getOnlinePlayers().length - 1)));
            } else {
                Bukkit.broadcastMessage(Main.instance().msgJoin.replace("{player}", player).replace("{maxplayers}", "" + Bukkit.getMaxPlayers()).replace("{currentplayers}", "" + Bukkit.getOnlinePlayers().length));
            }
        }
    }

    public void updateVanish() {
        Player player = getPlayer();
        // Does nothing for an offline player, so the state must be applied again later, for
        // example through UserManager.updateAllVanish.
        if (player != null && player.isOnline()) {
            if (vanished) {
                for (Player pl : Bukkit.getOnlinePlayers()) {
                    // Comparing names keeps the player from hiding or showing themselves.
                    if (!pl.getName().equals(player.getName())) {
                        // Viewers who pass the vanish.see permission check keep seeing the
                        // vanished player.
                        if (Utils.checkPermission(pl, "vanish.see", false)) {
                            pl.showPlayer(player);
                        } else {
                            pl.hidePlayer(player);
                        }
                    }
                }
            } else {
                // Reappearing shows the player to everyone, whatever their permissions.
                for (Player pl : Bukkit.getOnlinePlayers()) {
                    if (!pl.getName().equals(player.getName())) {
                        pl.showPlayer(player);
                    }
                }
            }
        }
    }
}
