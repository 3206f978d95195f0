/*
 * Holds smoke values fixed at construction, with getters only. ProjectileWeaponSpec fills it from
 * a weapon's "smoke" object, mapping "count" to particleCount and "reverseCount" to
 * reverseParticleCount, and reads every other value from the key of the same name.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

/**
 * Smoke a weapon puffs when it fires: a ring of particles around the muzzle and a cone of them
 * thrown back.
 */
public class SmokeSpec {
	private float sizeMin, sizeRange;
	private float radius, duration;
	private int particleCount;
	private float reverseRadius, reverseDuration, reverseSpread;
	private int reverseParticleCount;
	private Color color;

	/**
	 * Takes ten values in the same order as the fields; none is checked or changed, so a zero
	 * count or size is kept as given.
	 */
	public SmokeSpec(float sizeMin, float sizeRange, float radius, float duration, int particleCount,
			float reverseRadius, float reverseDuration, float reverseSpread, int reverseParticleCount, Color color) {
		this.sizeMin = sizeMin;
		this.sizeRange = sizeRange;
		this.radius = radius;
		this.duration = duration;
		this.particleCount = particleCount;
		this.reverseRadius = reverseRadius;
		this.reverseDuration = reverseDuration;
		this.reverseSpread = reverseSpread;
		this.reverseParticleCount = reverseParticleCount;
		this.color = color;
	}

	public float getSizeMin() {
		return sizeMin;
	}

	public float getSizeRange() {
		return sizeRange;
	}

	public float getRadius() {
		return radius;
	}

	public float getDuration() {
		return duration;
	}

	public int getParticleCount() {
		return particleCount;
	}

	public float getReverseRadius() {
		return reverseRadius;
	}

	public float getReverseDuration() {
		return reverseDuration;
	}

	public float getReverseSpread() {
		return reverseSpread;
	}

	public int getReverseParticleCount() {
		return reverseParticleCount;
	}

	public Color getColor() {
		return color;
	}
}
