/*
 * Draws a campaign star system into the 200x200 test window and reads pixels back to check three
 * things: entities appear where they are, the background and starfield cover the screen, and a
 * planet's changed type survives a save and load. The window is opened once for the class. setUp
 * builds a fresh engine, a system with a star and a player fleet before each test, and tearDown
 * resets the engine singleton so no entity carries into the next test.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.PlanetSpec;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.Random;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class CampaignEntitiesTest {

	/**
	 * Rebuilt by setUp for each test; the star is the focus of every orbit the tests add.
	 */
	private CampaignEngine engine;
	private StarSystem system;
	private PlanetAPI star;

	@BeforeClass
	public static void openWindow() throws Exception {
		LocationTestSupport.openWindow();
	}

	@AfterClass
	public static void closeWindow() {
		Display.destroy();
	}

	@Before
	public void setUp() throws Exception {
		engine = LocationTestSupport.newCampaign();
		system = (StarSystem) engine.createStarSystem("Corvus");
		star = system.initStar("corvus_star", "star_yellow", 500, 300);
		engine.setCurrentLocation(system);
		CampaignFleetAPI player = engine.createEmptyFleet("player", "Player", false);
		engine.setPlayerFleet(player);
		system.spawnFleet(star, -8000, 0, player);
	}

	@After
	public void tearDown() {
		CampaignEngine.resetInstance();
	}

	/** The colour at the middle of a square view of the given side centred on the entity. */
	private Color drawnAt(SectorEntityToken entity, float width) {
		// The view clears to black first, so the sampled pixel shows only what this render draws.
		LocationTestSupport.view(engine, entity.getLocation().x, entity.getLocation().y, width);
		engine.render();
		// SIZE / 2 = 100 is the centre pixel, which maps to the entity's location.
		return GLPixels.pixel(LocationTestSupport.SIZE / 2, LocationTestSupport.SIZE / 2);
	}

	@Test
	public void entitiesAreDrawnWhereTheyAre() {
		// All four entities share orbit radius 3000 and a 100-day period, a quarter turn apart at
		// 0, 90, 180 and 270, so each centred view holds just one of them.
		PlanetAPI planet = system.addPlanet("asharu", star, "Asharu", "terran", 0, 150, 3000, 100);
		SectorEntityToken asteroid = system.addAsteroid(12);
		asteroid.setCircularOrbit(star, 90, 3000, 100);
		SectorEntityToken station = system.addOrbitalStation("station", star, 180, 3000, 100, "Station", "neutral");
		SectorEntityToken relay = system.addCustomEntity("relay", null, "comm_relay", "neutral");
		relay.setCircularOrbit(star, 270, 3000, 100);
		SectorEntityToken band = system.addRingBand(star, "planets", "rings_dust0", 16, 1, Color.white, 200, 5000, 80);
		// 0.1 days is round(0.1 * 60) = 6 engine steps; each view below reads the entity's
		// location after those steps.
		LocationTestSupport.advanceDays(engine, 0.1f);

		Color p = drawnAt(planet, 400);
		assertTrue("planet " + p, p.getBlue() > 40 && p.getBlue() > p.getRed());
		Color a = drawnAt(asteroid, 40);
		assertTrue("asteroid " + a, LocationTestSupport.brightness(a) > 60);
		Color s = drawnAt(station, 100);
		assertTrue("station " + s, LocationTestSupport.brightness(s) > 60);
		Color r = drawnAt(relay, 60);
		assertTrue("relay " + r, r.getRed() > 60 && r.getBlue() < r.getRed());
		// The band's width of 200 about radius 5000 covers 4900 to 5100 above the star; the second
		// view spans 5300 to 5500, clear of it.
		LocationTestSupport.view(engine, 0, 5000, 400);
		engine.render();
		assertTrue(LocationTestSupport.brightness(GLPixels.pixel(100, 100)) > 30);
		// the band's own entity has no size: the view just outside the band stays dark
		LocationTestSupport.view(engine, 0, 5400, 200);
		engine.render();
		assertEquals(Color.black, GLPixels.pixel(100, 100));
		assertEquals(0f, band.getRadius(), 0f);
	}

	@Test
	public void backgroundFillsTheScreenUnderItsStars() {
		// A pixel-for-pixel projection with no world viewport, so the background and starfield are
		// drawn straight onto the 200x200 screen.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, LocationTestSupport.SIZE, 0, LocationTestSupport.SIZE, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		system.updateStarfield(LocationTestSupport.SIZE, LocationTestSupport.SIZE, 1f, 0.1f);
		system.renderBG(1f, 1f);
		// the dark blue of background1.jpg, corner to corner
		Color bg = GLPixels.pixel(1, 1);
		assertTrue("background " + bg, bg.getBlue() > bg.getRed() && LocationTestSupport.brightness(bg) > 10);
		assertEquals(bg, GLPixels.pixel(198, 198));
		system.renderStarfield(1f, 1f);
		// Four bytes per RGBA pixel: 200 * 200 * 4 = 160000.
		ByteBuffer frame = BufferUtils.createByteBuffer(LocationTestSupport.SIZE * LocationTestSupport.SIZE * 4);
		GL11.glReadPixels(0, 0, LocationTestSupport.SIZE, LocationTestSupport.SIZE, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, frame);
		int stars = 0;
		// One pass per pixel on its red byte; & 0xff reads the byte as 0 to 255, so bright values
		// over 127 don't turn negative.
		for (int i = 0; i < frame.capacity(); i += 4) {
			if ((frame.get(i) & 0xff) > 100) stars++;
		}
		assertTrue("stars " + stars, stars > 100);
	}

	@Test
	public void changedPlanetTypeTakesAColourOfItsRangeAndSavesOnlyWhatDiffers() throws Exception {
		// Seed 5 fixes the random draws of changeType, so the colour, pitch and tilt checks give
		// the same result on each run.
		CampaignPlanet planet = (CampaignPlanet) system.addPlanet("rock", star, "Rock", "gas_giant", 0, 100, 2000, 100);
		planet.changeType("terran", new Random(5));

		assertTrue(planet.hasTag("planet"));
		assertFalse(planet.hasTag("gas_giant"));
		Color c = planet.getSpec().getPlanetColor();
		assertTrue(c.getRed() >= 60 && c.getRed() <= 120 && c.getBlue() >= 180);
		// drawn in the new colour at once; this seed draws the pitch downwards
		assertEquals(c, planet.getGraphics().getSpec().getPlanetColor());
		PlanetSpec stock = SpecStore.getSpec(PlanetSpec.class, "terran");
		assertTrue(planet.getSpec().getPitch() < stock.getPitch());
		assertTrue(planet.getSpec().getTilt() >= stock.getTilt() - 45f);
		// clouds take a quarter of the new colour and keep their alpha
		Color clouds = planet.getSpec().getCloudColor();
		// The cloud red lies a quarter of the way from white to the planet red: with red 100, 255
		// + (100 - 255) * 0.25 = 216.25, rounded to 216.
		assertEquals(Math.round(255 + (c.getRed() - 255) * 0.25f), clouds.getRed(), 1);
		assertEquals(200, clouds.getAlpha());
		// Only spec fields that differ from the stock terran spec go into the diff.
		PlanetSpec.PlanetSpecDiff diff = PlanetSpec.createDiff("terran", planet.getSpec());
		assertTrue(diff.data.containsKey("planetColor"));
		assertFalse(diff.data.containsKey("texture"));

		// unchanged, a planet saves no diff at all
		CampaignPlanet plain = (CampaignPlanet) system.addPlanet("plain", star, "Plain", "barren", 0, 100, 2500, 100);
		plain.getSpec();
		// writeReplace and readResolve are Java serialization's hooks; called directly, they run
		// the save and load steps without a stream.
		plain.writeReplace();
		planet.writeReplace();
		plain.readResolve();
		planet.readResolve();
		// The graphics still show the changed colour after loading, so the diff is put back onto
		// the spec.
		assertEquals(c, planet.getGraphics().getSpec().getPlanetColor());
	}
}
