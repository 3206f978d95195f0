/*
 * Checks how a Battle forms, grows and ends among campaign fleets in one star system. Every test
 * starts from loaded resources and the engine singleton, with independents set hostile to both
 * pirates and hegemony, and reset discards the singleton afterwards so relation changes and fleets
 * do not carry into the next test. Fleets either meet through an interaction target and system
 * steps, or a Battle is built directly and driven through pickSide, join, doAutoresolveRound and
 * finish. The tests then read the fleets' battle link, member counts, assignments and memory
 * flags.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.fs.starfarer.campaign.LocationTestSupport.farFromThePlayer;
import static com.fs.starfarer.campaign.LocationTestSupport.step;
import static com.fs.starfarer.campaign.LocationTestSupport.wolves;

import com.fs.starfarer.api.campaign.BattleAPI.BattleSide;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.battle.Autoresolver;
import com.fs.starfarer.loading.ResourceLoaderState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {

	private StarSystem system;

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@Before
	public void setUp() {
		CampaignEngine engine = CampaignEngine.getInstance();
		system = farFromThePlayer(engine);
		// A relation of -1 makes independents hostile to both other factions, so the independent
		// fleet in the join test can pick neither side.
		engine.getFactionManager().getRelation("independent", "pirates").setValue(-1f);
		engine.getFactionManager().getRelation("independent", "hegemony").setValue(-1f);
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void hostileFleetsThatMeetFightUntilTheWeakerSideIsBeaten() {
		CampaignFleet strong = wolves(system, "hegemony", 4, 0, 0);
		CampaignFleet weak = wolves(system, "pirates", 1, 10, 0);
		strong.setInteractionTarget(weak);
		// One step lets the fleet reach its target; after that, both fleets must point at the same
		// Battle object.
		step(system);
		Battle battle = (Battle) strong.getBattle();
		assertNotNull(battle);
		assertSame(battle, weak.getBattle());

		// The 3000-step cap makes a battle that never ends fail the assertion below instead of
		// hanging the test.
		for (int i = 0; i < 3000 && !battle.isDone(); i++) step(system);
		assertTrue(battle.isDone());
		assertNull(strong.getBattle());
		assertNull(weak.getBattle());
		// The winner keeps all four members, while the loser's count is left unchecked here.
		assertEquals(4, strong.getFleetData().getNumMembers());
		assertTrue(strong.getAI().isCurrentAssignment(FleetAssignment.STANDING_DOWN));
		assertFalse(strong.canBeEngaged());
	}

	@Test
	public void newcomersJoinTheSideTheyAreNotHostileTo() {
		CampaignFleet hegemony = wolves(system, "hegemony", 1, 0, 0);
		CampaignFleet pirate = wolves(system, "pirates", 1, 10, 0);
		// A directly built Battle puts the first fleet on side ONE and the second on side TWO,
		// which the pickSide results below rely on.
		Battle battle = new Battle(hegemony, pirate);

		CampaignFleet ally = wolves(system, "hegemony", 1, 0, 20);
		CampaignFleet raider = wolves(system, "pirates", 1, 10, 20);
		CampaignFleet rogue = wolves(system, "independent", 1, 20, 20);
		assertEquals(BattleSide.ONE, battle.pickSide(ally));
		assertEquals(BattleSide.TWO, battle.pickSide(raider));
		// The independent fleet is hostile to both sides, so it gets NO_JOIN and canJoin refuses
		// it.
		assertEquals(BattleSide.NO_JOIN, battle.pickSide(rogue));
		assertFalse(battle.canJoin(rogue));

		assertTrue(battle.join(raider));
		// A second join of the same fleet still returns true but adds no duplicate: side two holds
		// the pirate and the raider, so its size is 2.
		assertTrue(battle.join(raider));
		assertEquals(2, battle.getSideTwo().size());
		assertSame(battle, raider.getBattle());
	}

	@Test
	public void autoresolveRoundsDestroyShipsUntilOneSideDisengages() {
		CampaignFleet strong = wolves(system, "hegemony", 4, 0, 0);
		CampaignFleet weak = wolves(system, "pirates", 3, 10, 0);
		Battle battle = new Battle(strong, weak);

		// Strength is read before a single round so that the drop proves one round alone does
		// damage.
		float before = Autoresolver.getStrength(weak);
		battle.doAutoresolveRound();
		assertTrue(Autoresolver.getStrength(weak) < before);

		// Up to 50 more rounds are allowed. Only the winner is set to stand down, and the loser
		// has lost at least one of its three ships.
		for (int i = 0; i < 50 && !battle.isDone(); i++) battle.doAutoresolveRound();
		assertTrue(battle.isDone());
		assertTrue(weak.getFleetData().getNumMembers() < 3);
		assertTrue(strong.getAI().isCurrentAssignment(FleetAssignment.STANDING_DOWN));
		assertFalse(weak.getAI().isCurrentAssignment(FleetAssignment.STANDING_DOWN));
	}

	@Test
	public void onlyAWinOfThePlayerFleetAloneMarksTheLosersAsDefeatedByThePlayer() {
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		// The player must be hostile to pirates for the player fleet and the pirate fleet to face
		// each other.
		CampaignEngine.getInstance().getFactionManager().getRelation("player", "pirates").setValue(-1f);
		CampaignFleet alone = wolves(system, "pirates", 1, -50000, -50000);
		// The player fleet alone on side ONE wins, so the loser's memory gets the
		// recently-defeated-by-player flag.
		new Battle(player, alone).finish(BattleSide.ONE);
		assertTrue(alone.getMemoryWithoutUpdate().getBoolean("$cfai_recentlyDefeatedByPlayer"));

		CampaignFleet helped = wolves(system, "pirates", 1, -50000, -50000);
		Battle battle = new Battle(player, helped);
		// A second fleet of the player faction joins side ONE, so the win is no longer the player
		// fleet's alone and the flag stays false.
		assertTrue(battle.join(wolves(system, "player", 1, -50000, -50000)));
		battle.finish(BattleSide.ONE);
		assertFalse(helped.getMemoryWithoutUpdate().getBoolean("$cfai_recentlyDefeatedByPlayer"));
	}

	@Test
	public void fleetsInABattleKeepApartAndFaceTheEnemy() {
		CampaignFleet one = wolves(system, "hegemony", 1, 0, 0);
		CampaignFleet two = wolves(system, "pirates", 1, 5, 0);
		Battle battle = new Battle(one, two);
		// The test reads index 0 of the returned array as movement along x and index 2 as the
		// facing in degrees.
		float[] data = Battle.getMovementData(one, battle);
		// overlapping: pushed away from the enemy, to the left, and facing it to the right
		assertTrue(data[0] < 0);
		assertEquals(0f, data[2], 0.01f);

		// Once the enemy is far to the right, the push reverses and the fleet moves toward it.
		two.setLocation(1000, 0);
		data = Battle.getMovementData(one, battle);
		assertTrue(data[0] > 0);
	}
}
