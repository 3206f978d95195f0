/* Plain stand-in for the engine's combat weapon: a weapon fitted in a slot, with its spec's reach,
 * hints and ammo, that fires at a target in range once its refire delay has passed. */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public abstract class CombatWeapon extends ShipWeapon implements Weapon, GroupableWeapon {
	protected BaseWeaponSpec spec;
	protected AmmoTracker ammo;
	protected float cooldown = 0f;

	public CombatWeapon(BaseWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(slot, ship);
		this.spec = spec;
		ammo = new AmmoTracker(spec.getMaxAmmo(), 0f, 1f);
	}

	public WeaponSpecAPI getSpec() {
		return spec;
	}

	public String getId() {
		return spec.getWeaponId();
	}

	public WeaponSlotAPI getSlot() {
		return slot;
	}

	public WeaponAPI.WeaponType getType() {
		return spec.getType();
	}

	public WeaponAPI.WeaponSize getSize() {
		return spec.getSize();
	}

	public boolean hasAIHint(WeaponAPI.AIHints hint) {
		return spec.getAIHints().contains(hint);
	}

	public boolean isBeam() {
		return spec.isBeam();
	}

	public float getRange() {
		return spec.getMaxRange();
	}

	public boolean usesAmmo() {
		return ammo.usesAmmo();
	}

	public int getAmmo() {
		return ammo.getAmmo();
	}

	public int getMaxAmmo() {
		return spec.getMaxAmmo();
	}

	/**
	 * Where shots leave the weapon: the slot's place on the ship.
	 */
	public Vector2f getLocation() {
		Vector2f rel = slot.computeRelativePosition(ship.getFacing());
		return Vector2f.add(ship.getLocation(), rel, new Vector2f());
	}

	/**
	 * Fires at the target when ready, in range, within the slot's arc and with ammo left.
	 */
	public boolean fireAt(CollisionEntity target) {
		if (cooldown > 0 || target == null) return false;
		Vector2f from = getLocation();
		if (Utils.getDistance(from, target.getLocation()) > getRange() + target.getCollisionRadius()) return false;
		float slotFacing = ship.getFacing() + slot.getAngle();
		if (!Utils.isWithinArc(slotFacing, Math.max(slot.getArc(), 10f), from, target.getLocation())) return false;
		if (!ammo.deductOneAmmo()) return false;
		fire(from, Utils.getAngle(from, target.getLocation()), target);
		cooldown = spec.getRefireDelay();
		return true;
	}

	protected abstract void fire(Vector2f from, float angle, CollisionEntity target);

	@Override
	public void advance(float amount) {
		cooldown = Math.max(0f, cooldown - amount);
		ammo.advance(amount);
	}
}
