/* Plain stand-in for the engine's damaging explosion: a blast of a radius that damages what it
 * touches during its one frame and is then gone. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;

import org.lwjgl.util.vector.Vector2f;

/**
 * Damage is the constructor's amount, typed ENERGY, with a null weapon; a null source keeps owner
 * 0, and collisions never destroy it.
 */
public class DamagingExplosion extends BaseEntity implements DamageHandler {
	private Ship source;
	private float damage;
	private boolean done = false;

	public DamagingExplosion(Ship source, Vector2f loc, float radius, float damage) {
		this.source = source;
		this.damage = damage;
		location.set(loc);
		collisionRadius = radius;
		collisionClass = CollisionClass.MISSILE_FF;
		if (source != null) owner = source.getOwner();
	}

	public Ship getSource() {
		return source;
	}

	public WeaponAPI getWeapon() {
		return null;
	}

	public CollisionDamage getDamage(Vector2f point, CollisionEntity target) {
		return new CollisionDamage(damage, false, DamageType.ENERGY);
	}

	public DamageHandlerResult notifyDealtDamage(Vector2f point, DamageApplyResult result, CollisionEntity target) {
		return DamageHandlerResult.PASS_THROUGH;
	}

	public boolean isDestroyedByCollision(CollisionEntity other) {
		return false;
	}

	@Override
	public void advance(float amount) {
		done = true;
	}

	@Override
	public boolean isExpired() {
		return done;
	}
}
