// Stand-in for Bukkit's entity types: part of them, with their names.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM("Item"), ZOMBIE("Zombie"), SKELETON("Skeleton"), CREEPER("Creeper"), SPIDER("Spider"),
    PIG("Pig"), COW("Cow"), SHEEP("Sheep"), WITHER("WitherBoss"), PLAYER(null);

    private final String name;

    private EntityType(String name) { this.name = name; }

    public String getName() { return name; }
}
