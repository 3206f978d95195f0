/*
 * Runs AI fleets of wolves in a far-off system in steps of a tenth of a second and checks
 * assignment queues, jump point choice, the jump to hyperspace, encounter and pursuit choices, and
 * engage rules. Each test gets its system from farFromThePlayer, which puts the star and the
 * player fleet far from the origin and makes hegemony hostile to pirates. The engine singleton is
 * reset after each test. run calls step, which advances the system paused and then unpaused, so
 * every timing is counted in 0.1 s steps, with ten seconds to a day.
 */
package com.fs.starfarer.campaign.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.fs.starfarer.campaign.LocationTestSupport.farFromThePlayer;
import static com.fs.starfarer.campaign.LocationTestSupport.step;
import static com.fs.starfarer.campaign.LocationTestSupport.wolves;

import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.EncounterOption;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.PursuitOption;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CircularFleetOrbit;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.battle.AutoresolveContext;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.loading.ResourceLoaderState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class FleetAITest {

	private StarSystem system;

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@Before
	public void setUp() {
		// The star at (0, -20000) and the player at (-50000, -50000) stay far from fleets placed
		// near the origin.
		system = farFromThePlayer(CampaignEngine.getInstance());
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	private void run(float seconds) {
		// Adding 0.1f over and over builds up float error, so a run can take one step more or
		// fewer than seconds / 0.1.
		for (float t = 0; t < seconds; t += 0.1f) {
			step(system);
		}
	}

	@Test
	public void anAIFleetTravelsToItsTargetAndThenOrbitsIt() {
		CampaignFleet fleet = wolves(system, "hegemony", 1, 0, 0);
		SectorEntityToken target = system.createToken(1500, 0);
		// A one-element array lets the anonymous Script set a flag that the test reads afterwards.
		final boolean[] arrived = {false};
		// The travel assignment runs first and the orbit assignment waits behind it; 100 is the
		// time allowed, in days.
		fleet.getAI().addAssignment(FleetAssignment.GO_TO_LOCATION, target, 100f, new Script() {
			public void run() {
				arrived[0] = true;
			}
		});
		fleet.getAI().addAssignment(FleetAssignment.ORBIT_PASSIVE, target, 100f, null);

		// 15 s is 1.5 days, time enough to cover 1500 and start orbiting.
		run(15f);
		assertTrue(arrived[0]);
		assertTrue(fleet.getAI().isCurrentAssignment(FleetAssignment.ORBIT_PASSIVE));
		assertTrue(fleet.getOrbit() instanceof CircularFleetOrbit);
		assertSame(target, fleet.getOrbitFocus());
	}

	@Test
	public void assignmentsQueueExpireAndRunTheirCompletion() {
		CampaignFleet fleet = wolves(system, "hegemony", 1, 0, 0);
		ModularFleetAI ai = (ModularFleetAI) fleet.getAI();
		final int[] done = {0};
		ai.addAssignment(FleetAssignment.HOLD, null, 0.5f, new Script() {
			public void run() {
				done[0]++;
			}
		});
		ai.addAssignment(FleetAssignment.PATROL_SYSTEM, null, 100f, null);
		// Put at the front, STANDING_DOWN (0.2 days) runs before HOLD (0.5 days), and both finish
		// within the one day of run(10f).
		ai.addAssignmentAtStart(FleetAssignment.STANDING_DOWN, null, 0.2f, null);
		assertTrue(ai.isCurrentAssignment(FleetAssignment.STANDING_DOWN));
		assertSame(ai.getCurrentAssignment(), ai.getAssignmentModule().getCurrentAssignment());

		// a day is ten seconds: both short ones run out, and only HOLD had a completion script
		run(10f);
		assertTrue(ai.isCurrentAssignment(FleetAssignment.PATROL_SYSTEM));
		assertEquals(1, done[0]);

		CampaignFleetAI.FleetAssignmentData carried = new CampaignFleetAI.FleetAssignmentData(
				FleetAssignment.GO_TO_LOCATION, null, 10f, null, true, null, null);
		// With 10 days given, 4 days leave it unexpired; expire then keeps the 10 - 4 = 6 unused
		// days in timeToAdd.
		carried.advanceDays(4f);
		assertFalse(carried.isExpired());
		carried.expire();
		assertTrue(carried.isExpired());
		assertEquals(6f, carried.timeToAdd, 0.001f);

		// PATROL_SYSTEM is first now, so nothing is removed.
		ai.removeFirstAssignmentIfItIs(FleetAssignment.HOLD);
		assertTrue(ai.isCurrentAssignment(FleetAssignment.PATROL_SYSTEM));
		ai.clearAssignments();
		assertNull(ai.getCurrentAssignment());
	}

	private JumpPoint jumpPoint(String id, float x, float y) {
		JumpPoint jp = new JumpPoint(id, id);
		// Each jump point leads to a hyperspace token at its own coordinates.
		SectorEntityToken exit = CampaignEngine.getInstance().getHyperspace().createToken(x, y);
		jp.addDestination(new JumpPointAPI.JumpDestination(exit, id));
		system.addEntity(jp);
		jp.setLocation(x, y);
		return jp;
	}

	@Test
	public void theSafestJumpPointWinsAndTiesGoToTheNearest() {
		CampaignFleet fleet = wolves(system, "hegemony", 1, 0, 0);
		JumpPoint near = jumpPoint("near", 1000, 0);
		JumpPoint far = jumpPoint("far", -3000, 0);
		// Both lookups, in CampaignFleetAI and in StrategicModule, pick the same point.
		assertSame(near, CampaignFleetAI.findNearestSafeJumpPoint(fleet, null).point);
		assertSame(near, StrategicModule.findNearestSafeJumpPoint(fleet, null).jumpPoint);

		// a hostile fleet at least two thirds as strong makes the near one unsafe
		wolves(system, "pirates", 1, 1200, 0);
		// The pirate sits 200 from the near point at equal strength, one wolf each, so the far
		// point at 3000 is chosen.
		assertSame(far, CampaignFleetAI.findNearestSafeJumpPoint(fleet, null).point);
		assertSame(far, StrategicModule.findNearestSafeJumpPoint(fleet, null).jumpPoint);
	}

	@Test
	public void aFleetHeadingToHyperspaceJumpsAtTheJumpPoint() {
		CampaignFleet fleet = wolves(system, "hegemony", 1, 0, 0);
		// The destination is in hyperspace, so the fleet must leave through the exit 800 away; 6 s
		// is 0.6 days.
		jumpPoint("exit", 800, 0);
		SectorEntityToken dest = CampaignEngine.getInstance().getHyperspace().createToken(5000, 5000);
		fleet.getAI().addAssignment(FleetAssignment.GO_TO_LOCATION, dest, 100f, null);
		run(6f);
		assertTrue(fleet.isInHyperspaceTransition());
	}

	@Test
	public void encounterAndPursuitDecisionsFollowStrength() {
		CampaignFleet one = wolves(system, "hegemony", 1, 0, 0);
		CampaignFleet three = wolves(system, "hegemony", 3, 0, 0);
		CampaignFleet pirate = wolves(system, "pirates", 1, 0, 0);
		CampaignFleet pirates = wolves(system, "pirates", 3, 0, 0);
		// All these fleets share (0, 0); at 3 to 1 the fleet engages, at 1 to 1 it holds, and at 1
		// to 3 it disengages.
		assertEquals(EncounterOption.ENGAGE, three.getAI().pickEncounterOption(null, pirate));
		assertEquals(EncounterOption.HOLD, one.getAI().pickEncounterOption(null, pirate));
		assertEquals(EncounterOption.DISENGAGE, one.getAI().pickEncounterOption(null, pirates));

		assertTrue(one.getAI().isHostileTo(pirate));
		CampaignFleet friend = wolves(system, "hegemony", 1, 0, 0);
		assertFalse(one.getAI().isHostileTo(friend));

		ModularFleetAI ai = (ModularFleetAI) three.getAI();
		AutoresolveContext context = new AutoresolveContext();
		// The stronger fleet pursues the weaker one, the weaker one harries the stronger, and a
		// fleet lets a friendly one go.
		assertEquals(PursuitOption.PURSUE, ai.pickPursuitOption(context, pirate));
		assertEquals(PursuitOption.HARRY, ((ModularFleetAI) one.getAI()).pickPursuitOption(context, pirates));
		assertEquals(PursuitOption.LET_THEM_GO, ((ModularFleetAI) one.getAI()).pickPursuitOption(context, friend));
		// A fleet with no ships has none ready, so it lets even a weaker hostile go.
		CampaignFleet empty = wolves(system, "hegemony", 0, 0, 0);
		assertEquals(FleetEncounterContextPlugin.PursueAvailability.NO_READY_SHIPS, context.getPursuitAvailability(empty, pirate));
		assertEquals(PursuitOption.LET_THEM_GO, ((ModularFleetAI) empty.getAI()).pickPursuitOption(context, pirate));
	}

	@Test
	public void aPatrolChasesAWeakerHostileThatRunsAway() {
		CampaignFleet patrol = wolves(system, "hegemony", 3, 0, 0);
		CampaignFleet pirate = wolves(system, "pirates", 1, 500, 0);
		patrol.getAI().addAssignment(FleetAssignment.PATROL_SYSTEM, system.createToken(0, 0), 100f, null);
		ModularFleetAI patrolAI = (ModularFleetAI) patrol.getAI();
		ModularFleetAI pirateAI = (ModularFleetAI) pirate.getAI();
		// both look around on the first frame, not after a random 0.1 to 0.3 days that could let
		// the patrol reach the pirate before it notices; the pirate starts inside its flee range
		patrolAI.getPursuitAndEvasionModule().getTracker().forceIntervalElapsed();
		pirateAI.getPursuitAndEvasionModule().getTracker().forceIntervalElapsed();

		// 9 s is 90 steps, enough for the patrol to pick the pirate as its target and for the
		// pirate to start fleeing.
		run(9f);
		assertSame(pirate, patrolAI.getTacticalModule().getTarget());
		assertSame(pirate, patrol.getInteractionTarget());
		assertTrue(pirateAI.getTacticalModule().isFleeing());
		// the fleeing pirate is moving away from the patrol
		Vector2f away = Vector2f.sub(pirate.getLocation(), patrol.getLocation(), new Vector2f());
		// A positive dot product means part of the pirate's velocity points away from the patrol.
		assertTrue(Vector2f.dot(away, pirate.getVelocity()) > 0);
	}

	@Test
	public void engageRulesFollowTheAssignment() {
		CampaignFleet fleet = wolves(system, "hegemony", 3, 0, 0);
		CampaignFleet pirate = wolves(system, "pirates", 1, 100, 0);
		CampaignFleet far = wolves(system, "pirates", 1, 3000, 0);
		ModularFleetAI ai = (ModularFleetAI) fleet.getAI();
		StrategicModule strategic = ai.getStrategicModule();

		ai.addAssignment(FleetAssignment.HOLD, null, 100f, null);
		// While holding, the fleet engages nothing, not even a pirate 100 away.
		assertFalse(strategic.isAllowedToEngage(pirate));
		ai.clearAssignments();

		ai.addAssignment(FleetAssignment.DELIVER_SUPPLIES, system.createToken(0, 0), 100f, null);
		// A supply run engages only at very close range: the pirate at 100 is refused, and at 10
		// it is allowed.
		assertFalse(strategic.isAllowedToEngage(pirate));
		pirate.setLocation(10, 0);
		assertTrue(strategic.isAllowedToEngage(pirate));
		ai.clearAssignments();

		ai.addAssignment(FleetAssignment.INTERCEPT, far, 100f, null);
		// An intercept allows only its own target, even one 3000 away, and not the nearer pirate.
		assertTrue(strategic.isAllowedToEngage(far));
		assertFalse(strategic.isAllowedToEngage(pirate));
		// only its own target can't be evaded
		assertFalse(strategic.isAllowedToEvade(far));
		assertTrue(strategic.isAllowedToEvade(pirate));
		ai.clearAssignments();

		ai.addAssignment(FleetAssignment.PATROL_SYSTEM, system.createToken(0, 0), 100f, null);
		assertTrue(strategic.isAllowedToEngage(pirate));
		// A pirate listed in do-not-attack is refused even while the fleet is patrolling.
		strategic.getDoNotAttack().set(pirate, 10f);
		assertFalse(strategic.isAllowedToEngage(pirate));
		// This memory flag stops the fleet from engaging even the far pirate.
		fleet.getMemoryWithoutUpdate().set("$cfai_ignoreOtherFleets", true);
		assertFalse(strategic.isAllowedToEngage(far));
	}
}
