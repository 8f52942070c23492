// Stand-in for a faction of Factions 2: its enemies, set by the console's f lines.
package com.massivecraft.factions.entity;

import com.massivecraft.factions.Rel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Faction {
    public static final Map<String, Faction> ALL = new HashMap<>();
    public final Set<Faction> enemies = new HashSet<>();

    public static Faction get(String name) {
        Faction faction = ALL.get(name.toLowerCase());
        if (faction == null) ALL.put(name.toLowerCase(), faction = new Faction());
        return faction;
    }

    public Rel getRelationTo(Faction other) { return enemies.contains(other) ? Rel.ENEMY : Rel.NEUTRAL; }
}
