/*
 * Advances a player fleet day by day and checks the supplies it pays, the CR its ship recovers and
 * the cargo lost from an overfull hold. The fleet must be set as the player fleet before it
 * advances, and a whole day of time must pass before anything is paid.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignClock;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.loading.ResourceLoaderState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class LogisticsModuleTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/**
	 * Each whole day the player's fleet pays its upkeep and its ships' CR recovery, and an
	 * overfull hold has its accident.
	 */
	@Test
	public void eachDayThePlayerFleetPaysItsUpkeepAndRecoveryAndHasItsAccidents() {
		CampaignEngine engine = CampaignEngine.getInstance();
		CampaignFleet fleet = (CampaignFleet) engine.createEmptyFleet("player", "Player Fleet", false);
		FleetMember wolf = (FleetMember) engine.createFleetMember(FleetMemberType.SHIP, "wolf_Strike");
		fleet.getFleetData().addFleetMember(wolf);
		fleet.getCargo().addCrew(25);
		fleet.getCargo().addSupplies(10);
		// The upkeep checked here applies once this fleet is set as the engine's player fleet.
		engine.setPlayerFleet(fleet);
		float cr = wolf.getRepairTracker().getCR();
		// The expected cost for one day is captured before any time passes, while CR is still
		// below maximum.
		float paid = fleet.getTotalSupplyCostPerDay() + LogisticsModule.getRecoverySupplyUsePerDay(wolf);
		assertTrue(cr < wolf.getRepairTracker().getMaxCR());

		fleet.advance(CampaignClock.SECONDS_PER_GAME_DAY * 0.6f);
		// 0.6 of a day has not completed a day, so no supplies are paid yet.
		assertEquals(10f, fleet.getCargo().getSupplies(), 0f);
		fleet.advance(CampaignClock.SECONDS_PER_GAME_DAY * 0.6f);
		// 1.2 days in total crosses one whole day, so exactly one day's cost is paid.
		assertEquals(10f - paid, fleet.getCargo().getSupplies(), 0.0001f);
		assertTrue(wolf.getRepairTracker().getCR() > cr);

		// a hold 40% over: a minor accident loses a quarter of the excess, or 10 when that is more
		float excess = fleet.getCargo().getMaxCapacity() * 0.4f;
		// Filling what space is left and then adding the excess puts the hold 40% over its
		// capacity.
		fleet.getCargo().addCommodity("food", fleet.getCargo().getSpaceLeft() + excess);
		float used = fleet.getCargo().getSpaceUsed();
		fleet.advance(CampaignClock.SECONDS_PER_GAME_DAY);
		// The assertion requires a loss of at least the smaller of the excess and 10.
		assertTrue(fleet.getCargo().getSpaceUsed() <= used - Math.min(excess, 10));
	}
}
