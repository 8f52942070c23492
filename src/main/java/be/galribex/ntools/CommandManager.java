/*
 * Runs every command of the plugin from one executor, picking a branch by comparing the command
 * name, mostly case-insensitively. Most branches first pass the sender through Utils.checkPlayer
 * and Utils.checkPermission, then act on per-player UserData held by Main's UserManager, on chat,
 * or on the world. Messages come either as inline literals or as keys looked up in Main's
 * configuration. The biome and regenmap branches spread block work over server ticks with
 * BukkitRunnable timers. A regenmap pass builds a Regen that is appended to the player's
 * UndoManager only when the pass ends, and "undo" later replays the one returned by toUndo.
 * commandqueue stores LootItems that /loot later checks against inventory space and runs as
 * console commands.
 */
package be.galribex.ntools;

import be.galribex.ntools.loot.LootItem;
import be.galribex.ntools.regen.Regen;
import be.galribex.ntools.regen.UndoManager;
import be.galribex.ntools.user.UserData;
import be.galribex.ntools.user.UserManager;
import be.galribex.ntools.util.BlockData;
import be.galribex.ntools.util.Cape;
import be.galribex.ntools.util.Utils;

import com.sk89q.worldedit.bukkit.selections.Selection;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class CommandManager implements CommandExecutor {

	/**
	 * Returns true on every path, including permission failures and bad arguments, so Bukkit never
	 * falls back to printing the command's registered usage; each branch sends its own usage or
	 * error text instead.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("tagon")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "tagon.use", true)) {
				return true;
			}
			Player player = (Player) sender;
			// The toggle lives on the player's UserData, fetched by name; tagon and tagoff only
			// flip it when it differs, so repeating a command just reports the current state.
			UserData data = Main.instance().getUserManager().getData(player.getName());
			if(data.allowTag()) {
				player.sendMessage("§7Les mentions sont déjà activées.");
			}
			else {
				data.allowTag(true);
				player.sendMessage("§7Tu as activé les mentions.");
			}
		}
		else if(command.getName().equalsIgnoreCase("tagoff")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "tagoff.use", true)) {
				return true;
			}
			Player player = (Player) sender;
			UserData data = Main.instance().getUserManager().getData(player.getName());
			if(!data.allowTag()) {
				player.sendMessage("§7Les mentions sont déjà désactivées.");
			}
			else {
				data.allowTag(false);
				player.sendMessage("§7Tu as désactivé les mentions.");
			}
		}
		else if(command.getName().equalsIgnoreCase("capelist")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "capelist.use", true)) {
				return true;
			}
			Player player = (Player) sender;
			ArrayList<String> capes = new ArrayList<String>();
			// Collects the cape names from the player's effective permissions. Example:
			// "nationsglory.cape.Dragon" yields "Dragon".
			for(PermissionAttachmentInfo perm : player.getEffectivePermissions()) {
				// The prefix test is case-insensitive, but the substring is cut from the
				// permission as written, so the listed name keeps its original case.
				if(perm.getPermission().toLowerCase().startsWith("nationsglory.cape.")) {
					capes.add(perm.getPermission().substring("nationsglory.cape.".length()));
				}
			}
			if(capes.isEmpty()) {
				player.sendMessage("§7Tu n'as pas de capes.");
			}
			else {
				player.sendMessage("§2Capes :");
				for(String cape : capes) {
					player.sendMessage("§a- " + cape);
				}
			}
		}
		else if(command.getName().equalsIgnoreCase("capegive")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "capegive.use", true)) {
				return true;
			}
			Player player = (Player) sender;
			// Expects exactly a cape name and a target player name.
			if(args.length == 2) {
				Cape cape = Cape.fromName(args[0]);
				String perm = "nationsglory.cape." + cape.getName();
				// The giver must hold the cape permission themselves, since giving moves it rather
				// than copying it.
				if(!Utils.checkPermission(sender, perm, true)) {
					return true;
				}
				// Only online players are found here, so an offline target is refused before any
				// permission change.
				Player target = Bukkit.getPlayer(args[1]);
				if(target == null) {
					player.sendMessage("§7Ce joueur n'est pas en ligne.");
					return true;
				}
				// Checked with the false flag because the player being tested is not the one who
				// ran the command.
				if(Utils.checkPermission(target, perm, false)) {
					player.sendMessage("§7Ce joueur a déjà la cape.");
					return true;
				}
				// Two console commands move the permission: it is taken from the giver first, then
				// added to the target.
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "manudelp " + player.getName() + " " + perm);
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "manuaddp " + target.getName() + " " + perm);
				player.sendMessage("§7Tu as donné la cape §a" + cape.getName() + " §7à §a" + target.getName() + " §7!");
				if(target.isOnline()) {
					target.getPlayer().sendMessage("§a" + player.getDisplayName() + " §7t'a donné la cape §a" + cape + " §7!");
				}
			}
			else {
				player.sendMessage("§7Usage : /capegive <cape> <joueur>");
			}
		}
		else if(command.getName().equalsIgnoreCase("clearvirus")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "clearvirus.use", true)) {
				return true;
			}
			Player player = (Player) sender;
			// custom potion effect id used for the virus
			PotionEffectType virus = PotionEffectType.getById(98645);
			if(player.hasPotionEffect(virus)) {
				player.removePotionEffect(virus);
				player.sendMessage("§7Le virus a été supprimé.");
			}
			else player.sendMessage("§7Tu n'as pas le virus.");
		}
		else if(command.getName().equalsIgnoreCase("clearchat")) {
			if(!Utils.checkPermission(sender, "clearchat.use", true)) {
				return true;
			}
			// Sends 100 blank lines to every online player; the pre-increment makes the loop run
			// for i from 1 to 100.
			int i = 0;
			while(++i <= 100) {
				for(Player pl : Bukkit.getOnlinePlayers()) {
					pl.sendMessage("§r");
				}
			}
			// The notice is broadcast after the blank lines so it stays visible below them.
			Bukkit.broadcastMessage(Main.instance().getConfiguration().getFormatted("messages.clearchat"));
		}
		else if(command.getName().equalsIgnoreCase("mutechat")) {
			if(!Utils.checkPermission(sender, "mutechat.use", true)) {
				return true;
			}
			// Flips a server-wide flag on Main; the message key becomes "messages.chat-mute" or
			// "messages.chat-demute" depending on the new state.
			boolean newState = !Main.instance().isChatMute();
			Main.instance().setChatMute(newState);
			Bukkit.broadcastMessage(Main.instance().getConfiguration().getFormatted("messages.chat-" + (newState ? "mute" : "demute")));
		}
		else if(command.getName().equalsIgnoreCase("commandqueue")) {
			if(!Utils.checkPermission(sender, "commandqueue.use", true)) {
				return true;
			}
			// Needs the target player name plus at least one word of loot command.
			if(args.length < 2) {
				sender.sendMessage("§7Pas assez d'arguments !");
				return true;
			}
			String target = args[0];
			// Words after the target are joined with a single trailing space, e.g. args [Bob,
			// /give, {player}, diamond, 5] give "/give {player} diamond 5 ".
			String loot = "";
			for(int i=1; i<args.length; i++) {
				loot = loot + args[i] + " ";
			}
			// The entry is added to the target's stored list whether or not that player is online,
			// and saved below.
			ArrayList<LootItem> lootItems = Main.instance().getUserManager().getData(target).getLootItems();
			if(loot.toLowerCase().contains("/give ")) {
				// Cut from "/give " and split, so index 2 is the item and index 3 the amount:
				// ["/give", "{player}", "264", "5"]. Without an item and an amount nothing is queued.
				String[] giveCommandArgs = loot.substring(loot.toLowerCase().indexOf("/give ")).split(" ");
				if(giveCommandArgs.length < 4) {
					sender.sendMessage("§7Pas assez d'arguments !");
					return true;
				}
				int id = 0;
				byte data = 0;
				try {
					// "35:14" splits into id 35 and data 14. A plain word such as "diamond" fails
					// integer parsing and falls into the catch, where it is looked up as a
					// Material name after upper-casing.
					if(giveCommandArgs[2].contains(":")) {
						id = Integer.parseInt(giveCommandArgs[2].split(":")[0]);
						data = Byte.parseByte(giveCommandArgs[2].split(":")[1]);
					}
					else {
						id = Integer.parseInt(giveCommandArgs[2]);
					}
				}
				catch(Exception exception) {
					id = Material.valueOf(giveCommandArgs[2].toUpperCase()).getId();
				}
				int amount = Integer.parseInt(giveCommandArgs[3]);
				// Give entries keep the parsed type, data and amount so /loot can check inventory
				// space before running them.
				lootItems.add(new LootItem(loot, true, id, data, amount));
			}
			else {
				// Other commands are stored with -1 markers and isGive false, so /loot runs them
				// without any space check.
				lootItems.add(new LootItem(loot, false, -1, (byte) -1, -1));
			}
			// Saving right away keeps the queued entry if the server stops before the player
			// loots.
			Main.instance().getUserManager().save();
			sender.sendMessage("§7Ajouté !");
		}
		else if(command.getName().equalsIgnoreCase("loot")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			Player player = (Player) sender;
			UserManager userManager = Main.instance().getUserManager();
			if(userManager == null) {
				player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.no-loot"));
				return true;
			}
			// An empty or missing list reports no loot and changes nothing.
			ArrayList<LootItem> loot = userManager.getData(player.getName()).getLootItems();
			if(loot == null || loot.size() <= 0) {
				player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.no-loot"));
				return true;
			}
			PlayerInventory inv = player.getInventory();
			// Totals the amount per item type over all give entries, so the space check covers the
			// whole batch. Example: two entries of type 264 with amounts 5 and 3 become 264 → 8.
			// Data values are ignored here, so 35:14 and 35:1 share one total.
			HashMap<Integer, Integer> needed = new HashMap<Integer, Integer>();
			for(LootItem it : loot) {
				if(it.isGive()) {
					int type = it.getType();
					if(needed.containsKey(type)) {
						needed.put(type, needed.get(type) + it.getAmount());
					}
					else {
						needed.put(type, it.getAmount());
					}
				}
			}
			// One type without room aborts the whole loot before any command runs, so nothing is
			// handed out partially.
			for(int type : needed.keySet()) {
				int am = needed.get(type);
				if(!Utils.hasInventorySpace(inv, type, am)) {
					player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.no-space"));
					return true;
				}
			}
			for(LootItem it : loot) {
				// Each stored command has {player} replaced by the looter's name and a leading
				// slash dropped, because console dispatch takes the command without it.
				String cmd = it.getCommand().replace("{player}", player.getName());
				cmd = cmd.startsWith("/") ? cmd.substring(1) : cmd; 
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
			}
			// The inventory is resent to the client after all console commands have run.
			player.updateInventory();
			// The player's whole entry is removed and saved only after every command was
			// dispatched, so a second /loot finds nothing to hand out again.
			Main.instance().getUserManager().remove(player.getName());
			Main.instance().getUserManager().save();
			player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.loot"));
		}
		else if(command.getName().equalsIgnoreCase("vanish")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "vanish.use", true)) {
				return true;
			}
			Player player = (Player) sender;
			// "/vanish list" scans all stored UserData, not just online players, so vanished
			// players who are offline are listed too, in dark grey.
			if(args.length == 1 && args[0].equalsIgnoreCase("list")) {
				ArrayList<OfflinePlayer> vanished = new ArrayList<OfflinePlayer>();
				for(UserData data : Main.instance().getUserManager().getAll().values()) {
					if(data.isVanished()) {
						vanished.add(data.getOfflinePlayer());
					}
				}
				if(vanished.size() == 0) {
					player.sendMessage("§7Il n'y a aucun joueur en vanish.");
				}
				else {
					player.sendMessage("§2Joueur" + ((vanished.size() > 1) ? "s" : "") + " en vanish :");
					for(OfflinePlayer pl : vanished) {
						player.sendMessage((pl.isOnline() ? ("§7" + pl.getName() + " (" + pl.getPlayer().getDisplayName() + "§7) - connecté") : "§8" + pl.getName() + " - déconnecté"));
					}
				}
			}
			else if(args.length == 1) {
				// Any other single argument is read as a player name and needs the extra
				// permission to toggle someone else.
				if(!Utils.checkPermission(sender, "vanish.use.others", true)) {
					return true;
				}
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
				if(target == null) {
					player.sendMessage("§7Le joueur n'a pas pu être trouvé.");
					return true;
				}
				// The target's data is loaded by name and its vanish flag flipped; the on/off
				// message and the confirmation go to the sender, not the target.
				UserData data = Main.instance().getUserManager().getData(target.getName());
				boolean newState = !data.isVanished();
				data.setVanished(newState, false);
				player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.vanish-" + (newState ? "on" : "off")));
				Main.instance().getUserManager().save();
				player.sendMessage("§7Le joueur est maintenant " + (newState ? "invisible." : "visible."));
			}
			else {
				// With no arguments (or more than one), the sender toggles their own vanish state.
				UserData data = Main.instance().getUserManager().getData(player.getName());
				boolean newState = !data.isVanished();
				data.setVanished(newState, false);
				player.sendMessage(Main.instance().getConfiguration().getFormatted("messages.vanish-" + (newState ? "on" : "off")));
				Main.instance().getUserManager().save();
			}
		}
		else if(command.getName().equalsIgnoreCase("kickall")) {
			if(!Utils.checkPermission(sender, "kickall.use", true)) {
				return true;
			}
			// Arguments are joined with spaces and & colour codes translated; the text is empty
			// only when no arguments were given, and then a default message is used.
			String message = "";
			for(int i=0; i<args.length; i++) {
				message = message + args[i] + " ";
			}
			message = ChatColor.translateAlternateColorCodes('&', message);
			if(message.isEmpty()) {
				message = "§7Tous les joueurs ont été exclus du serveur.";
			}
			for(Player pl : Bukkit.getOnlinePlayers()) {
				// Players with the bypass permission stay connected, and the sender is kicked too
				// unless they hold it.
				if(!Utils.checkPermission(pl, "kickall.bypass", false)) {
					pl.kickPlayer(message);
				}
			}
		}
		else if(command.getName().equalsIgnoreCase("killallp")) {
			if(!Utils.checkPermission(sender, "killallp.use", true)) {
				return true;
			}
			String message = "";
			for(int i=0; i<args.length; i++) {
				message = message + args[i] + " ";
			}
			message = ChatColor.translateAlternateColorCodes('&', message);
			if(message.isEmpty()) {
				message = "§7Tous les joueurs ont été tués ! è_é";
			}
			// The same bypass rule as kickall: everyone else online is set to zero health and gets
			// the message.
			for(Player pl : Bukkit.getOnlinePlayers()) {
				if(!Utils.checkPermission(pl, "killallp.bypass", false)) {
					pl.setHealth(0.0);
					pl.sendMessage(message);
				}
			}
		}
		else if(command.getName().equalsIgnoreCase("killalle")) {
			if(!Utils.checkPermission(sender, "killalle.use", true)) {
				return true;
			}
			// Expects an entity type name and a world name.
			if(args.length != 2) {
				sender.sendMessage("§7Arguments invalides. Usage : /killalle <type d'entité> <monde>");
				return true;
			}
			EntityType type;
			try {
				// valueOf matches the enum constant name exactly as typed, so "ZOMBIE" works but
				// "zombie" goes to the catch.
				type = EntityType.valueOf(args[0]);
			}
			catch(Exception exception) {
				sender.sendMessage("§7Type d'entité invalide. Liste d'entités : http://docs.example/doc/entities164/");
				return true;
			}
			World world = Bukkit.getWorld(args[1]);
			if(world == null) {
				sender.sendMessage("§7Monde inexistant.");
				return true;
			}
			int am = 0;
			// Every entity of that type in the given world is removed and counted for the report.
			for(Entity entity : world.getEntities()) {
				if(entity != null && entity.getType().equals(type)) {
					entity.remove();
					am++;
				}
			}
			sender.sendMessage("§7" + am + " entité" + ((am > 1) ? "s" : "") + " de type " + type.getName() + " (" + type.toString() + ") ont été supprimées dans le monde " + world.getName() + ".");
		}
		else if(command.getName().equalsIgnoreCase("js")) {
			if(!Utils.checkPermission(sender, "js.use", true)) {
				return true;
			}
			if(args.length == 0) {
				sender.sendMessage(Main.instance().getConfiguration().getFormatted("messages.no-message"));
				return true;
			}
			String message = "";
			for(int i=0; i<args.length; i++) {
				message = message + args[i] + " ";
			}
			message = ChatColor.translateAlternateColorCodes('&', message);
			// The joined message goes to each online player and to the console, with no prefix
			// added.
			for(Player pl : Bukkit.getOnlinePlayers()) {
				pl.sendMessage(message);
			}
			Bukkit.getConsoleSender().sendMessage(message);
		}
		else if(command.getName().equalsIgnoreCase("biome")) {
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "biome.use", true)) {
				return true;
			}
			Player player = (Player) sender;
			if(args.length == 1 && args[0].equals("list")) {
				String biomes = "";
				for(Biome biome : Biome.values()) {
					biomes += "§a" + biome.toString() + "§7, ";
				}
				// Drops the final ", " (two characters) left by the loop.
				biomes = biomes.substring(0, biomes.length()-2);
				player.sendMessage("§7Liste des biomes disponibles : " + biomes);
				return true;
			}
			else if(args.length == 2 && args[0].equals("set")) {
	        	final Selection sel = Main.instance().getWE().getSelection(player);
	        	// A WorldEdit selection with both corners is required.
	        	if(sel == null || sel.getMinimumPoint() == null || sel.getMaximumPoint() == null) {
	        		player.sendMessage("§7Sélectionne une zone d'abord !");
	        		return true;
	        	}
	        	// The biome name is upper-cased before lookup, so any case is accepted.
	        	String type = args[1].toUpperCase();
	        	Biome biome;
	        	try {
	        		biome = Biome.valueOf(type);
	        		if(biome == null) {
	        			player.sendMessage("§7Type de biome invalide. Liste de biomes : /biome list");
		        		return true;
	        		}
	        	}
	        	catch(Exception exception) {
	        		player.sendMessage("§7Type de biome invalide. Liste de biomes : /biome list");
	        		return true;
	        	}
	            final World map = sel.getWorld();
	            Location p1 = sel.getMinimumPoint();
	            Location p2 = sel.getMaximumPoint();
	            double x1 = p1.getX();
	            double y1 = p1.getY();
	            double z1 = p1.getZ();
	            double x2 = p2.getX();
	            double y2 = p2.getY();
	            double z2 = p2.getZ();
	            // Corners are re-ordered per axis so min holds the smallest and max the largest
	            // coordinate whatever order the corners came in.
	            double smallX = Math.min(x1, x2);
	            double bigX = Math.max(x1, x2);
	            double smallY = Math.min(y1, y2);
	            double bigY = Math.max(y1, y2);
	            double smallZ = Math.min(z1, z2);
	            double bigZ = Math.max(z1, z2);
	            final Location min = new Location(map, smallX, smallY, smallZ);
	            final Location max = new Location(map, bigX, bigY, bigZ);
	            // The product of the three coordinate spans, used only in the start and end
	            // messages.
	            final double size = (bigX - smallX) * (bigY - smallY) * (bigZ - smallZ);
	            final String starter = player.getName();
	            // This configured value sets how many loop steps each run of the timer performs.
	            final int perTick = Main.instance().getConfiguration().get("world-copy-blocs-per-second", 10000);
	            Utils.broadcastPerm("§7" + starter + " started a " + size + " blocs biome change in world " + map.getName() + ".", "regenmap.seemessage");
	            // Runs once per tick from the next tick on. Each step either handles one block or
	            // moves a counter to the next row, so the walk goes y fastest, then z, then x.
	            new BukkitRunnable() {
	            	private int xCopy = min.getBlockX();
	            	private int yCopy = min.getBlockY();
	            	private int zCopy = min.getBlockZ();
	                @Override
	                public void run() {
	            		for(int i=0; i<perTick; i++) {
	            			// Once x has passed the max corner, every column has been visited; the
	            			// end is announced to holders of regenmap.seemessage and the timer
	            			// cancelled.
	            			if(xCopy > max.getBlockX()) {
	                        	Utils.broadcastPerm("§7" + starter + " ended a " + size + " blocs biome change in world " + map.getName() + ".", "regenmap.seemessage");
	            				cancel();
	            				return;
	            			}
	            			else if(yCopy > max.getBlockY()) {
	            				// y passed the top, so the walk moves to the next z and restarts
	            				// at the bottom. Example with min (0,60,0), max (1,61,0):
	            				// (0,60,0), (0,61,0), wrap to z 1, z 1 passes 0 so wrap to x 1,
	            				// then (1,60,0), (1,61,0).
	            				zCopy += 1;
	            				yCopy = min.getBlockY();
	            			}
	            			else if(zCopy > max.getBlockZ()) {
	            				// z passed the max, so the walk moves to the next x row and
	            				// restarts z; this wrap uses one step of the per-tick budget
	            				// without touching a block.
	            				xCopy += 1;
	            				zCopy = min.getBlockZ();	
	            			}
	            			else {
	                			int x = xCopy - min.getBlockX();
	                			int y = yCopy - min.getBlockY();
	                			int z = zCopy - min.getBlockZ();
	                			// The block is reached by offsetting from the min corner with the
	                			// distance from it.
	                			Block block = min.getBlock().getLocation().clone().add(x, y, z).getBlock();
	                			block.setBiome(biome);
	                			// The chunk is resent to clients after each block's biome change.
	                			block.getWorld().refreshChunk(block.getChunk().getX(), block.getChunk().getZ());
	            				yCopy += 1;
	            			}
	                    }
	                }
	            }.runTaskTimer(Main.instance(), 0L, 1L);
	            return true;
			}
			else {
				player.sendMessage("§7Arguments incorrects. Usage : /biome list|set <biome>");
			}
		}
		else if(command.getName().equals("regenmap")) {
			// This branch matches the name with equals, unlike the others, so only the exact
			// lower-case name reaches it.
			if(!Utils.checkPlayer(sender)) {
				return true;
			}
			if(!Utils.checkPermission(sender, "regenmap.use", true)) {
				return true;
			}
			final Player player = (Player) sender;
			String starter = player.getName();
			// Each player has their own UndoManager, keyed by name, used both to record a pass and
			// to undo one.
			final UndoManager undo = Main.instance().getUndos(starter);
			if(args.length == 0) {
	        	// The world name to copy from comes from "world-copy" in the configuration; blocks
	        	// are read there at the same coordinates as the selection.
	        	final World original = Bukkit.getWorld(((String)(Main.instance().getConfiguration().get("world-copy"))));
	        	if(original == null) {
					player.sendMessage("§7Le monde original n'a pas pu être trouvé.");
	        		return true;
	        	}
	        	final Selection sel = Main.instance().getWE().getSelection(player);
	        	if(sel == null || sel.getMinimumPoint() == null || sel.getMaximumPoint() == null) {
	        		player.sendMessage("§7Sélectionne une zone d'abord !");
	        		return true;
	        	}
	            final World map = sel.getWorld();
	            Location p1 = sel.getMinimumPoint();
	            Location p2 = sel.getMaximumPoint();
	            double x1 = p1.getX();
	            double y1 = p1.getY();
	            double z1 = p1.getZ();
	            double x2 = p2.getX();
	            double y2 = p2.getY();
	            double z2 = p2.getZ();
	            double smallX = Math.min(x1, x2);
	            double bigX = Math.max(x1, x2);
	            double smallY = Math.min(y1, y2);
	            double bigY = Math.max(y1, y2);
	            double smallZ = Math.min(z1, z2);
	            double bigZ = Math.max(z1, z2);
	            final Location min = new Location(map, smallX, smallY, smallZ);
	            final Location max = new Location(map, bigX, bigY, bigZ);
	            final double size = (bigX - smallX) * (bigY - smallY) * (bigZ - smallZ);
	            final int perTick = Main.instance().getConfiguration().get("world-copy-blocs-per-second", 10000);
	            // The Regen takes a fresh id from the player's UndoManager and collects every
	            // block the pass changes.
	            final Regen regen = new Regen(undo.getNewId(), map);
	            Utils.broadcastPerm("§7" + starter + " started a " + size + " blocs rollback in world " + map.getName() + ".", "regenmap.seemessage");
	            // Walks the selection with the same y, z, x order and step budget as the biome
	            // change.
	            new BukkitRunnable() {
	            	private int xCopy = min.getBlockX();
	            	private int yCopy = min.getBlockY();
	            	private int zCopy = min.getBlockZ();
	                @SuppressWarnings("deprecation")
					@Override
	                public void run() {
	            		for(int i=0; i<perTick; i++) {
	            			if(xCopy > max.getBlockX()) {
	                        	Utils.broadcastPerm("§7" + starter + " ended a " + size + " blocs rollback in world " + map.getName() + ".", "regenmap.seemessage");
	            				// Only a finished pass is added to the undo list and saved, so a
	            				// pass stopped midway is not offered for undo.
	            				undo.getRegens().add(regen);
	            				undo.save();
	            				// After the blocks, dropped item entities inside the selection are
	            				// removed from the world.
	            				for(Entity ent : map.getEntitiesByClasses(Item.class)) {
	            					if(Utils.isLocInArea(ent.getLocation(), min, max)) {
	            						ent.remove();
	            					}
	            				}
	            				cancel();
	            				return;
	            			}
	            			else if(yCopy > max.getBlockY()) {
	            				zCopy += 1;
	            				yCopy = min.getBlockY();
	            			}
	            			else if(zCopy > max.getBlockZ()) {
	            				xCopy += 1;
	            				zCopy = min.getBlockZ();	
	            			}
	            			else {
	                			int x = xCopy - min.getBlockX();
	                			int y = yCopy - min.getBlockY();
	                			int z = zCopy - min.getBlockZ();
	                			Block newBlock = min.getBlock().getLocation().clone().add(x, y, z).getBlock();
	                			// The block goes to regen before it is emptied or overwritten, so
	                			// whatever regen keeps comes from its state before the change.
	                			regen.addBlock(newBlock);
	                			// Containers are emptied before the type changes, so the restored
	                			// block starts with only the items copied below.
	                			if(newBlock.getState() instanceof InventoryHolder) {
		                			((InventoryHolder)(newBlock.getState())).getInventory().clear();
		                			newBlock.getState().update(true);
	                			}
	                			Block originalBlock = original.getBlockAt(newBlock.getLocation());
	                			// Copies type id and data from the matching block of the source
	                			// world; the false argument skips physics updates.
	                			newBlock.setTypeIdAndData(originalBlock.getTypeId(), originalBlock.getData(), false);
	                			newBlock.getState().update(true);
	                			// The new block now has the source block's type, so a chest here
	                			// means the source block is a chest too and can be cast.
	                			// getBlockInventory takes only this one chest's slots, not a
	                			// joined double chest.
	                			if(newBlock.getState() instanceof Chest) {
	                				Chest chest = (Chest) newBlock.getState();
	                				for(ItemStack it : ((Chest)originalBlock.getState()).getBlockInventory().getContents()) {
	                					if(it != null) {
	                						chest.getBlockInventory().addItem(it);
	                					}
	                				}
	                				chest.update(true);
	                			}
	                			else if(newBlock.getState() instanceof InventoryHolder) {
	                				// Other containers copy their full inventory from the source
	                				// block the same way.
	                				InventoryHolder chest = (InventoryHolder) newBlock.getState();
	                				for(ItemStack it : ((InventoryHolder)originalBlock.getState()).getInventory().getContents()) {
	                					if(it != null) {
	                						chest.getInventory().addItem(it);
	                					}
	                				}
	                				newBlock.getState().update(true);
	                			}
	            				yCopy += 1;
	            			}
	                    }
	                }
	            }.runTaskTimer(Main.instance(), 0L, 1L);
			}
			else if(args.length == 1 && args[0].equalsIgnoreCase("undo")) {
				// Undo takes the Regen chosen by toUndo; with nothing recorded it reports so and
				// does nothing.
				Regen toUndo = undo.toUndo();
				if(toUndo == null) {
					player.sendMessage("§7Il n'y a rien à undo.");
				}
				else {
					final World map = toUndo.getWorld();
					final ArrayList<BlockData> blocks = toUndo.getBlocks();
		            final int size = toUndo.getBlocks().size();
		            final int perTick = Main.instance().getConfiguration().get("world-copy-blocs-per-second", 10000);
		            Utils.broadcastPerm("§7" + starter + " started a " + size + " blocs rollback undo in world " + map.getName() + ".", "regenmap.seemessage");
		            new BukkitRunnable() {
		            	// Walks the recorded BlockData list in order, restoring the type, data and
		            	// stored items of each entry, up to the configured count per tick.
		            	private int index = 0;
		                @SuppressWarnings("deprecation")
						@Override
		                public void run() {
		            		for(int i=0; i<perTick; i++) {
		            			BlockData data = blocks.get(index);
		            			Block block = map.getBlockAt(data.loc);
		            			// Writes back the recorded type id and data without physics,
		            			// mirroring how the regen pass wrote blocks.
		            			block.setTypeIdAndData(data.data.getItemTypeId(), data.data.getData(), false);
		            			block.getState().update(true);
		            			// Stored items are added back into chests and other containers
		            			// after the block type is restored.
		            			if(block.getState() instanceof Chest) {
		            				Chest chest = (Chest) block.getState();
		                			for(ItemStack it : data.items) {
		            					if(it != null) {
		            						chest.getBlockInventory().addItem(it);
		            					}
		            				}
		                			chest.update(true);
		                		}
		            			else if(block.getState() instanceof InventoryHolder) {
		            				InventoryHolder chest = (InventoryHolder) block.getState();
		            				for(ItemStack it : data.items) {
		            					if(it != null) {
		            						chest.getInventory().addItem(it);
		            					}
		            				}
		            				block.getState().update(true);
		            			}
		            			index++;
		            			// After the last entry, the Regen leaves the undo list and the
		            			// list is saved, so the same pass cannot be undone twice.
		            			if(index >= blocks.size()) {
		                        	Utils.broadcastPerm("§7" + starter + " ended a " + size + " blocs rollback undo in world " + map.getName() + ".", "regenmap.seemessage");
		            				undo.getRegens().remove(toUndo);
		            				undo.save();
		            				cancel();
		            				return;
		            			}
		                    }
		                }
		            }.runTaskTimer(Main.instance(), 0L, 1L);
				}
			}
			else {
				// Any other arguments only show the two accepted forms.
				sender.sendMessage("§7Arguments incorrects. Usage : /regenmap, /regenmap undo");
			}
		}
		return true;
	}

}
