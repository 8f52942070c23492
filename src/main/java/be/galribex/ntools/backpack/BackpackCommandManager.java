/*
 * Handles the backpack command for players only, in three forms: no argument opens the sender's
 * own backpack, "upgrade" buys the next level with economy money, and any other single argument
 * opens a named player's saved backpack for viewing. Backpacks come from the main plugin instance.
 * A shared spectators map links each viewing player to the backpack they are viewing. It blocks
 * the owner from opening a backpack while someone views it, and the inventory listeners use it to
 * skip saving and click checks for viewers.
 */
package be.galribex.ntools.backpack;

import be.galribex.ntools.Main;
import be.galribex.ntools.backpack.util.Backpack;
import be.galribex.ntools.util.Utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class BackpackCommandManager implements CommandExecutor
{
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        // console
        if(!(sender instanceof Player))
        {
            sender.sendMessage("Cette commande est inaccessible depuis la console ! :(");
            return true;
        }
        Player p = (Player) sender;
        // envoyer dans son sac a dos
        if(args.length == 0)
        {
            if(!Utils.checkPermission(p, "backpack.open", true))
                return true;
            Backpack b = Main.instance().getBackpack(p.getName());
            // empêcher de modifier le sac actuellement consulté
            for(Player other : Main.instance().getSpectators().keySet())
                if(Main.instance().getSpectators().get(other).equals(b))
                {
                    // If any viewer currently has this same backpack open, the owner is refused,
                    // so two views cannot edit the same items; the close listener removes the
                    // viewer's entry when they close it.
                    p.sendMessage(Main.instance().getConfiguration().getFormatted("messages.admin-use"));
                    return true;
                }
            // ouvrir
            p.openInventory(b.getInventory());
        }
        // améliorer son sac à dos
        else if(args.length == 1 && args[0].equalsIgnoreCase("upgrade") && Main.instance().getEcon() != null)
        {
            // This branch is reached only when an economy is available; without one, "upgrade"
            // falls through to the next branch and is treated as a player name.
            if(!Utils.checkPermission(p, "backpack.upgrade", true))
                return true;
            Backpack b = Main.instance().getBackpack(p.getName());
            // détection niveau maximum
            if(b.getLevel() >= 5)
            {
                // Level 5 is the highest level, which matches the clamp in Backpack.load and gives
                // 6 rows (54 slots).
                p.sendMessage(Main.instance().getConfiguration().getFormatted("messages.max-level"));
                return true;
            }
            // détection économique
            double price = Main.instance().getConfiguration().get("backpack.upgrade." + (b.getLevel() + 1), Double.MAX_VALUE);
            if(Main.instance().getEcon().getBalance(p.getName()) < price)
            {
                // Whole prices are shown without decimals: 250.0 becomes "250", while 12.5 stays
                // "12.5".
                p.sendMessage(Main.instance().getConfiguration().getFormatted("messages.need-money")
                    .replace("{money}", price == (long) price ? String.format("%d", (long) price) : String.format("%s",  price)));
                return true;            
            }
            // améliorer
            Main.instance().getEcon().withdrawPlayer(p.getName(), price);
            // Money is withdrawn before the level changes. save then writes the current contents
            // under the new level, and load rebuilds the inventory at the larger size, for example
            // 18 to 27 slots when going from level 1 to 2.
            b.setLevel(b.getLevel() + 1);
            b.save(b.content);
            b.load();
            p.sendMessage(Main.instance().getConfiguration().getFormatted("messages.upgrade").replace("{level}", "" + b.getLevel()));
        }
        // voir un sac à dos
        else if(args.length == 1)
        {
            if(!Utils.checkPermission(p, "backpack.see", true))
                return true;
            String player = args[0];
            File f = new File(Main.instance().getBackpacksFolder(), player + ".json");
            // Names that resolve outside the backpacks folder, such as ones with "../", count as
            // not found, and the file exists only once that player's backpack has been saved.
            if(!isInFolder(Main.instance().getBackpacksFolder(), f) || !f.exists())
            {
                p.sendMessage("§7Le joueur " + player + " n'existe pas (mauvaises majuscules ?), ou n'a jamais ouvert de sac à dos.");
                return true;
            }
            Backpack b = Main.instance().getBackpack(player);
            // enregistrer le contenu du sac qq est entrain de regarder
            OfflinePlayer op = Bukkit.getOfflinePlayer(player);
            // If the owner is online with this backpack open (matched by inventory title), their
            // live contents are saved and their view is closed first, so the viewer sees current
            // items and the owner cannot edit at the same time.
            if(op.isOnline())
            {
                Player online = op.getPlayer();
                Inventory opened = online.getOpenInventory().getTopInventory();
                if(b.getInventory().getName().equals(opened.getName()))
                {
                    b.save(opened.getContents());
                    online.closeInventory();
                    online.sendMessage(Main.instance().getConfiguration().getFormatted("messages.admin-use"));
                }
            }
            // ouvrir
            p.openInventory(b.getInventory());
            // Registering the viewer makes the click listener ignore their clicks and the close
            // listener only drop this entry instead of saving.
            Main.instance().getSpectators().put(p, b);
        }
        // Every path returns true, so Bukkit never prints the command's usage text.
        return true;
    }

    /**
     * Canonical paths resolve ".." and links. The result is true only when the file's direct
     * parent is the folder itself, so subfolders are rejected too, and any IOException also gives
     * false.
     */
    private static boolean isInFolder(File folder, File file)
    {
        try
        {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(folder.getCanonicalFile());
        }
        catch(IOException ex)
        {
            return false;
        }
    }
}
