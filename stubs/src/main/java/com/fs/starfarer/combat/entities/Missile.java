/* Plain stand-in for the engine's missile: launched by a missile weapon, flown by its missile AI
 * through ship commands (thrust, turn), armed once clear of its launcher, spent on contact in a
 * burst (EmitterFactory), and fizzling out once its flight time is over. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * Each advance clears the command list, lets the missile AI refill it through giveCommand unless
 * fizzling, then applies it: thrust adds acceleration times frame time along the facing,
 * decelerate scales velocity by 1 minus frame time, turns set spin to ±120, and speed is capped at
 * maxSpeed. Acceleration equals the projectile speed, so full speed from rest takes one second.
 * Arming comes at 0.25 s of total time; it fizzles after 8 s of flight and expires past 12, or on
 * a hit or zero hitpoints.
 */
public class Missile extends BaseEntity implements DamageHandler {
	private static final float ARMING_TIME = 0.25f;
	private static final float MAX_FLIGHT_TIME = 8f;
	private static final float TURN_RATE = 120f;

	private CombatWeapon weapon;
	private MissileAIPlugin missileAI;
	private List<Ship.Command> commands = new ArrayList<Ship.Command>();
	private float maxSpeed;
	private float acceleration;
	private float hitpoints = 100f;
	private float maxHitpoints = 100f;
	private float flightTime = 0f;
	private float totalTime = 0f;
	private boolean fizzling = false;
	private boolean hit = false;

	public Missile(CombatWeapon weapon, Vector2f from, float angle) {
		this.weapon = weapon;
		BaseWeaponSpec spec = (BaseWeaponSpec) weapon.getSpec();
		location.set(from);
		facing = angle;
		velocity.set(weapon.getShip().getVelocity());
		maxSpeed = spec.getProjectileSpeed();
		acceleration = maxSpeed;
		owner = weapon.getShip().getOwner();
		collisionRadius = 8f;
		mass = 10f;
		collisionClass = CollisionClass.MISSILE_FF;
		activeLayers.add(CombatEngineLayers.ABOVE_SHIPS_LAYER);
	}

	public void setMissileAI(MissileAIPlugin missileAI) {
		this.missileAI = missileAI;
	}

	public Ship getSource() {
		return weapon.getShip();
	}

	public CombatWeapon getWeapon() {
		return weapon;
	}

	public WeaponSpecAPI getWeaponSpec() {
		return weapon.getSpec();
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public float getAcceleration() {
		return acceleration;
	}

	/**
	 * How well the missile is guided, 0 to 1.
	 */
	public float getGuidanceBonus() {
		return 0f;
	}

	public void setFlightTime(float flightTime) {
		this.flightTime = flightTime;
	}

	public boolean isFizzling() {
		return fizzling;
	}

	public boolean isArmed() {
		return totalTime >= ARMING_TIME && !fizzling;
	}

	public boolean isFlare() {
		return false;
	}

	/**
	 * Only a fizzling missile may hit the ship that fired it.
	 */
	public boolean canHitSource() {
		return fizzling;
	}

	public float getMaxHitpoints() {
		return maxHitpoints;
	}

	/**
	 * The missile's engines die: it drifts on, fizzling.
	 */
	public void causeOverload() {
		fizzling = true;
	}

	public void giveCommand(Ship.Command command) {
		commands.add(command);
	}

	public CollisionDamage getDamage(Vector2f point, CollisionEntity target) {
		BaseWeaponSpec spec = (BaseWeaponSpec) weapon.getSpec();
		return new CollisionDamage(spec.getDamagePerShot(), false, spec.getDamageType());
	}

	public DamageHandlerResult notifyDealtDamage(Vector2f point, DamageApplyResult result, CollisionEntity target) {
		hit = true;
		// the warhead bursts where it hit, carried along with the target
		EmitterFactory.spawnSmoothBurst(collisionRadius, point, target.getVelocity(), CombatEngine.getInstance().getSmoothParticles());
		return DamageHandlerResult.PASS_THROUGH;
	}

	public boolean isDestroyedByCollision(CollisionEntity other) {
		return true;
	}

	@Override
	public DamageApplyResult applyDamage(Vector2f point, CollisionDamage damage, boolean hitShield, float amount, Object source) {
		float dealt = damage.computeDamageDealt(amount);
		hitpoints -= dealt;
		return new DamageApplyResult(0, 0, dealt);
	}

	@Override
	public void advance(float amount) {
		totalTime += amount;
		flightTime += amount;
		if (flightTime > MAX_FLIGHT_TIME) fizzling = true;
		commands.clear();
		if (missileAI != null && !fizzling) missileAI.advance(amount);
		angularVelocity = 0f;
		for (Ship.Command command : commands) {
			switch (command.type) {
				case ACCELERATE:
					Vector2f dir = Utils.getUnitVector(facing);
					dir.scale(acceleration * amount);
					Vector2f.add(velocity, dir, velocity);
					break;
				case DECELERATE:
					velocity.scale(Math.max(0f, 1f - amount));
					break;
				case TURN_LEFT:
					angularVelocity = TURN_RATE;
					break;
				case TURN_RIGHT:
					angularVelocity = -TURN_RATE;
					break;
				default:
					break;
			}
		}
		float speed = velocity.length();
		if (speed > maxSpeed) velocity.scale(maxSpeed / speed);
	}

	@Override
	public boolean isExpired() {
		return hit || hitpoints <= 0 || flightTime > MAX_FLIGHT_TIME * 1.5f;
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (!viewport.isNearViewport(location, 20f)) return;
		Vector2f nose = Utils.getUnitVector(facing);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glColor4f(0.9f, 0.9f, 1f, viewport.getAlphaMult());
		GL11.glVertex2f(location.x + nose.x * 10f, location.y + nose.y * 10f);
		GL11.glVertex2f(location.x - nose.x * 6f - nose.y * 4f, location.y - nose.y * 6f + nose.x * 4f);
		GL11.glVertex2f(location.x - nose.x * 6f + nose.y * 4f, location.y - nose.y * 6f - nose.x * 4f);
		GL11.glEnd();
	}
}
