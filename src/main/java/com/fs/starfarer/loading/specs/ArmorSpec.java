/*
 * Holds a hull's hitpoints and armour rating as given to the constructor; with no setters, both
 * stay as first set.
 */
package com.fs.starfarer.loading.specs;

/**
 * A hull's hitpoints and armour.
 */
public class ArmorSpec {
	private float hitpoints;
	private float armorRating;

	public ArmorSpec(float hitpoints, float armorRating) {
		this.hitpoints = hitpoints;
		this.armorRating = armorRating;
	}

	public float getHitpoints() {
		return hitpoints;
	}

	public float getArmorRating() {
		return armorRating;
	}
}
