/*
 * Checks each circular orbit kind and the fleet orbit on bare entities, with no window: where each
 * one puts its entity after a given number of seconds, what facing it sets, and how a fleet orbit
 * steers its fleet and settles its period. Resources load once for the class, the engine singleton
 * is created before use, and it is reset after each test. Ten seconds make one day, as the timings
 * here show.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.prototype.Utils;

public class OrbitsTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	private static void assertAt(float x, float y, Vector2f loc) {
		assertEquals(x, loc.x, 0.01f);
		assertEquals(y, loc.y, 0.01f);
	}

	/**
	 * Any positioned entity can serve as a focus or an orbiter; a JumpPoint is easy to build with
	 * just a location.
	 */
	private static JumpPoint entity(float x, float y) {
		JumpPoint entity = new JumpPoint(null, "entity");
		entity.setLocation(x, y);
		return entity;
	}

	@Test
	public void circularOrbitsPlaceTheirEntityClockwiseByDaysElapsed() {
		CampaignEngine.getInstance();
		SectorEntityToken focus = entity(100, 0);
		JumpPoint planet = entity(0, 0);
		// Radius 50 at angle 0 around a focus at (100, 0) puts the planet at (150, 0) straight
		// away; the period is 10 days.
		CircularOrbit orbit = new CircularOrbit(planet, focus, 50, 0).setPeriod(10);
		assertAt(150, 0, planet.getLocation());
		// 25 seconds are 2.5 days, a quarter of the period
		orbit.advance(25f);
		// A quarter turn clockwise from 0 reaches 270, at (100 + 50 cos 270, 50 sin 270) = (100,
		// -50).
		assertAt(100, -50, planet.getLocation());
		assertEquals(270f, orbit.getCurrAngle(), 0.01f);
		assertAt(100, -50, orbit.computeCurrentLocation());
		// Speed 10 at radius 100 takes 2 * PI * 100 / 10 = 20 * PI seconds per turn, or 2 * PI
		// days.
		assertEquals(2f * (float) Math.PI, new CircularOrbit(planet, focus, 100).setSpeed(10).getOrbitalPeriod(), 0.001f);
		// at radius 0 every kind of orbit keeps its entity on the focus
		new CircularOrbit(planet, focus, 0, 45).advance(10f);
		assertAt(100, 0, planet.getLocation());
		new CircularOrbitPointDown(planet, focus, 0, 45).advance(10f);
		assertAt(100, 0, planet.getLocation());
		new CircularOrbitWithSpin(planet, focus, 0, 45, 36, 36).advance(10f);
		assertAt(100, 0, planet.getLocation());

		JumpPoint station = entity(0, 0);
		// Starting at 90 and turning a quarter clockwise reaches angle 0 at (150, 0), and the
		// facing set here follows the angle, 0.
		CircularOrbitPointDown pointDown = new CircularOrbitPointDown(station, focus, 50, 90).setPeriod(10);
		pointDown.advance(25f);
		assertAt(150, 0, station.getLocation());
		assertEquals(0f, station.getFacing(), 0.01f);

		JumpPoint junk = entity(0, 0);
		CircularOrbitWithSpin spin = new CircularOrbitWithSpin(junk, focus, 50, 0, 36, 36).setPeriod(10);
		// advance(0) sets the starting facing before it is recorded, so the 90 below counts only
		// the 25 seconds.
		spin.advance(0f);
		float facing = junk.getFacing();
		spin.advance(25f);
		assertAt(100, -50, junk.getLocation());
		// 36 degrees a day over 2.5 days spins the junk 90 degrees, whichever way it turns.
		assertEquals(90f, Math.abs(Utils.getAngleDiff(facing, junk.getFacing())), 0.01f);
		CircularOrbitWithSpin copy = (CircularOrbitWithSpin) spin.makeCopy();
		assertEquals(spin.getSpinVel(), copy.getSpinVel(), 0f);
		// The copy keeps both the spin rate and the current angle, so it places the junk at the
		// same point.
		assertAt(100, -50, copy.computeCurrentLocation());
	}

	@Test
	public void aFleetOrbitSteersTheFleetAndSpreadsOverlappingFleets() {
		CampaignEngine engine = CampaignEngine.getInstance();
		StarSystem system = (StarSystem) engine.createStarSystem("Test");
		SectorEntityToken focus = entity(100, 0);
		CampaignFleet one = new CampaignFleet(engine.getFaction("pirates"));
		CampaignFleet two = new CampaignFleet(engine.getFaction("pirates"));
		for (CampaignFleet fleet : new CampaignFleet[] {one, two}) {
			fleet.getFleetData().addFleetMember("wolf_Strike");
			system.addEntity(fleet);
		}
		one.setLocation(150, 0);
		two.setLocation(152, 0);
		CircularFleetOrbit orbitOne = new CircularFleetOrbit(one, focus, 50, 0).setPeriod(10);
		CircularFleetOrbit orbitTwo = new CircularFleetOrbit(two, focus, 50, 0).setPeriod(20);
		one.setOrbit(orbitOne);
		two.setOrbit(orbitTwo);
		// A fleet orbit gives no location to place the fleet at, since the fleet is steered toward
		// the orbit point instead.
		assertNull(orbitOne.computeCurrentLocation());

		// a quarter period on, the orbit point is below the focus and the fleet heads for it
		orbitOne.advance(25f);
		one.advance(0.1f);
		// The orbit point is at (100, -50) and the fleet at (150, 0), so the direction is (-50,
		// -50) and atan2 gives -135 degrees.
		assertEquals(-135.0, Math.toDegrees(Math.atan2(one.getVelocity().y, one.getVelocity().x)), 0.1);

		for (int i = 0; i < 10; i++) orbitOne.advance(0.2f);
		// Two fleets on the same focus that start 2 apart both end with period 15, midway between
		// their set 10 and 20.
		assertEquals(15f, orbitOne.getOrbitalPeriod(), 0.001f);
		assertEquals(15f, orbitTwo.getOrbitalPeriod(), 0.001f);

		// at radius 0 the fleet heads straight for the focus
		CircularFleetOrbit onFocus = new CircularFleetOrbit(two, focus, 0, 0);
		two.setOrbit(onFocus);
		two.setLocation(200, 0);
		onFocus.advance(1f);
		two.advance(0.1f);
		// From (200, 0) toward the focus at (100, 0), the velocity points along -x, at 180
		// degrees.
		assertEquals(180.0, Math.abs(Math.toDegrees(Math.atan2(two.getVelocity().y, two.getVelocity().x))), 0.1);
	}
}
