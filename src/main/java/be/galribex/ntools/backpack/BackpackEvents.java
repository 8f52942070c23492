package be.galribex.ntools.backpack;

import be.galribex.ntools.Main;
import be.galribex.ntools.backpack.util.Backpack;

import net.minecraft.server.v1_6_R3.ItemFood;
import net.minecraft.server.v1_6_R3.ItemStack;

import org.bukkit.craftbukkit.v1_6_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Saves a player's own backpack on close and keeps food out of its first nine slots.
 */
public class BackpackEvents implements Listener
{
    @EventHandler
    public void event(InventoryCloseEvent event)
    {
        Player p = (Player)event.getPlayer();
        // A viewer's close only unregisters them, and what they saw is never written back.
        if(Main.instance().getSpectators().containsKey(p))
        {
            Main.instance().getSpectators().remove(p);
            return;
        }
        Backpack b = Main.instance().getBackpack(p.getName());
        // Matching is by title, not by inventory identity.
        if(b != null && b.getInventory().getName().equals(event.getInventory().getName()))
            b.save(event.getInventory().getContents());
    }

    @EventHandler
    public void event(InventoryClickEvent event)
    {
        Player p = (Player)event.getWhoClicked();
        if(Main.instance().getSpectators().containsKey(p))
            return;
        Backpack b = Main.instance().getBackpack(p.getName());
        if(b != null && b.getInventory().getName().equals(event.getInventory().getName()))
        {
            // A shift-click in the player's own inventory moves the stack into the backpack's
            // first empty slot.
            int firstEmpty = event.getInventory().firstEmpty();
            boolean shiftIn = event.isShiftClick() && event.getRawSlot() >= event.getInventory().getSize();
            if(event.getRawSlot() <= 8 || shiftIn && firstEmpty >= 0 && firstEmpty <= 8)
            {
                // Only the backpack's slots 0 to 8 (raw slots, as the player's own inventory has
                // slots 0 to 8 too) are checked. Food held on the cursor, or shift-clicked in, is
                // refused there, and an empty cursor gives no stack.
                ItemStack nmsStack = CraftItemStack.asNMSCopy(shiftIn ? event.getCurrentItem() : event.getCursor());
                if(nmsStack != null && nmsStack.getItem() instanceof ItemFood)
                    event.setCancelled(true);
            }
        }
    }
}
