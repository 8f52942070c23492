// Stand-in for Bukkit's JavaPlugin: its name, data folder and the commands of its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private String name;

    /** Called by the server before it enables the plugin. */
    public final void initialize(String name) { this.name = name; }

    public String getName() { return name; }
    public File getDataFolder() { return new File(Bukkit.getServer().folder, "plugins" + File.separator + name); }
    public PluginCommand getCommand(String name) { return Bukkit.getServer().commands.get(name.toLowerCase()); }
    public void onEnable() {}
    public void onDisable() {}
}
