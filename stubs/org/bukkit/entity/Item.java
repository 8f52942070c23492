// Stand-in for a dropped item entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {
    public Item(Location location) { super(EntityType.DROPPED_ITEM, location); }
}
