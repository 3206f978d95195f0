/*
 * Runs a full battle to check how a carrier behaves: it launches its wings, a fighter turns toward
 * its formation slot, and an escort gets an order and a slot beside the carrier. createBattle
 * builds the engine from two lists of variant ids, one per side. destroyInstance in finally drops
 * the engine singleton even when an assertion fails.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.FleetOrder;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

/**
 * A battle with a carrier: it launches its wings, which fly in formation, and is escorted.
 */
public class CombatBattleTest {

	@Test
	@SuppressWarnings("unchecked")
	public void carrierLaunchesItsWingsInFormationAndIsEscorted() throws Exception {
		ResourceLoaderState.loadAll();
		try {
			CombatEngine engine = CombatEngine.createBattle(Arrays.asList("wolf_Strike", "condor_Support"), Arrays.asList("wolf_Strike"));
			// One frame is advanced before the ships are listed, and after it the wings already
			// count toward the nine ships.
			engine.advance(1f / 60f);
			List<Ship> ships = engine.getObjects().getList(Ship.class);
			// two wings of three talons
			assertEquals(9, ships.size());
			// The test takes indices 0 and 1 to be the wolf and condor of side 0 and index 3 to be
			// a fighter of the carrier's wing.
			FighterWing wing = ships.get(3).getWing();
			assertEquals(3, wing.getMembers().size());

			// a wingman north of its place in the V behind its leader turns right, south to it, not
			// left to the enemy in the north
			Ship leader = wing.getLeader();
			Ship wingman = wing.getMembers().get(1);
			// The leader is parked at 0, -2000 and the wingman 500 above its formation slot; both
			// face 0 with no velocity, and only the wingman is advanced, for ten frames.
			leader.getLocation().set(0f, -2000f);
			leader.getVelocity().set(0f, 0f);
			leader.setFacing(0f);
			Vector2f place = wing.getFormation().getLocationInFormation(leader, 1);
			wingman.getLocation().set(place.x, place.y + 500f);
			wingman.getVelocity().set(0f, 0f);
			wingman.setFacing(0f);
			for (int i = 0; i < 10; i++) {
				wingman.advance(1f / 60f);
			}
			// After ten frames, an angular velocity below -20 shows the right-hand turn.
			assertTrue(wingman.getAngularVelocity() < -20f);

			// Ten seconds of battle at 60 frames a second give the fleet manager time to issue
			// orders and assign escort slots.
			for (int i = 0; i < 600; i++) {
				engine.advance(1f / 60f);
			}
			CombatFleetManager manager = engine.getFleetManager(0);
			CombatFleetManager.DeployedFleetMember wolf = manager.getDeployedFleetMember(ships.get(0));
			CombatFleetManager.DeployedFleetMember condor = manager.getDeployedFleetMember(ships.get(1));
			FleetOrder order = manager.getTaskManager(false).getOrdersForFleetMember(wolf);
			assertEquals(CombatTaskType.LIGHT_ESCORT, order.getTask().getType());
			assertSame(condor, order.getTask().getTargetMember());
			boolean inSlot = false;
			SlotAllocator.Zone zone = manager.getSlotAllocator().getZone(condor.getShip());
			// The escort may sit on either side of the carrier's zone, so both slot lists are
			// searched for it.
			for (SlotAllocator.Slot slot : zone.positiveSlots) inSlot |= slot.occupant == wolf;
			for (SlotAllocator.Slot slot : zone.negativeSlots) inSlot |= slot.occupant == wolf;
			assertTrue(inSlot);
		} finally {
			CombatEngine.destroyInstance();
		}
	}
}
