/*
 * Listens to Bukkit player and entity events to enforce server rules. It applies ender pearl
 * cooldowns set by permission nodes, runs a configured scanning item that counts open gaps under
 * the player, and hides vanished players from mobs, pickups, tab completion and chat. It also
 * blocks listed commands and economy takes above a target's balance, and sets custom join, quit
 * and kick messages. Every handler reads settings and user data through Main.instance(). Join and
 * quit maintain the lowercase name list that the chat handler uses to detect mentions, so a player
 * can be tagged only between those two events.
 */
package be.galribex.ntools;

import be.galribex.ntools.loot.LootItem;
import be.galribex.ntools.user.UserData;
import be.galribex.ntools.util.Utils;

import com.massivecraft.factions.Rel;
import com.massivecraft.factions.entity.UPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

import uk.co.oliwali.HawkEye.util.HawkEyeAPI;

public class Events implements Listener {

	/**
	 * Maps a player to the epoch millisecond when their pearl cooldown ends; an expired entry
	 * stays until a later throw overwrites it.
	 */
	private HashMap<Player, Long> cooldownMap = new HashMap<>();
	// Read by the async chat handler while joins and quits change it on the main thread.
	List<String> players = Collections.synchronizedList(new ArrayList<String>());
	
	@EventHandler
	public void event(PlayerInteractEvent event) {
		final Player player = event.getPlayer();
		final ItemStack item = player.getItemInHand();
		// The action name matches both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK.
		if (event.getAction().toString().contains("RIGHT_CLICK_") && item != null) {
			
			if (item.getType().equals(Material.ENDER_PEARL)) {

				// A throw inside the window is denied for both item and block use, and the
				// remaining seconds are reported; TimeUnit truncates, so 1500 ms left shows as 1.
				if (cooldownMap.containsKey(player)) {

					long end = cooldownMap.get(player);
					if (System.currentTimeMillis() < end) {
						player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.cooldown").replace("{cooldown}", "" + TimeUnit.MILLISECONDS.toSeconds(end - System.currentTimeMillis())));
						event.setUseItemInHand(Event.Result.DENY);
						event.setCancelled(true);
						event.setUseInteractedBlock(Event.Result.DENY);
						return;
					}
				}

				// the first matching permission node gives the cooldown in seconds
				for (int i = 0; i < 61; i++) {
					if (Utils.checkPermission(player, "nationstools.pearlcooldown." + i, false)) {
						long end = System.currentTimeMillis() + (i * 1000);
						cooldownMap.put(player, end);
						break;
					}
				}
			}

			// The default of -1 matches no item type id, so the scanner does nothing unless
			// item-scan.id is set.
			int id = Main.instance().getConfiguration().get("item-scan.id", -1);
			if (item.getTypeId() == id) {
				event.setCancelled(true);
				// Durability serves as a charge counter: each scan costs one, and a zero or
				// negative value refuses the scan.
				if (item.getDurability() <= 0) {
					player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.no-dura"));
					return;
				}
				item.setDurability((short) (item.getDurability() - 1));
				int caves = 0;
				int currentCheck = 0;
				final Location loc = event.getPlayer().getLocation();
				World world = loc.getWorld();
				int x = loc.getBlockX(), z = loc.getBlockZ();
				// Walks the column under the player from y 0 up to but not including their feet
				// block.
				for (int y = 0; y < loc.getBlockY(); y++) {
					Block block = new Location(world, x, y, z).getBlock();
					if (!block.getType().equals(Material.AIR) && !block.getType().isTransparent() && block.getType().isSolid()) {
						// A cave is a run of at least two non-solid blocks closed by a solid one.
						// For example, stone, air, air, stone gives 1, while a single air block
						// gives 0. A run still open at the player's feet is not counted, because
						// only a solid block closes it.
						if (currentCheck >= 2) {
							++caves;
						}
						currentCheck = 0;
					} else {
						++currentCheck;
					}
				}
				if (caves == 0) {
					player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.no-caves"));
				} else {
					final String plural = caves > 1 ? "s" : "";
					player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.caves").replace("{caves}", "" + caves).replace("{plural}", plural));
				}
				// Every scan with charge left is logged to HawkEye, including scans that found no
				// caves, using the configured action and data strings.
				HawkEyeAPI.addCustomEntry(Main.instance(), Main.instance().getConfiguration().getFormatted("item-scan.action"), player, player.getLocation(), Main.instance().getConfiguration().getFormatted("item-scan.data"));
			}
		}
	}

	@EventHandler
	public void event(EntityTargetEvent event) {
		// Mobs cannot target vanished players.
		if (event.getTarget() instanceof Player) {
			if (Main.instance().getUserManager().getData(((Player) event.getTarget()).getName()).isVanished())
				event.setCancelled(true);
		}
	}

	@EventHandler
	public void event(PlayerPickupItemEvent event) {
		if (Main.instance().getUserManager().getData(event.getPlayer().getName()).isVanished())
			event.setCancelled(true);
	}

	@EventHandler
	public void event(CreatureSpawnEvent event) {
		// Only withers built from blocks are stopped; withers spawned any other way still appear.
		if (event.getEntity().getType().equals(EntityType.WITHER) && event.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.BUILD_WITHER))
			event.setCancelled(true);
	}

	@EventHandler
	public void event(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		final UserData data = Main.instance().getUserManager().getData(player.getName());
		// A null join message suppresses the broadcast for vanished players.
		event.setJoinMessage(data.isVanished() ? null : Main.instance().msgJoin.replace("{player}", player.getName()).replace("{maxplayers}", Bukkit.getMaxPlayers() + "").replace("{currentplayers}", Bukkit.getOnlinePlayers().length + ""));

		final ArrayList<LootItem> loot = data.getLootItems();
		if (loot.size() > 0)
			player.sendMessage(Main.instance().msgHasLoot.replace("{loot}", loot.size() + ""));

		// Vanish visibility is refreshed for all players after each join and each quit.
		Main.instance().getUserManager().updateAllVanish();
		
		players.add(player.getName().toLowerCase());

	}

	@EventHandler
	public void event(PlayerQuitEvent event) {
		final Player player = event.getPlayer();
		final UserData data = Main.instance().getUserManager().getData(player.getName());
		// The quitting player still counts as online during this event, hence the minus one.
		event.setQuitMessage(data.isVanished() ? null : Main.instance().msgQuit.replace("{player}", player.getName()).replace("{maxplayers}", Bukkit.getMaxPlayers() + "").replace("{currentplayers}", (Bukkit.getOnlinePlayers().length - 1) + ""));
		Main.instance().getUserManager().updateAllVanish();
		players.remove(player.getName().toLowerCase());
	}

	@EventHandler
	public void event(PlayerKickEvent event) {
		final Player player = event.getPlayer();
		final UserData data = Main.instance().getUserManager().getData(player.getName());
		final String reason = event.getReason() != null && !event.getReason().isEmpty() ? " : " + event.getReason() : "";
		// Vanish is cleared on kick, and the leave message is set whether or not the player was
		// vanished before.
		data.setVanished(false, true);
		event.setLeaveMessage(Main.instance().msgKick.replace("{player}", player.getName()).replace("{reason}", reason).replace("{maxplayers}", Bukkit.getMaxPlayers() + "").replace("{currentplayers}", (Bukkit.getOnlinePlayers().length - 1) + ""));
	}
	
	private static final List<String> ECON_ALIASES = Arrays.asList("eco", "eeco", "economy", "eeconomy");

	@EventHandler
	public void event(PlayerCommandPreprocessEvent event) {
		String command = event.getMessage().toLowerCase();
		// Matches by prefix on the lowercased message, so a blocked entry "/pl" also blocks
		// "/plugins"; the sender sees the unknown-command text.
		for (String blocked : Main.instance().blockedCommands) {
			if (command.startsWith(blocked.toLowerCase())) {
				event.getPlayer().sendMessage(Main.instance().getConfiguration().getFormatted("messages.unknown-command"));
				event.setCancelled(true);
				return;
			}
		}
		// refuse to take more money than the target player has
		for (String alias : ECON_ALIASES) {
			// The trailing space requires arguments after "take"; for example "/eco take bob 50"
			// gives target "bob" and amount 50. An unparseable amount returns without cancelling,
			// and the loop stops after the first alias that matches.
			if (command.startsWith("/" + alias + " take ")) {
				String[] args = command.replace("/" + alias + " take ", "").split(" ");
				if (args.length >= 2) {
					String target = args[0];
					double amount;
					try {
						amount = Double.parseDouble(args[1]);
					} catch (NumberFormatException e) {
						return;
					}
					if (Main.instance().getEcon().getBalance(target) < amount) {
						event.getPlayer().sendMessage("§7Le joueur n'a pas assez d'argent.");
						event.setCancelled(true);
					}
				}
				break;
			}
		}
	}
	
	@EventHandler
	public void event(PlayerChatTabCompleteEvent event) {
		// Matches are collected in a separate list first so that the completions collection is not
		// modified while it is being iterated.
		Collection<String> completions = event.getTabCompletions();
		ArrayList<String> toRemove = new ArrayList<String>();
		for (Player pl : Bukkit.getOnlinePlayers()) {
			if (Main.instance().getUserManager().getData(pl.getName()).isVanished()) {
				for (String compl : completions) {
					// A completion is dropped if it contains, in any case, a vanished player's
					// name, display name, player list name or custom name.
					if (Utils.containsIgnoreCase(compl, pl.getName()) 
							|| Utils.containsIgnoreCase(compl, pl.getDisplayName()) 
							|| Utils.containsIgnoreCase(compl, pl.getPlayerListName())
							|| Utils.containsIgnoreCase(compl, pl.getCustomName())) {
						toRemove.add(compl);
					}
				}
			}
		}
		completions.removeAll(toRemove);
	}
	
	/**
	 * HIGHEST priority runs after lower-priority listeners, so their changes to the format are
	 * included in the mention copy.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void event(AsyncPlayerChatEvent event) {
		
		// Mute is checked before vanish; players with chat.mute.bypass skip the mute.
		if (Main.instance().isChatMute() && !Utils.checkPermission(event.getPlayer(), "chat.mute.bypass", false)) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(Main.instance().getConfiguration().getFormatted("messages.chat-mute"));
			return;
		}
		
		if (Main.instance().getUserManager().getData(event.getPlayer().getName()).isVanished()) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(Main.instance().getConfiguration().getFormatted("messages.vanish-mute"));
			return;
		}
		
		String message = event.getMessage();
		String[] words = message.split(" ");
		for (String word : words) {
			// Words are compared with the lowercase online names, so mentions are case-insensitive
			// but must be whole space-separated words.
			if (players.contains(word.toLowerCase())) {
				Player target = Bukkit.getPlayer(word);
				// A mentioned player with tagging disabled just receives the normal broadcast.
				if (Main.instance().getUserManager().getData(target.getName()).allowTag()) {
					// The text is built by hand from the format's %1$s and %2$s placeholders
					// because the target receives a personal copy instead of the broadcast.
					final String finalMessage = event.getFormat().replace("%1$s", event.getPlayer().getDisplayName()).replace("%2$s", message);
					// find the last color code before the mention to restore it afterwards
					String lastColor = null;
					// Scans backwards from the last occurrence of the word for '&' or '§' and
					// turns the following char into a section-sign code, which is reapplied after
					// the highlighted name.
					for (int i = finalMessage.lastIndexOf(word); i >= 0; --i) {
						if (finalMessage.charAt(i) == '&' || finalMessage.charAt(i) == '§') {
							lastColor = "§" + finalMessage.charAt(i + 1);
							break;
						}
					}
					// Removing the target from the recipients stops them from also getting the
					// plain broadcast.
					event.getRecipients().remove(target);
					// The word is replaced by the target's name in dark red. {factions_relcolor}
					// becomes dark red only when the sender's faction is an enemy of the target's
					// faction.
					target.sendMessage(finalMessage.replace(word, "§4@" + target.getName() + "§r" +  (lastColor == null ? "" : lastColor)).replace("{factions_relcolor}", (UPlayer.get(event.getPlayer()).getFaction().getRelationTo(UPlayer.get(target).getFaction()).equals(Rel.ENEMY) ? "§4" : "")));
					// The sound name comes from config and defaults to ORB_PICKUP; Sound.valueOf
					// throws on a name it does not know.
					target.playSound(target.getLocation(), Sound.valueOf(Main.instance().getConfiguration().get("mention-sound", "ORB_PICKUP")), 1F, 1F);
				}
			}
		}
	}
}
