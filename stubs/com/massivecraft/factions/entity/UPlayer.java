// Stand-in for a player of Factions 2: a player without a faction is in the wilderness.
package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class UPlayer {
    public static final Map<String, UPlayer> ALL = new HashMap<>();
    public Faction faction = Faction.get("Wilderness");

    public static UPlayer get(Player player) {
        UPlayer uplayer = ALL.get(player.getName().toLowerCase());
        if (uplayer == null) ALL.put(player.getName().toLowerCase(), uplayer = new UPlayer());
        return uplayer;
    }

    public Faction getFaction() { return faction; }
}
