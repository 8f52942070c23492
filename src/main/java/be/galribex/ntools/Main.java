/*
 * Runs the plugin's start-up and shutdown and holds its shared state. onEnable resolves WorldEdit
 * and the Vault economy, binds commands and listeners, writes config defaults and caches messages,
 * loads user data (converting a legacy loot file first), moves old backpack files in, loads item
 * meta, and may run a one-time level conversion. Per-player undo managers and backpacks are
 * created lazily on first lookup and kept in maps keyed by name, so lookups depend on the exact
 * string used. onDisable closes open inventories, saving backpacks that are open.
 */
package be.galribex.ntools;

import be.galribex.ntools.backpack.BackpackCommandManager;
import be.galribex.ntools.backpack.BackpackEvents;
import be.galribex.ntools.backpack.util.Backpack;
import be.galribex.ntools.backpack.util.Meta;
import be.galribex.ntools.loot.LootItem;
import be.galribex.ntools.loot.LootManager;
import be.galribex.ntools.regen.UndoManager;
import be.galribex.ntools.user.UserManager;
import be.galribex.ntools.util.Config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin
{
	// Instance
	private static Main instance;
	// Configuration
	private Config config;
	// Json serializer
	private Gson gson = new GsonBuilder().setPrettyPrinting().create();
	// Users manager
	private UserManager userManager;
	
	/**
	 * Returns the instance stored at the start of onEnable; before that it is null.
	 */
	public static Main instance() { return instance; }
	public Config getConfiguration() { return this.config; }
	public Gson gson() { return this.gson; }
	public UserManager getUserManager() { return this.userManager; }
	
	// Map regen
	private HashMap<String, UndoManager> undos = new HashMap<String, UndoManager>();

	// Strings
	public String msgJoin, msgQuit, msgKick, msgHasLoot;
	/**
	 * Filled once in onEnable from the "blocked-commands" config entry.
	 */
	public List<String> blockedCommands;
	
	// Dependencies
	private WorldEditPlugin we;
	private Economy econ;
	
	// Utilities
	private boolean muteChat = false;
	private HashMap<UUID, String> lastRelationBar = new HashMap<UUID, String>();
	
	/**
	 * Creates at most one UndoManager per key and reuses it afterwards. Keys are compared exactly,
	 * so "Steve" and "steve" get separate managers.
	 */
	public UndoManager getUndos(String player)
	{
		if(undos.containsKey(player))
			return undos.get(player);
		
		UndoManager undo = new UndoManager(player);
		this.undos.put(player, undo);
		return undo;
	}
	public WorldEditPlugin getWE() { return this.we; }
	public Economy getEcon() { return this.econ; }
	public boolean isChatMute() { return this.muteChat; }
	public void setChatMute(boolean mute) { this.muteChat = mute; }
	
	
	// ------------- BACKPACK ----------------
	// Data
	private File backpacksFolder;
	/**
	 * Keyed by Backpack.getOwner(), filled by initializeBackpack and never cleared here, so every
	 * backpack looked up stays in memory.
	 */
	private HashMap<String, Backpack> backpacks = new HashMap<String, Backpack>();
	/**
	 * Keyed by the Player object, not the name.
	 */
	private HashMap<Player, Backpack> spectators = new HashMap<Player, Backpack>();
	// Getters
	public File getBackpacksFolder() { return this.backpacksFolder; }
	/* Players currently spectating a backpack, with the backpack they view */
	public HashMap<Player, Backpack> getSpectators() { return this.spectators; }
	// Meta cache
	private Meta meta;
	public Meta getMeta() { return this.meta; }
	// Backpack
	public Backpack getBackpack(String player)
	{
		// Hits only when the argument equals an owner already cached, case included.
		if(backpacks.containsKey(player))
			return backpacks.get(player);
		
		// A failed load returns null without caching, so the next call reads the file again.
		return this.initializeBackpack(player);
	}
	/**
	 * Reads "<player>.json" from the backpacks folder, or creates a level 0 backpack when no file
	 * exists. On a read or parse error it returns null and caches nothing. A backpack is cached
	 * under getOwner(), so later lookups hit the cache only when the argument matches that owner.
	 */
	public Backpack initializeBackpack(String player)
	{
		// The name is used as given, e.g. "Steve" maps to backpacks/Steve.json.
		File file = new File(backpacksFolder, player + ".json");
		Backpack backpack;
		if(file.exists())
		{
			try(FileReader reader = new FileReader(file))
			{
				backpack = gson.fromJson(reader, Backpack.class);
				// Both branches call load() before caching, so every cached backpack has been
				// loaded.
				backpack.load();
				backpacks.put(backpack.getOwner(), backpack);
				Bukkit.getLogger().log(Level.INFO, "[Backpack] Loaded data from " + file.getName());
			}
			catch(Exception ex)
			{
				backpack = null;
				Bukkit.getLogger().log(Level.SEVERE, "[Backpack] Could not load data from " + file.getName());
			}
		}
		else
		{
			// A new level 0 backpack is cached but not written to disk here.
			backpack = new Backpack(player, 0);
			backpack.load();
			backpacks.put(backpack.getOwner(), backpack);
			Bukkit.getLogger().log(Level.INFO, "[Backpack] Generated new data from " + file.getName());
		}
		return backpack;
	}
	/**
	 * Saves only when the player's top inventory has the same title as their backpack, so any
	 * other open inventory, or a backpack that could not be loaded, is left untouched.
	 */
	public void closeBackpack(Player player)
	{
		// Can read the file or create a fresh level 0 backpack if this player has none cached yet.
		Backpack backpack = getBackpack(player.getName());
		Inventory open = player.getOpenInventory().getTopInventory();
		if(backpack != null && backpack.getInventory().getName().equals(open.getName()))
		{
			// Contents are taken from the open inventory before closing it, so what the player
			// sees is what gets saved.
			backpack.save(open.getContents());
			player.closeInventory();
		}
	}
	// ---------------------------------------------------------
	
	public void onEnable()
	{
		// Set first so any code below that calls Main.instance() gets this plugin.
		instance = this;
		
		// Dependencies
		we = (WorldEditPlugin) Bukkit.getServer().getPluginManager().getPlugin("WorldEdit");
		// Needs a registered Vault economy provider; getRegistration returns null when there is
		// none.
		econ = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
		
		// Commands and events
		CommandManager cmds = new CommandManager();
		// One shared CommandManager executes each of these commands. Each name must be declared in
		// plugin.yml, or getCommand returns null.
		this.getCommand("commandqueue").setExecutor(cmds);
		this.getCommand("loot").setExecutor(cmds);
		this.getCommand("kickall").setExecutor(cmds);
		this.getCommand("killallp").setExecutor(cmds);
		this.getCommand("killalle").setExecutor(cmds);
		this.getCommand("js").setExecutor(cmds);
		this.getCommand("regenmap").setExecutor(cmds);
		this.getCommand("vanish").setExecutor(cmds);
		this.getCommand("biome").setExecutor(cmds);
		this.getCommand("clearchat").setExecutor(cmds);
		this.getCommand("mutechat").setExecutor(cmds);
		this.getCommand("clearvirus").setExecutor(cmds);
		this.getCommand("tagon").setExecutor(cmds);
		this.getCommand("tagoff").setExecutor(cmds);
		this.getCommand("capelist").setExecutor(cmds);
		this.getCommand("capegive").setExecutor(cmds);
		
		this.getCommand("backpack").setExecutor(new BackpackCommandManager());
		
		Events events  = new Events();
		// Seeds the listener with lower-cased names of players already online, e.g. "Steve"
		// becomes "steve".
		for(Player pl : Bukkit.getOnlinePlayers()) events.players.add(pl.getName().toLowerCase());
		Bukkit.getPluginManager().registerEvents(events, this);
		Bukkit.getPluginManager().registerEvents(new BackpackEvents(), this);
		
		// Config
		config = new Config(new File(getDataFolder(), "config.yml"));
		config._header("Fichier de configuration !");
		// Defaults are declared one by one and written together by _saveDefaults below.
		config._default("world-copy", "world_backup");
		config._default("world-copy-blocs-per-second", 10000);
		config._default("world-copy-undo-conservation", 20);
		config._default("blocked-commands", "/mycommand");
		config._default("item-scan.id", 123456789);
		config._default("item-scan.action", "searchcaves");
		config._default("item-scan.data", "data");
		config._default("mention-sound", "ORB_PICKUP");
		config._default("backpack.name", "&aSac à dos : {player} - {level}");
		// Upgrade costs are stored as doubles and keyed by target level, 1 to 5.
		config._default("backpack.upgrade.1", 100.0D);
		config._default("backpack.upgrade.2", 200.0D);
		config._default("backpack.upgrade.3", 300.0D);
		config._default("backpack.upgrade.4", 400.0D);
		config._default("backpack.upgrade.5", 500.0D);
		
		config._default("messages.loot", "&7Tu as reçu ton loot.");
		config._default("messages.no-loot", "&7Il n'y a aucun loot à récupérer.");
		config._default("messages.has-loot", "&7Tu as {loot} loot à récupérer.");
		config._default("messages.no-space", "&7Tu n'as pas assez de place dans ton inventaire.");
		config._default("messages.no-message", "&7Merci de spécifier un message.");
		config._default("messages.cooldown", "&7Cooldown restant : {cooldown}");
		config._default("messages.join", "&7{player} s'est connecté.");
		config._default("messages.quit", "&7{player} s'est déconnecté.");
		config._default("messages.kick", "&7{player} s'est fait exclure{reason}.");
		config._default("messages.unknown-command", "&fUnknown command.");
		config._default("messages.vanish-on", "&aTu es maintenant invisible.");
		config._default("messages.vanish-off", "&cTu es redevenu visible.");
		config._default("messages.permission", "&cVerbotten !");
		config._default("messages.max-level", "&7Ton sac à dos est déjà au niveau maximum.");
		config._default("messages.need-money", "&7Tu as besoin de {money} pour améliorer ton sac à dos.");
		config._default("messages.upgrade", "&aTon sac à dos a été amélioré au niveau {level} !");
		config._default("messages.admin-use", "&cUn administrateur est en train de vérifier le contenu de ton sac à dos, ce dernier est donc inaccessible pour le moment.");
		config._default("messages.clearchat", "&c&lUn administrateur a nettoyé le chat.");
		config._default("messages.chat-mute", "&c&lUn administrateur a désactivé le chat ; les messages seront désormais bloqués.");
		config._default("messages.chat-demute", "&a&lUn administrateur a réactivé le chat ; les messages ne sont plus bloqués.");
		config._default("messages.no-caves", "&7Aucune cavité détectée.");
		config._default("messages.caves", "&7{caves} cavité{plural} détectée{plural}.");
		config._default("messages.no-dura", "&7L'item est cassé !");
		config._default("messages.vanish-mute", "&7Tu es invisible, tu ne peux pas parler.");
		// Must run after every _default and before the getFormatted and getList reads below.
		config._saveDefaults();
		
		// Read once here into public fields, so later changes to the file are not picked up by
		// these fields.
		msgJoin = config.getFormatted("messages.join");
		msgQuit = config.getFormatted("messages.quit");
		msgKick = config.getFormatted("messages.kick");
		msgHasLoot = config.getFormatted("messages.has-loot");
		blockedCommands = config.getList("blocked-commands");
	
		// Backpack directory
		backpacksFolder = new File(getDataFolder() + File.separator + "backpacks");
		// Created before the migration and backpack loading below, which both write or list inside
		// it.
		backpacksFolder.mkdirs();
		
		// Load user datas
		new BukkitRunnable()
		{
			// Runs at once, so getUserManager() is set before any command or event handler runs.
			public void run()
			{
				// Load loot for converting
				File loots = new File(getDataFolder(), "loots.data");
				// Created first so the legacy branch can add converted loot into it.
				userManager = new UserManager();
				// A legacy loots.data file takes priority over users.data. Once it is read
				// successfully it is renamed to loots.data.old, so the conversion runs only once,
				// and the converted users are saved to users.data.
				// If parsing fails, no rename happens and the conversion is retried on the next
				// start.
				if(loots.exists())
				{
					LootManager lootManager;
					try(FileReader reader = new FileReader(loots))
					{
						lootManager = gson.fromJson(reader, LootManager.class);
						// Closed before the rename.
						reader.close();
						loots.renameTo(new File(getDataFolder(), "loots.data.old"));
						Bukkit.getLogger().log(Level.INFO, "[NationTools] Loaded loot items for " + lootManager.size() + " players");
					}
					catch(Exception ex)
					{
						lootManager = new LootManager();
						Bukkit.getLogger().log(Level.SEVERE, "[NationTools] Could not load loot items.");
					}
					
					HashMap<String, ArrayList<LootItem>> all = lootManager.getAll();
					// Appends each player's legacy loot items to that player's user data, e.g. a
					// player with 3 legacy items gains those 3 in getLootItems().
					for(String player : all.keySet()) userManager.getData(player).getLootItems().addAll(all.get(player));
					Bukkit.getLogger().log(Level.INFO, "[NationTools] Converted user data for " + userManager.size() + " players");
					userManager.save();
				}
				else
				{
					// A missing users.data also lands in the catch, giving an empty UserManager
					// and a SEVERE log line.
					try(FileReader reader = new FileReader(new File(getDataFolder(), "users.data")))
					{
						userManager = gson.fromJson(reader, UserManager.class);
						Bukkit.getLogger().log(Level.INFO, "[NationTools] Loaded user data for " + userManager.size() + " players");
					}
					catch(Exception ex)
					{
						userManager = new UserManager();
						Bukkit.getLogger().log(Level.SEVERE, "[NationTools] Could not load user data.");
					}
				}
			}
		}.run();
		
		// Backpack migration code
		File oldFileParent = new File(getDataFolder().getParent() + File.separator +  "NationsBackpackNew");
		// The old data sits in NationsBackpackNew/data, next to this plugin's data folder.
		File oldFile = new File(oldFileParent, "data");
		if(oldFile.exists() && oldFile.isDirectory())
		{
			// Files keep their names, so e.g. data/Steve.json becomes backpacks/Steve.json.
			for(File file : oldFile.listFiles()) 
				file.renameTo(new File(backpacksFolder, file.getName()));
			// The old data folder is renamed to NationsBackpackNew_old, so this block does nothing
			// on later starts.
			oldFile.renameTo(new File(oldFileParent + "_old"));
		}

		// Load meta data file
		new BukkitRunnable()
		{
			// Runs at once, before the levels conversion below saves backpacks through getMeta(),
			// and a missing or unreadable file results in an empty Meta.
			public void run()
			{
				// meta.data lives in the backpacks folder, next to the per-player JSON files.
				File meta = new File(backpacksFolder, "meta.data");
				try(FileReader reader = new FileReader(meta))
				{
					Main.this.meta = gson.fromJson(reader, Meta.class);
					Bukkit.getLogger().log(Level.INFO, "[Backpack] Loaded items meta : " + Main.this.meta.names.size() + " names, " + Main.this.meta.lores.size() + " lores");
				}
				catch(Exception ex)
				{
					Main.this.meta = new Meta();
					Bukkit.getLogger().log(Level.SEVERE, "[Backpack] Could not load items meta.");
				}
			}
		}.run();

		// Recheck backpacks levels
		if(!config.get("levels-converted", true))
		{
			// The default is true, so the conversion runs only when "levels-converted" is
			// explicitly false.
			Bukkit.getLogger().info("[Backpack] Starting levels conversion...");
			for(File file : backpacksFolder.listFiles())
			{
				try
				{
					// The owner name comes from the file name, e.g. "Steve.json" gives "Steve".
					// Loading through getBackpack also caches each backpack.
					Backpack backpack = this.getBackpack(file.getName().replace(".json", ""));
					// load() has already brought a stored level of 6 or more down to 5, so every
					// backpack at 5 is saved again.
					if(backpack.getLevel() >= 5)
					{
						backpack.setLevel(5);
						backpack.save(backpack.content);
					}
				} 
				catch (Exception ex) { Bukkit.getLogger().severe("[Backpack] Could not convert level for " + file.getName());} 
			}
			// Saved as true so the conversion does not run again on the next start.
			config.set("levels-converted", true).save();
			Bukkit.getLogger().info("[Backpack] Levels conversion ended.");
		}
		
	}
	
	public void onDisable()
	{
		// Players viewing another's backpack get their inventory closed without saving. All others
		// go through closeBackpack, which saves only if their own backpack is the open inventory.
		for(Player pl : Bukkit.getOnlinePlayers())
		{
			if(spectators.containsKey(pl)) pl.closeInventory();
			else this.closeBackpack(pl);
		}
	}
}
