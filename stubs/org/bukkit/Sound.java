// Stand-in for Bukkit's sounds: a few of their names.
package org.bukkit;

public enum Sound { ORB_PICKUP, LEVEL_UP, NOTE_PLING, CLICK }
