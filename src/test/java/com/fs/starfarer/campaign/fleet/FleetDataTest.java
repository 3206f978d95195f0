/*
 * Checks FleetData's member slots, sort order, flagship rules and the values that a sync derives
 * from its members and cargo. Removing a member leaves a null slot that the next addition fills,
 * while removeFleetMemberAndCollapseSlot shifts the later members down. After setSyncNeeded, the
 * getters read values shared out from the cargo and members: crew spread over the ships, summed
 * capacities, fleet points, and a burn level and speed set by the slowest ship. The last test
 * builds a fleet through the engine instead, which crews each ship at its minimum.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.loading.ResourceLoaderState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class FleetDataTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	private static FleetMember ship(String variantId) {
		// Builds a ship of the given variant with 0 as its first argument, outside any fleet.
		return new FleetMember(0, variantId, FleetMemberType.SHIP);
	}

	@Test
	public void removedSlotsStayAsHolesThatTheNextMemberFills() {
		FleetData data = new FleetData("HSS", "hegemony");
		FleetMember a = ship("wolf_Strike");
		FleetMember b = ship("condor_Support");
		FleetMember c = ship("wolf_Strike");
		data.addFleetMember(a);
		data.addFleetMember(b);
		data.addFleetMember(c);
		// The fleet name given to the constructor becomes the prefix of the members' ship names.
		assertTrue(a.getShipName().startsWith("HSS "));
		assertSame(data, a.getFleetData());

		data.removeFleetMemberAtIndex(1);
		// Removing by index leaves a null hole: c stays at index 2 and only two members are
		// counted.
		assertNull(data.getFleetMemberAtIndex(1));
		assertEquals(2, data.getIndexOfFleetMember(c));
		assertEquals(2, data.getNumMembers());

		FleetMember d = ship("wolf_Strike");
		data.addFleetMember(d);
		// The new member fills the hole at index 1 instead of going to the end.
		assertEquals(1, data.getIndexOfFleetMember(d));

		data.removeFleetMemberAndCollapseSlot(a);
		// Collapsing a's slot shifts the later members down, so d moves from 1 to 0.
		assertEquals(0, data.getIndexOfFleetMember(d));
	}

	@Test
	public void sortPutsBiggerHullsFirstAndMothballedShipsLast() {
		FleetData data = new FleetData("HSS", "hegemony");
		FleetMember wolf = ship("wolf_Strike");
		FleetMember condor = ship("condor_Support");
		FleetMember mothballed = ship("condor_Support");
		mothballed.getRepairTracker().setMothballed(true);
		// The mothballed ship is added first but sorts last, and the bigger condor sorts before
		// the wolf.
		data.addFleetMember(mothballed);
		data.addFleetMember(wolf);
		data.addFleetMember(condor);
		data.sort();
		assertSame(condor, data.getMembers().get(0));
		assertSame(wolf, data.getMembers().get(1));
		assertSame(mothballed, data.getMembers().get(2));
	}

	@Test
	public void flagshipIsTheFirstShipAndCarriesTheCommander() {
		FleetData data = new FleetData("HSS", "hegemony");
		FleetMember wing = new FleetMember(0, "talon_wing", FleetMemberType.FIGHTER_WING);
		FleetMember wolf = ship("wolf_Strike");
		data.addFleetMember(wing);
		data.addFleetMember(wolf);
		// With a fighter wing and one ship, the fleet counts as having only its flagship as a
		// ship.
		assertTrue(data.isFlagshipOnlyShip());
		data.getMembers();
		data.ensureHasFlagship();
		assertTrue(wolf.isFlagship());
		assertFalse(wing.isFlagship());
		// The wing is passed over, and the wolf becomes flagship with the fleet commander as its
		// captain.
		assertSame(data.getCommander(), wolf.getCaptain());

		FleetMember condor = ship("condor_Support");
		data.addFleetMember(condor);
		assertFalse(data.isFlagshipOnlyShip());
		data.setFlagship(condor);
		assertTrue(condor.isFlagship());
		assertFalse(wolf.isFlagship());
		assertSame(data.getCommander(), condor.getCaptain());
		// setFlagship moves both the flag and the commander, so the wolf no longer carries the
		// commander.
		assertNotSame(data.getCommander(), wolf.getCaptain());
	}

	@Test
	public void syncSharesCrewByMinimumCrewAndSumsCapacitiesAndBurn() {
		FleetData data = new FleetData("HSS", "hegemony");
		FleetMember wolf = ship("wolf_Strike");
		FleetMember condor = ship("condor_Support");
		data.addFleetMember(wolf);
		data.addFleetMember(condor);
		data.getCargo().addCrew(25);
		// No sync is called directly; the assertions read the synced values only after the fleet
		// has been flagged.
		data.setSyncNeeded();

		// 25 crew for 10 + 40 needed: each gets half its minimum
		assertEquals(50f, data.getMinCrew(), 0f);
		// 25 of the 50 needed is half, so the wolf gets 10 × 0.5 = 5 and the condor 40 × 0.5 = 20.
		assertEquals(5f, wolf.getCrewComposition().getCrew(), 0f);
		assertEquals(20f, condor.getCrewComposition().getCrew(), 0f);
		// 130 is the wolf's 30 plus the condor's 100 of cargo space, and 90 is the wolf's 30 plus
		// the condor's 60 of fuel.
		assertEquals(130f, data.getCargo().getMaxCapacity(), 0f);
		assertEquals(90f, data.getCargo().getMaxFuel(), 0f);
		assertEquals(105f, data.getCargo().getMaxPersonnel(), 0f);
		assertEquals(3f, data.getFuelPerLightYear(), 0f);
		// 14 fleet points are the wolf's 6 plus the condor's 8.
		assertEquals(14f, data.getFleetPointsUsed(), 0f);
		// the slowest ship sets the burn level: 8, at 20 per level over a base of 30
		assertEquals(8f, data.getBurnLevel(), 0f);
		// 30 + 8 × 20 = 190.
		assertEquals(190f, data.getTravelSpeed(), 0f);
	}

	@Test
	public void anAIFleetOfTheSectorCrewsEveryShipAtItsMinimum() {
		CampaignEngine sector = CampaignEngine.getInstance();
		CampaignFleet patrol = (CampaignFleet) sector.createEmptyFleet("hegemony", "Patrol", true);
		FleetMember wolf = (FleetMember) sector.createFleetMember(FleetMemberType.SHIP, "wolf_Strike");
		FleetMember condor = (FleetMember) sector.createFleetMember(FleetMemberType.SHIP, "condor_Support");
		patrol.getFleetData().addFleetMember(wolf);
		patrol.getFleetData().addFleetMember(condor);
		assertEquals(2, patrol.getFleetData().getNumMembers());
		// Each ship is crewed at exactly its minimum, 10 and 40, none is left in cargo, and a
		// fully crewed condor reads 0.7 CR.
		assertEquals(10f, wolf.getCrewComposition().getCrew(), 0f);
		assertEquals(40f, condor.getCrewComposition().getCrew(), 0f);
		assertEquals(0.7f, condor.getCR(), 1e-4f);
		assertEquals(0, patrol.getCargo().getCrew());
	}
}
