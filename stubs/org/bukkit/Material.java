// Stand-in for Bukkit's Material: part of the 1.6.4 blocks and items, with their legacy ids,
// max stack size and whether they are solid (s), transparent (t) or edible (e).
package org.bukkit;

public enum Material {
    AIR(0, 64, "t"), STONE(1, 64, "s"), GRASS(2, 64, "s"), DIRT(3, 64, "s"), COBBLESTONE(4, 64, "s"),
    WOOD(5, 64, "s"), SAPLING(6, 64, "t"), BEDROCK(7, 64, "s"), WATER(8, 64, ""), STATIONARY_WATER(9, 64, ""),
    LAVA(10, 64, ""), STATIONARY_LAVA(11, 64, ""), SAND(12, 64, "s"), GRAVEL(13, 64, "s"), GOLD_ORE(14, 64, "s"),
    IRON_ORE(15, 64, "s"), COAL_ORE(16, 64, "s"), LOG(17, 64, "s"), LEAVES(18, 64, "s"), GLASS(20, 64, "s"),
    WOOL(35, 64, "s"), TORCH(50, 64, "t"), CHEST(54, 64, "s"), DIAMOND_ORE(56, 64, "s"), SNOW(78, 64, "t"),
    IRON_SPADE(256, 1, ""), FLINT_AND_STEEL(259, 1, ""), APPLE(260, 64, "e"), BOW(261, 1, ""), ARROW(262, 64, ""),
    COAL(263, 64, ""), DIAMOND(264, 64, ""), IRON_INGOT(265, 64, ""), GOLD_INGOT(266, 64, ""),
    DIAMOND_SWORD(276, 1, ""), DIAMOND_PICKAXE(278, 1, ""), STICK(280, 64, ""), MUSHROOM_SOUP(282, 1, "e"),
    BREAD(297, 64, "e"), GOLDEN_APPLE(322, 64, "e"), REDSTONE(331, 64, ""), SNOW_BALL(332, 16, ""),
    EGG(344, 16, ""), COMPASS(345, 64, ""), WATCH(347, 64, ""), COOKIE(357, 64, "e"), RAW_BEEF(363, 64, "e"),
    COOKED_BEEF(364, 64, "e"), ENDER_PEARL(368, 16, ""), EMERALD(388, 64, ""), CARROT_ITEM(391, 64, "e"),
    POTATO_ITEM(392, 64, "e"), BAKED_POTATO(393, 64, "e");

    private final int id;
    private final int maxStack;
    private final String flags;

    private Material(int id, int maxStack, String flags) {
        this.id = id;
        this.maxStack = maxStack;
        this.flags = flags;
    }

    public int getId() { return id; }
    public int getMaxStackSize() { return maxStack; }
    public boolean isSolid() { return flags.contains("s"); }
    public boolean isTransparent() { return flags.contains("t"); }
    public boolean isEdible() { return flags.contains("e"); }

    /**
     * An id without a constant in this stub gives null, just as an unknown id does in Bukkit, so
     * ids Bukkit knows but this enum leaves out, such as 19, also give null here.
     */
    public static Material getMaterial(int id) {
        for (Material material : values())
            if (material.id == id) return material;
        return null;
    }
}
