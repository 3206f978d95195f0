/*
 * Exercises three collision handlers on minimal entities. ImpulseCollisionManager is checked for
 * bounce, damage shared by mass, reduced damage between allies, and damage dealt once per contact.
 * SimpleCollisionHandler is checked for merging momentum, and CollisionResolver for projectile
 * damage. Body records the damage it receives, and Shot is a projectile with fixed damage. A
 * combat engine instance is created before each test and destroyed after it, so every test starts
 * with a fresh engine.
 */
package com.fs.starfarer.combat.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.collision.super_.CollisionResolver;
import com.fs.starfarer.combat.collision.super_.ImpulseCollisionManager;
import com.fs.starfarer.combat.collision.super_.SimpleCollisionHandler;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.DamageHandler;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class CollisionTest {

	/**
	 * A ship-class circle of radius 50 on the x axis; owner sets its side, and applyDamage adds
	 * what the collision damage yields for the amount and returns the same figure.
	 */
	static class Body extends BaseEntity {
		float damage = 0f;

		Body(float x, float vx, float mass, int owner) {
			location.set(x, 0);
			velocity.set(vx, 0);
			this.mass = mass;
			this.owner = owner;
			collisionRadius = 50f;
			collisionClass = CollisionClass.SHIP;
		}

		@Override
		public DamageApplyResult applyDamage(Vector2f point, CollisionDamage d, boolean hitShield, float amount, Object source) {
			damage += d.computeDamageDealt(amount);
			return new DamageApplyResult(0, 0, d.computeDamageDealt(amount));
		}
	}

	/**
	 * A projectile at the origin with mass 1 on side 1 and the friendly-fire projectile class; it
	 * has no source or weapon, always deals 100 kinetic damage, passes through after dealing
	 * damage, and is destroyed by any collision.
	 */
	static class Shot extends Body implements DamageHandler {
		Shot() {
			super(0, 0, 1, 1);
			collisionClass = CollisionClass.PROJECTILE_FF;
		}
		public Ship getSource() { return null; }
		public WeaponAPI getWeapon() { return null; }
		public CollisionDamage getDamage(Vector2f point, CollisionEntity target) { return new CollisionDamage(100f, false, DamageType.KINETIC); }
		public DamageHandlerResult notifyDealtDamage(Vector2f point, DamageApplyResult result, CollisionEntity target) { return DamageHandlerResult.PASS_THROUGH; }
		public boolean isDestroyedByCollision(CollisionEntity other) { return true; }
	}

	@Before
	public void setUp() {
		CombatEngine.createInstance();
	}

	@After
	public void tearDown() {
		CombatEngine.destroyInstance();
	}

	@Test
	public void contactPushesApartAndDamagesByMassOnce() {
		ImpulseCollisionManager manager = new ImpulseCollisionManager();
		// The centres are 100 apart with radius 50 each, so the bodies touch at the origin and
		// close at 200 a second; the heavy body has three times the mass.
		Body light = new Body(-50, 100, 1000, 0);
		Body heavy = new Body(50, -100, 3000, 1);
		manager.handleCollision(light, heavy, new Vector2f(0, 0), false, false, 0.02f);
		assertTrue(light.getVelocity().x < 0);
		assertTrue(heavy.getVelocity().x > -100);
		assertTrue(light.damage > 0);
		// each side takes the share of the other's mass
		assertEquals(3f, light.damage / heavy.damage, 0.01f);

		float first = light.damage;
		// A second call during the same contact adds no damage.
		manager.handleCollision(light, heavy, new Vector2f(0, 0), false, false, 0.02f);
		assertEquals(first, light.damage, 0.001f);
		// After the manager advances twice by 0.02 s, the same pair takes damage again.
		manager.advance(0.02f);
		manager.advance(0.02f);
		manager.handleCollision(light, heavy, new Vector2f(0, 0), false, false, 0.02f);
		assertTrue(light.damage > first);
	}

	@Test
	public void friendlyContactDealsLessDamage() {
		// The same masses and speeds are used twice, once on opposite sides 0 and 1 and once both
		// on side 0; the same-side pair takes a quarter of the damage.
		Body a = new Body(-50, 100, 1000, 0);
		Body b = new Body(50, -100, 1000, 1);
		new ImpulseCollisionManager().handleCollision(a, b, new Vector2f(), false, false, 0.02f);
		Body c = new Body(-50, 100, 1000, 0);
		Body d = new Body(50, -100, 1000, 0);
		new ImpulseCollisionManager().handleCollision(c, d, new Vector2f(), false, false, 0.02f);
		assertEquals(a.damage * 0.25f, c.damage, 0.01f);
	}

	@Test
	public void simpleHandlerMergesMomentumAndPushesApart() {
		Body light = new Body(-50, 100, 1000, 0);
		Body heavy = new Body(50, -100, 3000, 1);
		new SimpleCollisionHandler().handleCollision(light, heavy, new Vector2f(), false, false, 0.02f);
		// common velocity (100 * 1000 - 100 * 3000) / 4000 = -50, then a push of 10 * 3 split by mass
		assertEquals(-50f - 30f * 0.75f, light.getVelocity().x, 0.001f);
		assertEquals(-50f + 30f * 0.25f, heavy.getVelocity().x, 0.001f);
	}

	@Test
	public void shotDamagesWhatItHits() {
		Body target = new Body(0, 0, 1000, 0);
		// CollisionResolver passes the shot's 100 kinetic damage to the target, which records all
		// of it.
		new CollisionResolver().handleCollision(new Shot(), target, new Vector2f(), false, false, 0.02f);
		assertEquals(100f, target.damage, 0.001f);
	}
}
