// Stand-in for a WorldEdit cuboid selection between two corners.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

public class Selection {
    private final Location min, max;

    public Selection(Location a, Location b) {
        min = new Location(a.getWorld(), Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        max = new Location(a.getWorld(), Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public World getWorld() { return min.getWorld(); }
    public Location getMinimumPoint() { return min.clone(); }
    public Location getMaximumPoint() { return max.clone(); }
}
