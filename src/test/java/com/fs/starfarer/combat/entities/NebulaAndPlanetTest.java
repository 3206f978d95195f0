/*
 * Tests combat terrain with loaded resources and a fresh engine for each test. The nebula test
 * charges, diffuses and vents flux in NebulaTerrain and CloudNebula, and the two models are set up
 * identically so their cloud charges can be compared. The planet test checks spin and gravity
 * damage that falls off with distance. The last test captures stdout from four console mains and
 * checks lines of their printed output.
 */
package com.fs.starfarer.combat.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.ArmorCoverageAI;
import com.fs.starfarer.combat.entities.terrain.Cloud;
import com.fs.starfarer.combat.entities.terrain.CloudNebula;
import com.fs.starfarer.combat.entities.terrain.NebulaTerrain;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.map.ArenaBounds;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class NebulaAndPlanetTest {

	@Before
	public void setUp() throws Exception {
		ResourceLoaderState.loadAll();
		CombatEngine.createInstance();
	}

	@After
	public void tearDown() {
		CombatEngine.destroyInstance();
	}

	@Test
	public void nebulaChargeFallsOffAndFlowsToNeighbours() {
		ArenaBounds bounds = new ArenaBounds(-1000, -1000, 1000, 1000, "graphics/fx/hit_glow.png", "graphics/fx/radial_glow.png");
		NebulaTerrain terrain = new NebulaTerrain(bounds);
		CloudNebula nebula = new CloudNebula(bounds);
		// world 0,0 is tile (leftOf, below); its centre is at 62.5, 62.5
		int x = terrain.getLeftOf(), y = terrain.getBelow();
		terrain.setHasNebula(x, y, 1f);
		terrain.setHasNebula(x + 1, y, 1f);
		nebula.setHasNebula(x, y, 1f);
		nebula.setHasNebula(x + 1, y, 1f);
		// A charge of 0.8 at a tile centre gives that cloud all 0.8; the neighbour whose centre is
		// 125 away gets 0.8 × (1 − 125/178.75) ≈ 0.8 × 0.3007 ≈ 0.241.
		terrain.chargeCloudsAround(new Vector2f(62.5f, 62.5f), 0.8f);
		nebula.chargeCloudsAround(new Vector2f(62.5f, 62.5f), 0.8f);
		Cloud centre = terrain.getCloud(x, y);
		Cloud side = terrain.getCloud(x + 1, y);
		assertEquals(0.8f, centre.getFlux(), 0.001f);
		// 125 away of a 178.75 reach
		assertEquals(0.8f * (1f - 125f / 178.75f), side.getFlux(), 0.001f);
		assertEquals(centre.getFlux(), nebula.getCloud(x, y).getFlux(), 0.001f);

		// After 0.5 s the centre has fallen below 0.75, while the side has lost less than 0.05 of
		// its charge, and the two models still agree.
		terrain.advance(0.5f);
		nebula.advance(0.5f);
		assertTrue(centre.getFlux() < 0.75f);
		assertTrue(side.getFlux() > 0.8f * (1f - 125f / 178.75f) - 0.05f);
		assertEquals(centre.getFlux(), nebula.getCloud(x, y).getFlux(), 0.001f);

		// vented flux makes a cloud that thins out and is gone
		terrain.dumpFlux(new Vector2f(-500f, -500f), 100f);
		assertTrue(terrain.locationHasNebula(-500f, -500f));
		// After 100 s the vented cloud at -500, -500 is gone, while the tile set with setHasNebula
		// at world 0, 0 remains.
		for (int i = 0; i < 100; i++) terrain.advance(1f);
		assertFalse(terrain.locationHasNebula(-500f, -500f));
		assertTrue(terrain.tileHasNebula(x, y));
	}

	@Test
	public void planetSpinsAndItsGravityDamageFallsOff() {
		Planet planet = new Planet("barren", 200f, 50f, new Vector2f(100f, 0f));
		CollisionDamage atCentre = planet.getDamage(new Vector2f(100f, 0f), null);
		CollisionDamage halfway = planet.getDamage(new Vector2f(450f, 0f), null);
		// damage per second: a frame of 0.5 s takes half
		assertEquals(25f, atCentre.computeDamageDealt(0.5f), 0.001f);
		assertEquals(12.5f, halfway.computeDamageDealt(0.5f), 0.001f);
		assertEquals(0f, planet.getDamage(new Vector2f(900f, 0f), null).computeDamageDealt(1f), 0.001f);
		planet.advance(1f);
		// barren planets turn 2 degrees a second
		assertEquals(2f, planet.getAngle(), 0.001f);
		assertNull(planet.getSource());
	}

	@Test
	public void consoleMainsPrintWhatTheyCompute() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// stdout goes to a UTF-8 buffer for the four mains and is restored in finally, even if one
		// of them throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			NebulaTerrain.main(new String[0]);
			CloudNebula.main();
			ContrailEngine.main(new String[0]);
			ArmorCoverageAI.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String text = out.toString("UTF-8");
		// speed 180 loses 180 * 180 * 0.005 = 162
		assertTrue(text.contains("Speed:  180.000000, Reduction:  162.000000"));
		// Splitting on "Reduction" yields one more piece than the number of times the word occurs,
		// so the output must contain it twenty times.
		assertEquals(20, text.split("Reduction").length - 1);
		// The check relies on ArmorCoverageAI.main running last and its output ending with "here".
		assertTrue(text.trim().endsWith("here"));
	}
}
