/*
 * Checks what FleetMember derives from its hull, loadout, crew and damage: capacities, CR, supply
 * costs, values and the combat ship it builds. The crewed helper fits a member with crew and
 * refreshes its stats, so CR reflects that crew; a member built without it has no crew and 0 CR.
 * Damage is applied through AutoresolveData and the member's status, and instantiateForCombat then
 * carries CR, hull and facing onto the Ship.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.battle.AutoresolveData;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.rpg.Person;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class FleetMemberTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	static FleetMember crewed(String variantId, float crew) {
		FleetMember member = new FleetMember(0, variantId, FleetMemberType.SHIP);
		CrewComposition c = new CrewComposition();
		c.setCrew(crew);
		member.setCrewComposition(c);
		// updateStats must follow the crew change, or CR would still be computed from the empty
		// crew.
		member.updateStats();
		return member;
	}

	@Test
	public void capacitiesComeFromTheHullAndMaxCRFromModsAndCrew() {
		FleetMember wolf = new FleetMember(0, "wolf_Strike", FleetMemberType.SHIP);
		assertEquals(30f, wolf.getCargoCapacity(), 0f);
		assertEquals(30f, wolf.getFuelCapacity(), 0f);
		assertEquals(10f, wolf.getMinCrew(), 0f);
		assertEquals(25f, wolf.getMaxCrew(), 0f);
		assertEquals(6, wolf.getFleetPointCost());
		// no crew aboard: no CR, so it cannot deploy
		assertEquals(0f, wolf.getCR(), 1e-4f);
		assertFalse(wolf.canBeDeployedForCombat());

		wolf = crewed("wolf_Strike", 10f);
		// 0.7 for the crew's level and 0.1 from the drills of its reinforced frame
		assertEquals(0.8f, wolf.getRepairTracker().getMaxCR(), 1e-4f);
		// CR starts at 0.7, below the 0.8 maximum.
		assertEquals(0.7f, wolf.getCR(), 1e-4f);
		assertTrue(wolf.canBeDeployedForCombat());

		wolf.getCrewComposition().setCrew(5f);
		wolf.updateStats();
		// With half its minimum crew, 5 of 10, the wolf drops to 0.4 CR.
		assertEquals(0.4f, wolf.getCR(), 1e-4f);
	}

	@Test
	public void suppliesAndValuesFollowHullLoadoutAndDamage() {
		FleetMember wolf = crewed("wolf_Strike", 10f);
		assertEquals(0.1f, wolf.getDeployCost(), 1e-4f);
		assertEquals(5f, wolf.getDeploymentCostSupplies(), 0f);
		// Deploying costs 0.1 CR, or 10 percent, and 10 × 0.5 supplies per percent gives the 5
		// supplies.
		assertEquals(0.5f, wolf.getSuppliesPerPercentCR(), 1e-4f);
		// the hull's 20000 and its weapons: two point defence lasers, an autocannon, a harpoon rack
		assertEquals(23700f, wolf.getBaseValue(), 0f);
		// CR is worth its supplies: 0.5 per percent for 70 percent at 100 each
		assertEquals(27200f, wolf.getBaseBuyValue(), 0.5f);
		// Half of 23700 is 11850, and adding the 3500 of CR gives 15350.
		assertEquals(15350f, wolf.getBaseSellValue(), 0.5f);

		AutoresolveData data = new AutoresolveData();
		data.setMember(wolf);
		data.getDamage().set(0.5f);
		wolf.getStatus().updateFromAutoresolveData(data);
		assertTrue(wolf.needsRepairs());
		// Half damage marks the ship for repairs and lowers its sell value by 5000.
		assertEquals(10350f, wolf.getBaseSellValue(), 0.5f);
	}

	@Test
	public void combatShipFacesItsSideWithCRAndHullApplied() {
		FleetData fleet = new FleetData("HSS", "hegemony");
		FleetMember wolf = crewed("wolf_Strike", 10f);
		fleet.addFleetMember(wolf);
		AutoresolveData data = new AutoresolveData();
		data.getDamage().set(0.25f);
		wolf.getStatus().updateFromAutoresolveData(data);

		Ship ship = wolf.instantiateForCombat(null, 0, null);
		// Side 0 faces 90 degrees and side 1 faces 270.
		assertEquals(0, ship.getOwner());
		assertEquals(90f, ship.getFacing(), 0f);
		assertEquals(wolf.getCR(), ship.getCurrentCR(), 1e-4f);
		// A quarter of damage leaves 75% of maximum hitpoints on the combat ship.
		assertEquals(ship.getMaxHitpoints() * 0.75f, ship.getHitpoints(), 0.01f);

		wolf.setOwner(1);
		assertEquals(270f, wolf.instantiateForCombat(null, 1, null).getFacing(), 0f);

		// a ship outside a fleet has no name, and is led by the commander its stats are taken from
		FleetMember unnamed = crewed("wolf_Strike", 10f);
		Person admiral = new Person();
		// The commander set for stats is the one the combat ship reports, even though the member
		// is outside a fleet.
		unnamed.setFleetCommanderForStats(admiral, fleet);
		assertSame(admiral, unnamed.instantiateForCombat(null, 0, null).getFleetCommander());
	}
}
