package com.fs.starfarer.combat.entities;

import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;

import org.lwjgl.util.vector.Vector2f;

/**
 * A body that takes damage. hitShield says the contact met its shield; amount is the frame time
 * that damage per second is scaled by; source is whoever dealt it (may be null).
 */
public interface DamageableEntity extends CollisionEntity {
	/**
	 * The result splits the hit into shield, armour cell and hull. Damage per second is scaled by
	 * amount, so 100 over 0.1 s gives 10.
	 */
	DamageApplyResult applyDamage(Vector2f point, CollisionDamage damage, boolean hitShield, float amount, Object source);
}
