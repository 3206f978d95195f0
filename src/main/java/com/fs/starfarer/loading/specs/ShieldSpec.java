/*
 * Holds shield values fixed at construction, with no method to change them. HullSpec fills it from
 * a hull's "shield" object, passing "upkeep" as upkeepCost and the shield's "center", (0, 0) when
 * missing, as centerX and centerY.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;

/**
 * A hull's shield: kind, arc and radius, flux upkeep per second and flux per point of damage
 * absorbed, centre relative to the hull's centre, and colours.
 */
public class ShieldSpec {
	private ShieldType type;
	private float arc;
	private float radius;
	private float upkeepCost;
	private float fluxPerDamageAbsorbed;
	private float centerX;
	private float centerY;
	private Color innerColor;
	private Color ringColor;

	/**
	 * Arguments follow the field order; arc, radius, upkeep and flux values are stored as given,
	 * with no range check.
	 */
	public ShieldSpec(ShieldType type, float arc, float radius, float upkeepCost, float fluxPerDamageAbsorbed,
			float centerX, float centerY, Color innerColor, Color ringColor) {
		this.type = type;
		this.arc = arc;
		this.radius = radius;
		this.upkeepCost = upkeepCost;
		this.fluxPerDamageAbsorbed = fluxPerDamageAbsorbed;
		this.centerX = centerX;
		this.centerY = centerY;
		this.innerColor = innerColor;
		this.ringColor = ringColor;
	}

	public ShieldType getType() {
		return type;
	}

	public float getArc() {
		return arc;
	}

	public float getRadius() {
		return radius;
	}

	public float getUpkeepCost() {
		return upkeepCost;
	}

	public float getFluxPerDamageAbsorbed() {
		return fluxPerDamageAbsorbed;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public Color getInnerColor() {
		return innerColor;
	}

	public Color getRingColor() {
		return ringColor;
	}
}
