/* Plain stand-in for the engine's combat weapon: a weapon fitted in a slot, with its spec's reach,
 * hints and ammo, that turns toward a target in range and arc (its WeaponTracker, at the turn rate
 * WeaponRenderUtil gives it) and fires from its next barrel once aimed and its refire delay has
 * passed. Its sprite is drawn on the ship through WeaponRenderUtil. */
package com.fs.starfarer.combat.systems;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;
import com.fs.starfarer.combat.entities.ship.trackers.WeaponTracker;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.WeaponRenderUtil;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public abstract class CombatWeapon extends ShipWeapon implements Weapon, GroupableWeapon {
	/** Degrees a second a weapon turns before the ship's bonuses, and how far off it may fire. */
	public static final float TURN_RATE = 60f;
	public static final float AIM_TOLERANCE = 5f;

	protected BaseWeaponSpec spec;
	protected AmmoTracker ammo;
	protected float cooldown = 0f;
	protected WeaponTracker tracker;
	protected Sprite sprite;
	protected int barrel = 0;
	private CollisionEntity aimTarget;

	public CombatWeapon(BaseWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(slot, ship);
		this.spec = spec;
		ammo = new AmmoTracker(spec.getMaxAmmo(), 0f, 1f);
		tracker = new WeaponTracker(ship, slot);
		sprite = WeaponRenderUtil.createWeaponSprite(slot, spec);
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
	 * Turns toward a target in range and within the slot's arc, and fires at it from the next
	 * barrel when aimed, ready and with ammo left.
	 */
	public boolean fireAt(CollisionEntity target) {
		if (target == null) return false;
		Vector2f from = getLocation();
		if (Utils.getDistance(from, target.getLocation()) > getRange() + target.getCollisionRadius()) return false;
		float slotFacing = ship.getFacing() + slot.getAngle();
		if (!Utils.isWithinArc(slotFacing, Math.max(slot.getArc(), 10f), from, target.getLocation())) return false;
		aimTarget = target;
		if (cooldown > 0) return false;
		if (Math.abs(Utils.getAngleDiff(tracker.getCurrAngle(), Utils.getAngle(from, target.getLocation()))) > AIM_TOLERANCE) return false;
		if (!ammo.deductOneAmmo()) return false;
		Vector2f muzzle = tracker.computeFireLocation(WeaponRenderUtil.getFireOffset(slot, spec, barrel));
		float angle = tracker.getCurrAngle() + WeaponRenderUtil.getAngleOffset(slot, spec, barrel);
		barrel = WeaponRenderUtil.nextFireOffsetIndex(slot, spec, barrel);
		fire(muzzle, angle, target);
		cooldown = spec.getRefireDelay();
		return true;
	}

	protected abstract void fire(Vector2f from, float angle, CollisionEntity target);

	/**
	 * Turns toward the target it was given this frame, else back to the slot's facing.
	 */
	@Override
	public void advance(float amount) {
		cooldown = Math.max(0f, cooldown - amount);
		ammo.advance(amount);
		float aim = ship.getFacing() + slot.getAngle();
		if (aimTarget != null) aim = Utils.getAngle(getLocation(), aimTarget.getLocation());
		WeaponRenderUtil.applyTurnRate(ship, this, tracker, slot, TURN_RATE, aimTarget == null);
		tracker.aim(aim, amount);
		aimTarget = null;
	}

	/**
	 * The weapon's sprite on its slot, pointing where the weapon aims.
	 */
	public void render(float alphaMult) {
		Vector2f loc = getLocation();
		sprite.setAngle(tracker.getCurrAngle() - 90f);
		sprite.setAlphaMult(alphaMult);
		sprite.renderAtCenter(loc.x, loc.y);
	}
}
