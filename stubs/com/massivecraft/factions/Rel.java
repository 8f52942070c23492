// Stand-in for the relations of Factions 2.
package com.massivecraft.factions;

public enum Rel { NEUTRAL, ENEMY }
