/*
 * Builds combat ships from loaded variant specs through the ship factory and checks what it makes:
 * modules, weapon groups and weapon classes, shield, name, hitpoints and engines, plus the weapon
 * class chosen for a weapon spec. A station is created through a fleet member and its modules are
 * spawned onto its slots inside a live combat engine. After each test the combat engine is
 * destroyed and the campaign engine reset.
 */
package com.fs.starfarer.loading.specs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponfx.BeamWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.MissileWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.ProjectileWeapon;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;

public class ShipFactoryTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CombatEngine.destroyInstance();
		CampaignEngine.resetInstance();
	}

	@Test
	public void variantBecomesAShipWithItsWeaponsGroupsShieldAndName() {
		HullVariantSpec wolf = SpecStore.getSpec(HullVariantSpec.class, "wolf_Strike").clone();
		Ship ship = ShipFactory.createShip(wolf, null, null);
		assertEquals(4, ship.getModules().size());
		assertEquals(3, ship.getWeaponGroups().size());
		assertTrue(ship.getWeaponGroups().get(1).getWeapons().get(0) instanceof ProjectileWeapon);
		assertEquals(2, ship.getWeaponGroups().get(0).getWeapons().size());
		assertNotNull(ship.getShield());
		assertNotNull(ship.getName());
		// The new ship starts at full hitpoints, 1500 of 1500.
		assertEquals(1500f, ship.getMaxHitpoints(), 0f);
		assertEquals(1500f, ship.getHitpoints(), 0f);
		assertEquals(1, ship.getEngineLocations().size());

		WeaponSlot slot = wolf.getHullSpec().getWeaponSlot("WS0001");
		// The weapon class follows the weapon spec, not the slot: the same slot gives a beam
		// weapon for pdlaser and a missile weapon for harpoon.
		assertTrue(ShipFactory.createWeapon(SpecStore.getSpec(BaseWeaponSpec.class, "pdlaser"), slot, ship) instanceof BeamWeapon);
		assertTrue(ShipFactory.createWeapon(SpecStore.getSpec(BaseWeaponSpec.class, "harpoon"), slot, ship) instanceof MissileWeapon);
	}

	@Test
	public void stationModulesSpawnOnTheirSlotsFacingOutward() {
		// The spawned modules are counted in the engine's side 0 fleet manager at the end, so the
		// engine instance is created first.
		CombatEngine.createInstance();
		FleetMember member = new FleetMember(0, "outpost_Standard", FleetMemberType.SHIP);
		Ship station = ShipFactory.createShip(member.getVariant(), null, null, member);
		ShipFactory.spawnStationModules(station, null);

		// The outpost has two module slots, MS0001 and MS0002, and one child module is spawned for
		// each.
		assertEquals(2, station.getChildModules().size());
		Ship front = station.getChildModules().get(0);
		Ship back = station.getChildModules().get(1);
		// slot at 80 ahead, module anchored 20 behind its centre
		assertEquals(100f, front.getLocation().x, 1e-3f);
		// The back module sits mirrored at x = -100, faces 180, and points back to the station as
		// its parent.
		assertEquals(-100f, back.getLocation().x, 1e-3f);
		assertEquals(180f, back.getFacing(), 1e-3f);
		assertEquals(station, back.getParentStation());
		// The module takes its own variant, which carries a light autocannon in WS0001.
		assertEquals("lightac", back.getVariant().getWeaponId("WS0001"));
		assertEquals(2, CombatEngine.getInstance().getFleetManager(0).getDeployed().size());
	}
}
