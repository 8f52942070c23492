// Stand-in for the server's own food item class.
package net.minecraft.server.v1_6_R3;

public class ItemFood extends Item {}
