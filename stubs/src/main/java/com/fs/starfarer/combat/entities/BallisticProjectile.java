/* Plain stand-in for the engine's projectile: a shot that flies straight from its weapon at the
 * weapon's projectile speed, deals the weapon's damage once on contact and is gone, or fades when
 * it has flown the weapon's range. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * The constructor adds the firing ship's velocity to the muzzle velocity. advance only adds up the
 * distance covered, at speed times frame time. The shot expires once notifyDealtDamage has marked
 * a hit, or once it has gone 1.2 times the weapon's range.
 */
public class BallisticProjectile extends BaseEntity implements DamageHandler, DamagingProjectileAPI {
	protected CombatWeapon weapon;
	protected float flown = 0f;
	protected boolean hit = false;

	public BallisticProjectile(CombatWeapon weapon, Vector2f from, float angle) {
		this.weapon = weapon;
		BaseWeaponSpec spec = (BaseWeaponSpec) weapon.getSpec();
		location.set(from);
		facing = angle;
		velocity = Utils.getUnitVector(angle);
		velocity.scale(spec.getProjectileSpeed());
		Vector2f.add(velocity, weapon.getShip().getVelocity(), velocity);
		owner = weapon.getShip().getOwner();
		collisionRadius = 5f;
		mass = Math.max(1f, spec.getDamagePerShot() / 10f);
		collisionClass = CollisionClass.PROJECTILE_FF;
		activeLayers.add(CombatEngineLayers.ABOVE_SHIPS_LAYER);
	}

	public Ship getSource() {
		return weapon.getShip();
	}

	public CombatWeapon getWeapon() {
		return weapon;
	}

	public ProjectileSpecAPI getProjectileSpec() {
		return weapon.getSpec();
	}

	public CollisionDamage getDamage(Vector2f point, CollisionEntity target) {
		BaseWeaponSpec spec = (BaseWeaponSpec) weapon.getSpec();
		return new CollisionDamage(spec.getDamagePerShot(), false, spec.getDamageType());
	}

	public DamageHandlerResult notifyDealtDamage(Vector2f point, DamageApplyResult result, CollisionEntity target) {
		hit = true;
		return DamageHandlerResult.PASS_THROUGH;
	}

	public boolean isDestroyedByCollision(CollisionEntity other) {
		return true;
	}

	@Override
	public void advance(float amount) {
		flown += velocity.length() * amount;
	}

	@Override
	public boolean isExpired() {
		return hit || flown > weapon.getRange() * 1.2f;
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (!viewport.isNearViewport(location, 20f)) return;
		Vector2f back = Utils.getUnitVector(facing);
		back.scale(-15f);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glLineWidth(3f);
		GL11.glBegin(GL11.GL_LINES);
		GL11.glColor4f(1f, 0.9f, 0.5f, viewport.getAlphaMult());
		GL11.glVertex2f(location.x, location.y);
		GL11.glColor4f(1f, 0.6f, 0.2f, 0f);
		GL11.glVertex2f(location.x + back.x, location.y + back.y);
		GL11.glEnd();
	}
}
