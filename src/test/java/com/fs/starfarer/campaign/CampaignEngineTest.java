/*
 * Tests CampaignEngine as the campaign's single shared instance and as the entry point to its
 * subsystems. The first test covers the instance itself. Other tests cover the frame advance that
 * runs the clock, scripts, timed listeners and locations, and lookup of entities by name, id, tag
 * and position. The remaining tests cover the factory methods, hyperspace jumps and the rules
 * facade. Specs are loaded once per class, and the helpers below build each world by hand. Every
 * test resets the instance afterwards so the next test starts from an empty engine.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.RuleTokenReplacementGeneratorPlugin;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.PlanetConditionMarket;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.campaign.rules.Rule;
import com.fs.starfarer.loading.ResourceLoaderState;

public class CampaignEngineTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/** Counts advances; runs while paused only if asked to, and is done after maxRuns. */
	static class Counter implements EveryFrameScript {
		int runs;
		float total;
		/**
		 * Integer.MAX_VALUE keeps a script running for any test length unless a test lowers it.
		 */
		int maxRuns = Integer.MAX_VALUE;
		boolean whilePaused;

		public boolean isDone() {
			return runs >= maxRuns;
		}

		public boolean runWhilePaused() {
			return whilePaused;
		}

		public void advance(float amount) {
			runs++;
			total += amount;
		}
	}

	/** A listener that records the names of the reports it gets. */
	static CampaignEventListener listener(final List<String> reports) {
		// The proxy answers every listener method by recording its name and returning null.
		// Methods declared on Object, such as equals, hashCode and toString, are passed to the
		// reports list so the proxy still has working ones.
		return (CampaignEventListener) Proxy.newProxyInstance(CampaignEventListener.class.getClassLoader(),
				new Class<?>[] {CampaignEventListener.class}, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) return method.invoke(reports, args);
					reports.add(method.getName());
					return null;
				});
	}

	/**
	 * Places a new star system at x, y. The first call also creates a one-ship player fleet in
	 * that system, parked at -50000, -50000, well away from every point the tests use.
	 */
	private static StarSystem system(CampaignEngine engine, String name, float x, float y) {
		StarSystem system = (StarSystem) engine.createStarSystem(name);
		system.getLocation().set(x, y);
		if (engine.getPlayerFleet() == null) {
			engine.setPlayerFleet(fleet("player", 1));
			system.addEntity(engine.getPlayerFleet());
			engine.getPlayerFleet().setLocation(-50000, -50000);
		}
		return system;
	}

	/**
	 * Adds a JumpPoint at x, y in the given location, owned by the named faction and tagged
	 * "station". That tag is what getEntitiesWithTag counts and what the asset searches find.
	 */
	private static SectorEntityToken station(BaseLocation where, String faction, float x, float y) {
		JumpPoint station = new JumpPoint(null, "station");
		station.setFaction(CampaignEngine.getInstance().getFaction(faction));
		station.addTag("station");
		station.setLocation(x, y);
		where.addEntity(station);
		return station;
	}

	private static CampaignFleet fleet(String faction, int wolves) {
		// The fleet is AI-driven, named after its faction, and gets one wolf_Strike member per
		// count.
		CampaignFleet fleet = (CampaignFleet) CampaignEngine.getInstance().createEmptyFleet(faction, faction, true);
		for (int i = 0; i < wolves; i++) fleet.getFleetData().addFleetMember("wolf_Strike");
		return fleet;
	}

	@Test
	public void theInstanceIsMadeOnceAndGlobalPointsAtIt() {
		CampaignEngine engine = CampaignEngine.getInstance();
		assertSame(engine, CampaignEngine.getInstance());
		// One object serves as both the sector and the factory that Global returns.
		assertSame(engine, Global.getSector());
		assertSame(engine, Global.getFactory());
		// After a reset, getInstance builds a new engine. setInstance puts the old one back and
		// registers it among all instances.
		CampaignEngine.resetInstance();
		assertFalse(CampaignEngine.hasInstance());
		assertNotSame(engine, CampaignEngine.getInstance());
		CampaignEngine.setInstance(engine);
		assertSame(engine, Global.getSector());
		assertTrue(CampaignEngine.getAllInstances().containsKey(engine));
		// genUID hands out "0" and then "1" here, as decimal strings.
		assertEquals("0", engine.genUID());
		assertEquals("1", engine.genUID());
	}

	@Test
	public void advanceRunsTheClockScriptsListenersAndLocationsInTurn() {
		CampaignEngine engine = CampaignEngine.getInstance();
		StarSystem current = system(engine, "Current", 0, 0);
		StarSystem other = system(engine, "Other", 1000, 0);
		engine.setCurrentLocation(current);
		Counter saved = new Counter(), pausedToo = new Counter(), once = new Counter(), transientScript = new Counter();
		Counter inCurrent = new Counter(), inOther = new Counter(), inHyper = new Counter();
		pausedToo.whilePaused = true;
		once.maxRuns = 1;
		// The runs of each counter show which frames reached it. saved and pausedToo are
		// persistent scripts, once ends after one run, and transientScript is added through the
		// transient list.
		engine.addScript(saved);
		engine.addScript(pausedToo);
		engine.addScript(once);
		engine.addTransientScript(transientScript);
		current.addScript(inCurrent);
		other.addScript(inOther);
		engine.getHyperspace().addScript(inHyper);
		List<String> reports = new ArrayList<String>();
		// The listener is dropped once more than a day of game time passes. 60 frames give 0.6
		// days and it stays; 41 more make 1.01 days and it is gone.
		engine.addListenerWithTimeout(listener(reports), 1f);

		long start = engine.getClock().getTimestamp();
		// 60 frames of 0.1 seconds make 6 seconds, which is 0.6 days at 10 seconds per day.
		for (int i = 0; i < 60; i++) engine.advance(0.1f, null);
		assertEquals(0.6f, engine.getClock().getElapsedDaysSince(start), 0.001f);
		assertEquals(60, saved.runs);
		assertEquals(60, transientScript.runs);
		assertEquals(1, once.runs);
		// Once a script reports done after its run, the engine drops it from its script list.
		assertFalse(engine.getScripts().contains(once));
		// the current location runs each frame, the others once in 60 frames with 60 times the time
		assertEquals(60, inCurrent.runs);
		assertEquals(1, inOther.runs);
		assertEquals(6f, inOther.total, 0.001f);
		// Hyperspace is updated on the same schedule as the other non-current locations.
		assertEquals(1, inHyper.runs);
		assertEquals(1, engine.getAllListeners().size());

		for (int i = 0; i < 41; i++) engine.advance(0.1f, null);
		assertEquals(0, engine.getAllListeners().size());

		// pings show only once the new game is set up; each hands its ping to the engine once
		assertNull(engine.addPing(engine.getPlayerFleet(), "noticed_player"));
		// While the new-game advance flag is set, addPing returns null. Clearing the flag makes
		// addPing return the ping script.
		engine.setInNewGameAdvance(false);
		EveryFrameScript ping = engine.addPing(engine.getPlayerFleet(), "noticed_player");
		engine.advance(0.1f, null);
		// A single frame is enough for the ping to finish and be removed.
		assertTrue(ping.isDone());
		assertFalse(engine.getScripts().contains(ping));

		// While the engine is paused only pausedToo runs and the clock stays put. saved stays at
		// 102 (60 + 41 + 1 frames), pausedToo reaches 103, and 102 frames of 0.1 s are still 1.02
		// days.
		engine.setPaused(true);
		engine.advance(0.1f, null);
		assertEquals(102, saved.runs);
		assertEquals(103, pausedToo.runs);
		assertEquals(1.02f, engine.getClock().getElapsedDaysSince(start), 0.001f);
	}

	@Test
	public void entitiesAreFoundByNameIdTagAndPlace() {
		CampaignEngine engine = CampaignEngine.getInstance();
		StarSystem near = system(engine, "Corvus", 1000, 0);
		StarSystem far = system(engine, "Askonia", 3000, 0);
		engine.setCurrentLocation(near);
		SectorEntityToken nearStation = station(near, "hegemony", 0, 0);
		station(far, "hegemony", 0, 0);
		// System names are matched without regard to case, so "corvus" finds Corvus.
		assertSame(near, engine.getStarSystem("corvus"));
		assertSame(nearStation, engine.getEntityById(nearStation.getId()));
		assertEquals(2, engine.getEntitiesWithTag("station").size());
		// The three locations are the two systems plus hyperspace.
		assertEquals(3, engine.getAllLocations().size());

		CampaignFleet fleet = fleet("pirates", 1);
		near.addEntity(fleet);
		fleet.setLocation(100, 100);
		engine.getPlayerFleet().setLocation(150, 100);
		// From 105,100 the pirate fleet is 5 units away. From 400,400 it is about 424 away, beyond
		// the two-argument form's range but inside an explicit range of 1000.
		assertSame(fleet, engine.findClosest(105, 100));
		assertNull(engine.findClosest(400, 400));
		assertSame(fleet, engine.findClosest(400, 400, 1000));

		// distances are measured from the target in hyperspace to each system, then to stations in
		// hyperspace itself; the nearest one within range wins
		SectorEntityToken origin = engine.getHyperspace().createToken(0, 0);
		CampaignEventTarget target = new CampaignEventTarget(origin);
		station(engine.getHyperspace(), "hegemony", 5000, 0);
		// Corvus lies 1000 from the origin, inside 2000, and the hyperspace station at 5000 does
		// not. So the station in Corvus is returned.
		assertSame(nearStation, engine.findNearestFactionOwnedAssetWithinRange(target, "hegemony", 2000));
		SectorEntityToken hyperStation = station(engine.getHyperspace(), "hegemony", 300, 0);
		// A hyperspace station 300 away beats Corvus at 1000. With a range of 200 neither
		// qualifies, and no pirate asset exists at any range.
		assertSame(hyperStation, engine.findNearestFactionOwnedAssetWithinRange(target, "hegemony", 2000));
		assertNull(engine.findNearestFactionOwnedAssetWithinRange(target, "hegemony", 200));
		assertNull(engine.findNearestFactionOwnedAssetWithinRange(target, "pirates", 10000));

		engine.removeStarSystem(far);
		// A removed system can no longer be found by name.
		assertNull(engine.getStarSystem("Askonia"));
	}

	@Test
	public void theFactoryMakesCampaignObjects() {
		CampaignEngine engine = CampaignEngine.getInstance();
		SectorEntityToken focus = engine.getHyperspace().createToken(0, 0);
		assertEquals("wolf_Strike", ((FleetMember) engine.createFleetMember(FleetMemberType.SHIP, "wolf_Strike")).getVariant().getHullVariantId());
		assertTrue(engine.createMarket("m", "M", 3) instanceof Market);
		// A condition market can be turned into a regular Market.
		assertTrue(engine.convertToRegularMarket(engine.createConditionMarket("c", "C", 3)) instanceof Market);
		assertTrue(engine.createConditionMarket("c", "C", 3) instanceof PlanetConditionMarket);
		assertEquals(100f, ((CircularOrbit) engine.createCircularOrbit(focus, 0, 100, 10)).getRadius(), 0f);
		// Only the size of the spin, 5, is checked, not its direction.
		assertEquals(5f, Math.abs(((CircularOrbitWithSpin) engine.createCircularOrbitWithSpin(focus, 0, 100, 10, 5)).getSpinVel()), 0f);
		CampaignFleet fleet = (CampaignFleet) engine.createEmptyFleet("pirates", "Raiders", true);
		assertEquals("Raiders", fleet.getName());
		assertSame(engine.getFaction("pirates"), fleet.getFaction());
		assertTrue(fleet.getAI() != null && fleet.isAIMode());
		assertTrue(engine.createMemory() instanceof Memory);

		// a gravity well's reach defaults to 0.3 times the anchor's radius, within 40 to 150
		JumpPoint anchor = new JumpPoint(null, "anchor");
		// Worked values: 0.3 × 100 = 30 is raised to 40, 0.3 × 300 = 90 is kept, and 0.3 × 1000 =
		// 300 is capped at 150.
		float[][] radiusAndReach = {{100, 40}, {300, 90}, {1000, 150}};
		for (float[] rr : radiusAndReach) {
			anchor.setRadius(rr[0]);
			assertEquals(rr[1], engine.createNascentGravityWell(anchor, 0).getRadius(), 0.001f);
		}
	}

	@Test
	public void aJumpTakesTheFleetToItsDestinationAndIsReported() {
		CampaignEngine engine = CampaignEngine.getInstance();
		StarSystem system = system(engine, "Corvus", 1000, 0);
		engine.setCurrentLocation(system);
		CampaignFleet fleet = fleet("pirates", 2);
		system.addEntity(fleet);
		SectorEntityToken exit = engine.getHyperspace().createToken(2000, 0);
		engine.getHyperspace().addEntity(exit);
		JumpPointAPI.JumpDestination dest = new JumpPointAPI.JumpDestination(exit, "Hyperspace");
		// The fleet must arrive between 100 and 200 units from exit. The check below allows 99 to
		// 201.
		dest.setMinDistFromToken(100);
		dest.setMaxDistFromToken(200);
		List<String> reports = new ArrayList<String>();
		engine.addListener(listener(reports));

		engine.doHyperspaceTransition(fleet, null, dest);
		assertTrue(fleet.isInHyperspaceTransition());
		// The transition spans several frames, so up to 300 frames of 0.1 s are allowed before the
		// end is checked.
		for (int i = 0; i < 300 && fleet.isInHyperspaceTransition(); i++) engine.advance(0.1f, null);
		assertFalse(fleet.isInHyperspaceTransition());
		assertSame(engine.getHyperspace(), fleet.getContainingLocation());
		float dist = com.fs.starfarer.prototype.Utils.getDistance(exit.getLocation(), fleet.getLocation());
		assertTrue(dist >= 99 && dist <= 201);
		// The proxy listener recorded the jump report.
		assertTrue(reports.contains("reportFleetJumped"));
	}

	@Test
	public void theRulesFacadePicksRulesAndFillsInTokensLongestFirst() {
		CampaignEngine engine = CampaignEngine.getInstance();
		Map<String, MemoryAPI> memoryMap = new HashMap<String, MemoryAPI>();
		Memory local = new Memory();
		local.set("$tag:comm_relay", true);
		local.set("$credits", "$500");
		memoryMap.put("local", local);
		// With these memory values, relayGreeting is the best match for the OpenInteractionDialog
		// trigger and one of two rules that match.
		assertEquals("relayGreeting", ((Rule) engine.getRules().getBestMatching("", "OpenInteractionDialog", null, memoryMap)).getId());
		assertEquals(2, engine.getRules().getAllMatching("", "OpenInteractionDialog", null, memoryMap).size());

		engine.getRules().addTokenReplacementGenerator(new RuleTokenReplacementGeneratorPlugin() {
			public Map<String, String> getTokenReplacements(String ruleId, SectorEntityToken entity, Map<String, MemoryAPI> memoryMap) {
				Map<String, String> result = new HashMap<String, String>();
				result.put("$a", "A");
				result.put("$ab", "AB");
				result.put("$price", "$5");
				return result;
			}
		});
		// "$ab" is replaced before "$a", so it is not read as "$a" followed by "b". "$credits" has
		// no generated value and is filled from local memory as "$500".
		assertEquals("AB, A and $500", engine.getRules().performTokenReplacement("r", "$ab, $a and $credits", null, memoryMap));
		// a value is inserted as it is, dollar sign and all
		assertEquals("A for $5", engine.getRules().performTokenReplacement("r", "$a for $price", null, memoryMap));
	}
}
