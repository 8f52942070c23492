// Stand-in for Bukkit's creature spawn event.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
    /**
     * Lists only some of Bukkit's spawn reasons.
     */
    public enum SpawnReason { NATURAL, SPAWNER, SPAWNER_EGG, BUILD_WITHER, CUSTOM }

    private final Entity entity;
    private final SpawnReason reason;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public Entity getEntity() { return entity; }
    public SpawnReason getSpawnReason() { return reason; }
}
