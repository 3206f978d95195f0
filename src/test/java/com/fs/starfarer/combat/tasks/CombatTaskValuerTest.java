/*
 * Builds a battle from variant id lists, advances it one frame, then asks the valuer for task
 * scores of side 0's deployed members and checks which task types each gets and at what weight. A
 * fighter from the carrier's first launched wing is then wrapped as a deployed member of its own,
 * and ships are cut from its wing to move it from assembled to depleted. Resources are loaded
 * before the battle is built, and the engine instance is destroyed in a finally block even when an
 * assertion fails.
 */
package com.fs.starfarer.combat.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager.DeployedFleetMember;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.assign.TaskScores;
import com.fs.starfarer.combat.tasks.worth.CombatTaskValuer;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 001's task valuer on the members of a battle: which tasks a member may take, and their weight,
 * combat value times task fitness.
 */
public class CombatTaskValuerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void membersAreValuedForTheTasksTheirHullsFit() throws Exception {
		ResourceLoaderState.loadAll();
		try {
			CombatEngine engine = CombatEngine.createBattle(Arrays.asList("wolf_Strike", "condor_Support"), Arrays.asList("wolf_Strike"));
			// One 1/60 second frame runs before the deployed list is read and before the launched
			// fighter is searched for, and both later steps rely on it.
			engine.advance(1f / 60f);
			List<DeployedFleetMember> deployed = engine.getFleetManager(0).getDeployed();
			List<CombatTaskType> types = Arrays.asList(CombatTaskType.ENGAGE, CombatTaskType.LIGHT_ESCORT,
					CombatTaskType.CARRIER_GROUP, CombatTaskType.STRIKE, CombatTaskType.RECON);

			// The test expects index 0 to be the wolf and index 1 the condor, the order of the
			// first variant list given to createBattle.
			TaskScores wolf = CombatTaskValuer.evaluateTasks(deployed.get(0), types);
			assertTrue(wolf.getStrength() > 0);
			assertTrue(wolf.get(CombatTaskType.LIGHT_ESCORT) != null);
			// a frigate at 150 is fast enough to scout; it is no carrier
			assertEquals(wolf.getStrength(), wolf.get(CombatTaskType.RECON).getWeight(), 0.001f);
			// A null entry means the task type is not open to that member, so the frigate is
			// valued for neither carrier nor strike work.
			assertNull(wolf.get(CombatTaskType.CARRIER_GROUP));
			assertNull(wolf.get(CombatTaskType.STRIKE));

			TaskScores condor = CombatTaskValuer.evaluateTasks(deployed.get(1), types);
			// The condor's carrier weight equals its full strength, and it is refused the light
			// escort and recon tasks the frigate was given.
			assertEquals(condor.getStrength(), condor.get(CombatTaskType.CARRIER_GROUP).getWeight(), 0.001f);
			assertNull(condor.get(CombatTaskType.LIGHT_ESCORT));
			assertNull(condor.get(CombatTaskType.RECON));

			// the condor's first wing, launched: whole, then down to one of three
			Ship talon = null;
			for (Ship ship : (List<Ship>) engine.getObjects().getList(Ship.class)) {
				// The talon == null check keeps the first ship that has a wing rather than the
				// last one found.
				if (ship.getWing() != null && talon == null) talon = ship;
			}
			DeployedFleetMember wing = new DeployedFleetMember(new FleetMember(0, "talon_wing", FleetMemberType.FIGHTER_WING), talon);
			assertTrue(CombatTaskValuer.isWingAssembled(wing));
			assertFalse(CombatTaskValuer.isWingDepleted(wing));
			// Clearing indices 1 and 2 leaves one of the wing's three ships, after which the
			// valuer reports it depleted and no longer assembled.
			talon.getWing().getMembers().subList(1, 3).clear();
			assertTrue(CombatTaskValuer.isWingDepleted(wing));
			assertFalse(CombatTaskValuer.isWingAssembled(wing));
		} finally {
			CombatEngine.destroyInstance();
		}
	}
}
