package com.fs.starfarer.combat.entities.ship;

/**
 * How much of one hit went to the shield, to the armour cell it struck and to the hull.
 */
public class DamageApplyResult {
	/**
	 * Set only in the constructor, so a result never changes once made.
	 */
	private float damageToShields;
	private float damageToPrimaryArmorCell;
	private float damageToHull;

	/**
	 * An empty result reports 0 for all three parts.
	 */
	public DamageApplyResult() {
	}

	public DamageApplyResult(float damageToShields, float damageToPrimaryArmorCell, float damageToHull) {
		this.damageToShields = damageToShields;
		this.damageToPrimaryArmorCell = damageToPrimaryArmorCell;
		this.damageToHull = damageToHull;
	}

	public float getDamageToShields() {
		return damageToShields;
	}

	public float getDamageToPrimaryArmorCell() {
		return damageToPrimaryArmorCell;
	}

	public float getDamageToHull() {
		return damageToHull;
	}
}
