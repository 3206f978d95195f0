package com.fs.starfarer.combat.entity;

import com.fs.starfarer.api.combat.DamageType;

/**
 * Damage carried by a contact: an amount, whether it is damage per second (scaled by the frame
 * time when applied), and its type.
 */
public class CollisionDamage {
	private float amount;
	private boolean dps;
	private DamageType type;

	public CollisionDamage(float amount, boolean dps, DamageType type) {
		this.amount = amount;
		this.dps = dps;
		this.type = type;
	}

	public boolean isDps() {
		return dps;
	}

	/**
	 * Damage dealt over a frame of the given length: the amount itself, or amount times the frame
	 * time for damage per second.
	 */
	public float computeDamageDealt(float amount) {
		// 200 per second over a 0.05 s frame deals 10; other damage ignores the frame time.
		if (dps) return this.amount * amount;
		return this.amount;
	}
}
