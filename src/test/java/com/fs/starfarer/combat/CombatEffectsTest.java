/*
 * Covers combat pieces that a battle does not exercise directly. The tests cover the fade
 * counter's counting and brightness, a layered rendering plugin hosted by a CustomCombatEntity
 * inside the engine, turn rates set by WeaponRenderUtil, and drawing of debug lines and nebula
 * tiles into a GL surface. Tests that need an engine or a window destroy it in finally, so a
 * failed assertion leaves no singleton or display open for the next test. turnRate measures a rate
 * by aiming a fresh tracker far off and dividing the angle moved by the elapsed time.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.combat.entities.CustomCombatEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.WeaponTracker;
import com.fs.starfarer.combat.entities.ship.weaponfx.MissileWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.WeaponRenderUtil;
import com.fs.starfarer.combat.entities.terrain.NebulaTerrain;
import com.fs.starfarer.combat.map.ArenaBounds;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.MissileWeaponSpec;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;

/**
 * The combat effects that the battle does not show on its own: the fade counter, a mod's layered
 * plugin in the engine, weapon turn rates, debug shapes and 001's nebula drawn.
 */
public class CombatEffectsTest {

	@Test
	public void fadeCounterCountsFinishedFadeInsUpToTen() {
		FadeCounter counter = new FadeCounter(0);
		// The first fade-in completes only after two advances of 5 s; after the first 5 s the
		// count is still 0.
		counter.advance(5f);
		assertEquals(0, counter.getCount());
		counter.advance(5f);
		assertEquals(1, counter.getCount());
		// Brightness reads 0 right after the first completed fade-in and 1 once the count has
		// reached MAX_COUNT.
		assertEquals(0f, counter.getBrightness(), 0f);
		for (int i = 0; i < 200; i++) counter.advance(1f);
		assertEquals(FadeCounter.MAX_COUNT, counter.getCount());
		assertEquals(1f, counter.getBrightness(), 0f);
		FadeCounter one = new FadeCounter(1);
		// Decrementing past zero leaves the count at 0 and makes the counter inactive.
		one.decrement();
		one.decrement();
		assertEquals(0, one.getCount());
		assertFalse(one.isActive());
	}

	@Test
	public void customEntityRunsItsPluginInTheEngine() {
		CombatEngine engine = CombatEngine.createInstance();
		try {
			final List<String> calls = new ArrayList<String>();
			CustomCombatEntity entity = new CustomCombatEntity(new CombatLayeredRenderingPlugin() {
				// age adds up the advance amounts, so the plugin expires once the engine has
				// advanced it by 1 s in total.
				float age = 0f;
				public void init(CombatEntityAPI entity) { calls.add("init"); }
				public void cleanup() { calls.add("cleanup"); }
				public boolean isExpired() { return age >= 1f; }
				public void advance(float amount) { age += amount; }
				public EnumSet<CombatEngineLayers> getActiveLayers() { return EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_LAYER); }
				public float getRenderRadius() { return 50f; }
				public void render(CombatEngineLayers layer, ViewportAPI viewport) { calls.add("render " + layer); }
			});
			engine.addObject(entity);
			// At its starting location the entity is in view and renders; after it moves to 5000,
			// 0 it does not, so only one render call is recorded.
			entity.render(CombatEngineLayers.ABOVE_SHIPS_LAYER, engine.getViewport());
			// out of sight it is not drawn
			entity.getLocation().set(5000f, 0f);
			entity.render(CombatEngineLayers.ABOVE_SHIPS_LAYER, engine.getViewport());
			// After 0.6 s the plugin has not expired; after 1.2 s it has, and the engine removes
			// the entity and calls cleanup, which gives the recorded order.
			engine.advance(0.6f);
			assertFalse(entity.wasRemoved());
			engine.advance(0.6f);
			assertTrue(entity.wasRemoved());
			assertEquals("[init, render ABOVE_SHIPS_LAYER, cleanup]", calls.toString());
		} finally {
			CombatEngine.destroyInstance();
		}
	}

	@Test
	public void weaponsTurnAsTheirSlotsAllow() throws Exception {
		ResourceLoaderState.loadAll();
		// The slots WS0001 and WS0003 of this variant are found by id among the ship's modules.
		Ship ship = ShipFactory.createShip(SpecStore.getSpec(HullVariantSpec.class, "wolf_Strike"), true, null, null, null);
		// fixed mounts turn at a quarter of the rate; idle turrets five times as fast, up to 360
		assertEquals(25f, turnRate(ship, weapon(ship, "WS0001"), true), 0.01f);
		assertEquals(100f, turnRate(ship, weapon(ship, "WS0003"), false), 0.01f);
		assertEquals(360f, turnRate(ship, weapon(ship, "WS0003"), true), 0.01f);
		// a missile hardpoint is locked
		WeaponSlot fixed = new WeaponSlot("M1", WeaponType.MISSILE, WeaponSize.SMALL, WeaponSlot.SlotType.HARDPOINT, new Vector2f(), null, 0f, 5f);
		MissileWeaponSpec harpoon = (MissileWeaponSpec) SpecStore.getSpec(BaseWeaponSpec.class, "harpoon");
		assertEquals(0f, turnRate(ship, new MissileWeapon(harpoon, fixed, ship), false), 0.01f);
	}

	/**
	 * Returns the first CombatWeapon module mounted in the given slot, or null when none matches.
	 */
	private static CombatWeapon weapon(Ship ship, String slotId) {
		for (ShipWeapon w : ship.getModules()) {
			if (w instanceof CombatWeapon && ((CombatWeapon) w).getSlot().getId().equals(slotId)) return (CombatWeapon) w;
		}
		return null;
	}

	/** Degrees a second the weapon turns after WeaponRenderUtil sets its rate from 100. */
	private static float turnRate(Ship ship, CombatWeapon weapon, boolean idle) {
		WeaponSlot slot = (WeaponSlot) weapon.getSlot();
		// A fresh tracker for each call keeps the measurements independent of one another.
		WeaponTracker tracker = new WeaponTracker(ship, slot);
		WeaponRenderUtil.applyTurnRate(ship, (Weapon) weapon, tracker, slot, 100f, idle);
		float from = tracker.getCurrAngle();
		// The target is 179 degrees away, so in 0.25 s the turn is limited by the rate and never
		// arrives: at 25 degrees a second the weapon moves 6.25 degrees, and at 360 it moves 90,
		// both short of the target.
		tracker.aim(from + 179f, 0.25f);
		// The angle difference is taken as an absolute value, so a turn in either direction gives
		// a positive rate.
		return Math.abs(Utils.getAngleDiff(from, tracker.getCurrAngle())) / 0.25f;
	}

	@Test
	public void debugShapesAndNebulaTerrainAreDrawn() throws Exception {
		ResourceLoaderState.loadAll();
		// A 200 by 200 drawing surface is opened. finally clears ShapeBatch and destroys the
		// display, so queued shapes or the window cannot leak into later tests.
		GLPixels.open(200, 200);
		try {
			ShapeBatch.addLine(new Vector2f(20f, 150f), new Vector2f(180f, 150f), 6f, Color.green);
			ShapeBatch.renderAll();
			ShapeBatch.clearAll();
			assertTrue(GLPixels.pixel(100, 150).getGreen() > 100);

			NebulaTerrain terrain = new NebulaTerrain(new ArenaBounds(-1000, -1000, 1000, 1000, "graphics/fx/hit_glow.png", "graphics/fx/radial_glow.png"));
			// the tile of world 0,0 has its centre at 62.5, 62.5
			terrain.setHasNebula(terrain.getLeftOf(), terrain.getBelow(), 1f);
			// The viewport covers 0 to 200; the test reads pixel 62, 62 as the centre of the
			// nebula tile and expects 180, 20, which lies outside that tile, to stay black.
			terrain.renderBelow(new CombatViewport(0, 0, 200, 200));
			assertFalse(GLPixels.pixel(62, 62).equals(Color.BLACK));
			assertEquals(Color.BLACK, GLPixels.pixel(180, 20));
		} finally {
			ShapeBatch.clearAll();
			Display.destroy();
		}
	}
}
