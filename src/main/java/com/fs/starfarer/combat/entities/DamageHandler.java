package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;

import org.lwjgl.util.vector.Vector2f;

/**
 * A body that deals damage on contact: a projectile, missile, explosion or planet.
 */
public interface DamageHandler extends CollisionEntity {

	public static enum DamageHandlerResult {
		/**
		 * The source goes on as it was.
		 */
		PASS_THROUGH,
		/**
		 * The source is moved back to where it was before this frame's step.
		 */
		REWIND_TO_LAST_FRAME,
	}

	/**
	 * The ship that fired this; null for none.
	 */
	Ship getSource();
	/**
	 * The weapon that fired this; null for none.
	 */
	WeaponAPI getWeapon();
	/**
	 * Asked for each contact, with the contact point and the body being hit.
	 */
	CollisionDamage getDamage(Vector2f point, CollisionEntity target);
	/**
	 * The result decides whether the source carries on or is moved back to its place before this
	 * frame.
	 */
	DamageHandlerResult notifyDealtDamage(Vector2f point, DamageApplyResult result, CollisionEntity target);
	boolean isDestroyedByCollision(CollisionEntity other);
}
