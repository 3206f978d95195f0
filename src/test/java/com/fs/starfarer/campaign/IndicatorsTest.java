/*
 * Renders pings and entity indicators and checks their rings, colours, shapes and lifetimes; it
 * also follows a derelict cache from sensor contact to discovery as the player fleet moves. setUp
 * builds a fresh engine, a system with a star and a player fleet for each test, and tearDown
 * resets the engine singleton. Pixel checks rely on LocationTestSupport.view being called before
 * each render, since it clears to black and sets the projection.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SectorEntityToken.VisibilityLevel;
import com.fs.starfarer.api.impl.campaign.CoreDiscoverEntityPlugin;
import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.campaign.util.EntityIndicator;
import com.fs.starfarer.renderers.IndicatorShape;
import com.fs.starfarer.util.advance.AdvanceContext;

import java.awt.Color;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;

public class IndicatorsTest {

	private CampaignEngine engine;
	private StarSystem system;
	private CampaignFleetAPI player;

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
		system.initStar("corvus_star", "star_yellow", 500, 300);
		engine.setCurrentLocation(system);
		player = engine.createEmptyFleet("player", "Player", false);
		engine.setPlayerFleet(player);
		system.spawnFleet(null, -8000, 0, player);
	}

	@After
	public void tearDown() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void pingGrowsAsARingAndIsDroppedWhenItsTimeIsUp() throws Exception {
		SectorEntityToken token = system.createToken(0, 3000);
		system.addEntity(token);
		CampaignPingSpec spec = new CampaignPingSpec(new JSONObject("{width: 40, range: 200, duration: 1, inFraction: 0.5}"));
		// The test advances this indicator itself to check canCleanUp, while addPingInternal gives
		// the engine its own ping, which is what gets drawn; both receive the same time steps.
		ActionIndicator ping = new ActionIndicator(token, spec);
		engine.addPingInternal(token, spec);

		// a quarter through: radius 200 * sqrt(0.25) = 100, width 40 * 0.6, at half alpha
		engine.advance(0.25f, new AdvanceContext());
		ping.advance(0.25f);
		LocationTestSupport.view(engine, 0, 3000, 400);
		engine.render();
		// Pixel 144 is 44 pixels right of centre; at 400 units over 200 pixels that is 88 units
		// out, on the ring of radius 100 and width 24.
		assertTrue(LocationTestSupport.brightness(GLPixels.pixel(144, 100)) > 150);
		// The centre stays black because the ping is a ring, not a disc.
		assertEquals(Color.black, GLPixels.pixel(100, 100));
		assertFalse(ping.canCleanUp());

		// 0.25 + 0.8 = 1.05 s passes the duration of 1, so the ping can be cleaned up and the
		// engine's copy no longer draws.
		ping.advance(0.8f);
		assertTrue(ping.canCleanUp());
		engine.advance(0.8f, new AdvanceContext());
		LocationTestSupport.view(engine, 0, 3000, 400);
		engine.render();
		assertEquals(Color.black, GLPixels.pixel(144, 100));
	}

	@Test
	public void sensorContactIsMarkedUntilItsDetailsAreSeenAndThenDiscovered() {
		((GenericPluginManager) engine.getGenericPlugins()).addPlugin(new CoreDiscoverEntityPlugin());
		BaseCampaignEntity cache = (BaseCampaignEntity) system.addCustomEntity("cache", null, "derelict_cache", "neutral");
		cache.getLocation().set(5000, 0);

		// detected from 601 away (profile 1 and 600 more), in detail from half that
		player.setLocation(5450, 0);
		// 0.05 days is 3 engine steps.
		LocationTestSupport.advanceDays(engine, 0.05f);
		assertEquals(VisibilityLevel.SENSOR_CONTACT, cache.getVisibilityLevelToPlayerFleet());
		assertFalse(cache.getContactIndicator().isEmpty());
		assertEquals(0f, cache.getSensorContactFader().getBrightness(), 0f);
		assertTrue(cache.isDiscoverable());

		// 150 from the cache is inside 300.5, so details are seen; the contact marker then empties
		// and the discover plugin leaves the cache no longer discoverable.
		player.setLocation(5150, 0);
		LocationTestSupport.advanceDays(engine, 0.3f);
		assertEquals(VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS, cache.getVisibilityLevelToPlayerFleet());
		assertTrue(cache.getContactIndicator().isEmpty());
		assertEquals(1f, cache.getSensorContactFader().getBrightness(), 0f);
		assertFalse(cache.isDiscoverable());

		// 4000 away, beyond detection, the sensor fader falls to 0 within 0.1 days, or 6 steps.
		player.setLocation(9000, 0);
		LocationTestSupport.advanceDays(engine, 0.1f);
		assertFalse(cache.isVisibleToPlayerFleet());
		assertEquals(0f, cache.getSensorFader().getBrightness(), 0f);
	}

	@Test
	public void indicatorSwapsInAQueuedColourAfterFadingOutAndDrawsARing() {
		SectorEntityToken token = system.createToken(0, 0);
		EntityIndicator indicator = new EntityIndicator(token);
		indicator.setColors(Color.red, null, 0);
		indicator.setPendingRadius(50);
		indicator.advance(0.3f);
		LocationTestSupport.view(engine, 0, 0, 200);
		indicator.render(0, 0, 1f);
		// The view is 200 units over 200 pixels, so pixel 149 is 49 units from the token, just
		// inside the pending radius of 50.
		Color c = GLPixels.pixel(149, 100);
		assertTrue("ring " + c, c.getRed() > 100 && c.getBlue() < 50);

		// The queued shape and colour wait for the fader to finish fading out: after 0.3 s the
		// colour is still red, one more 0.01 s step swaps in blue, and another 0.3 s fades it back
		// in.
		indicator.queueShape(IndicatorShape.DIAMOND, Color.blue);
		indicator.advance(0.3f);
		assertEquals(Color.red, indicator.getColor());
		assertTrue(indicator.getFader().isFadedOut());
		indicator.advance(0.01f);
		assertEquals(Color.blue, indicator.getColor());
		indicator.advance(0.3f);
		assertTrue(indicator.getFader().isFadedIn());
	}

	@Test
	public void aMissionEntityWithoutACircleIndicatorIsShownAsACircle() throws Exception {
		BaseCampaignEntity junk = (BaseCampaignEntity) system.addCustomEntity("junk", null, "orbital_junk", "neutral");
		junk.getLocation().set(0, 3000);
		junk.getIndicator().queueShape(IndicatorShape.DIAMOND, Color.red);
		// These two advances fade the indicator out and then swap in the queued diamond, as in the
		// test above.
		junk.getIndicator().advance(0.3f);
		junk.getIndicator().advance(0.01f);
		junk.getMemoryWithoutUpdate().set("$missionImportant", true);
		LocationTestSupport.view(engine, 0, 3000, 400);
		engine.render();
		// The shape field is private, so it is read by reflection; the mission flag set above
		// turns the diamond into a circle during the render.
		Field shape = EntityIndicator.class.getDeclaredField("shape");
		shape.setAccessible(true);
		assertEquals(IndicatorShape.CIRCLE, shape.get(junk.getIndicator()));
	}
}
