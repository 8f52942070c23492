// Stand-in for WorldEdit's plugin: each player's selection, set by the console's select line.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.bukkit.selections.Selection;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldEditPlugin extends JavaPlugin {
    public final Map<String, Selection> selections = new HashMap<>();

    public Selection getSelection(Player player) { return selections.get(player.getName()); }
}
