// Stand-in for Bukkit's potion effect types: any id, as a modded server registers its own.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public class PotionEffectType {
    private static final Map<Integer, PotionEffectType> TYPES = new HashMap<>();
    private final int id;

    private PotionEffectType(int id) { this.id = id; }

    public static PotionEffectType getById(int id) {
        PotionEffectType type = TYPES.get(id);
        if (type == null) TYPES.put(id, type = new PotionEffectType(id));
        return type;
    }

    @Override
    public String toString() { return "effect " + id; }
}
