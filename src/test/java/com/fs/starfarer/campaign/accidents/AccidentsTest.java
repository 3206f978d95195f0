/*
 * Tests the campaign accident classes (cargo overflow, fuel overload, supply shortage, fighter
 * wing and fleet size) against cargo and fleets built directly in code. Resources load once for
 * the class, and the campaign engine is reset after each test so that no state carries into the
 * next. Each accident gets a seeded Random, so its rolls repeat from run to run. The tests check
 * the severity bands, the cargo and crew left after createAccident, and the losses and text that
 * AccidentReport collects.
 */
package com.fs.starfarer.campaign.accidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class AccidentsTest {

	@BeforeClass
	public static void load() throws Exception {
		// Runs once before any test; later tests rely on loaded data such as commodity ids and the
		// wolf_Strike hull.
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/**
	 * Only daysWithoutSupplies is set; every other context field keeps its default.
	 */
	private static AccidentContext days(float days) {
		AccidentContext context = new AccidentContext();
		context.daysWithoutSupplies = days;
		return context;
	}

	@Test
	public void severityClimbsWithTheOverloadAndTheDaysWithoutSupplies() {
		CargoData cargo = new CargoData(false);
		cargo.setMaxCapacity(100);
		CargoOverflowAccident overflow = new CargoOverflowAccident(null, cargo, new Random(1));
		// With a hold of 100, loads of 100, 150, 200 and 201 are expected to give NONE, MINOR,
		// MAJOR and CRITICAL, so a load exactly at capacity is no accident.
		float[] loads = {100, 150, 200, 201};
		AccidentSeverity[] expected = {AccidentSeverity.NONE, AccidentSeverity.MINOR, AccidentSeverity.MAJOR, AccidentSeverity.CRITICAL};
		for (int i = 0; i < loads.length; i++) {
			// Clearing first keeps each load from adding onto the one before.
			cargo.clear();
			cargo.addCommodity("food", loads[i]);
			assertEquals(expected[i], overflow.computeSeverity(null));
		}
		// a hold of under 10 counts as 10
		cargo.setMaxCapacity(0);
		cargo.clear();
		cargo.addCommodity("food", 10);
		// A hold of 0 counts as 10, so 10 food is not over capacity, and createAccident then
		// returns null because the severity is NONE.
		assertEquals(AccidentSeverity.NONE, overflow.computeSeverity(null));
		assertNull(overflow.createAccident(null));
		// and so does a fuel tank of under 10
		cargo.setMaxFuel(0);
		cargo.addFuel(10);
		assertNull(new FuelOverloadAccident(null, cargo, new Random(1)).createAccident(null));

		SupplyShortageAccident shortage = new SupplyShortageAccident(null, cargo, new Random(1));
		// These pin the shortage band edges: 5 days gives nothing, while 6, 11 and 16 days start
		// MINOR, MAJOR and CRITICAL.
		assertEquals(AccidentSeverity.NONE, shortage.computeSeverity(days(5)));
		assertEquals(AccidentSeverity.MINOR, shortage.computeSeverity(days(6)));
		assertEquals(AccidentSeverity.MAJOR, shortage.computeSeverity(days(11)));
		assertEquals(AccidentSeverity.CRITICAL, shortage.computeSeverity(days(16)));
		// Even 30 days without supplies is expected to produce no fighter wing accident for this
		// cargo and a null fleet.
		assertNull(new FighterWingAccident(null, cargo, new Random(1)).createAccident(days(30)));
	}

	@Test
	public void minorOverflowLosesAQuarterOfTheExcessButNeverProtectedGoods() {
		CargoData cargo = new CargoData(false);
		cargo.setMaxCapacity(100);
		cargo.addCommodity("food", 140);
		cargo.addCrew(50);
		AccidentReport report = new CargoOverflowAccident(null, cargo, new Random(3)).createAccident(null);

		assertEquals(AccidentSeverity.MINOR, report.getSeverity());
		// 40 over: a quarter of it, or 10 when that is more
		assertEquals(130f, cargo.getCommodityQuantity("food"), 0f);
		// Crew sits in the same cargo but must come through the overflow untouched.
		assertEquals(50, cargo.getCrew());
		assertEquals(1, report.getLosses().size());
		CargoLoss loss = (CargoLoss) report.getLosses().get(0);
		assertEquals("food", loss.getKey());
		assertEquals(10, loss.getCount());
		// The summary is expected to be the fixed overflow title.
		assertEquals("货物超载", report.getSummary());
	}

	@Test
	public void majorFuelOverloadKillsAtMostOnePercentOfTheCrew() {
		CargoData cargo = new CargoData(false);
		cargo.setMaxFuel(100);
		// 180 fuel in a 100 tank is 1.8 times the limit, which is expected to be MAJOR.
		cargo.addFuel(180);
		cargo.addCrew(1000);
		cargo.setMaxPersonnel(2000);
		AccidentReport report = new FuelOverloadAccident(null, cargo, new Random(4)).createAccident(null);
		assertEquals(AccidentSeverity.MAJOR, report.getSeverity());
		// 1% of 1000 crew is 10, so at least 990 must remain.
		assertTrue(cargo.getCrew() >= 990);
	}

	@Test
	public void crewLossesStopAtWhatIsAboard() {
		CargoData cargo = new CargoData(false);
		cargo.addCrew(4);
		AccidentReport report = new AccidentReport(AccidentSeverity.MINOR, "cause", "title", "desc");
		new SupplyShortageAccident(null, cargo, new Random(1)).loseMarinesAndCrew(report, 10);
		// Asking for 10 with 4 aboard leaves 0, and the recorded loss counts only the 4 actually
		// removed.
		assertEquals(0, cargo.getCrew());
		assertEquals(4, ((CargoLoss) report.getLosses().get(0)).getCount());

		// a critical shortage takes the crew share of the days past the tenth: 25 days, half, and
		// only crew
		cargo.addCrew(100);
		cargo.addMarines(40);
		// 140 people against a limit of 200 keeps the personnel limit from adding any effect of
		// its own.
		cargo.setMaxPersonnel(200);
		report = new SupplyShortageAccident(null, cargo, new Random(2)).createAccident(days(25));
		assertEquals(AccidentSeverity.CRITICAL, report.getSeverity());
		assertEquals(50, cargo.getCrew());
		assertEquals(40, cargo.getMarines());
	}

	@Test
	public void reportMergesLossesOfOneItemKeepsFourAndWritesItsText() {
		AccidentReport report = new AccidentReport(AccidentSeverity.MAJOR, "阀门的密封 造成缓慢泄漏, 导致", "燃料超载", "desc");
		report.addLoss(new CargoLoss("损失燃料", "失去燃料", 5, CargoItemType.RESOURCES, "fuel"));
		report.addLoss(new CargoLoss("损失燃料", "失去燃料", 3, CargoItemType.RESOURCES, "fuel"));
		report.addLoss(new CargoLoss("损失船员", "失去船员", 2, CargoItemType.RESOURCES, "crew"));
		// The two fuel losses share a key and merge into one entry of 5 + 3 = 8, and crew stays a
		// separate entry.
		assertEquals(2, report.getLosses().size());
		assertEquals(8, ((CargoLoss) report.getLosses().get(0)).getCount());
		// The affected list joins the cause to each loss's headline and count, links them with
		// "和", and ends with a period.
		assertEquals("阀门的密封 造成缓慢泄漏, 导致 损失燃料 8 和 损失船员 2.", report.buildAffectedList());
		assertEquals("灾难事故: 失去燃料, 失去船员", report.buildLossSummary());

		// Three more distinct ids would make five entries, but the report is expected to hold
		// four.
		for (String id : new String[] {"food", "ore", "metals"}) {
			report.addLoss(new CargoLoss("损失货物", "失去货物", 1, CargoItemType.RESOURCES, id));
		}
		assertEquals(4, report.getLosses().size());
	}

	@Test
	public void aShipLossNamesTheShipAndItsCR() {
		FleetMember wolf = new FleetMember(0, "wolf_Strike", FleetMemberType.SHIP, "HSS Athena");
		ShipLoss loss = new ShipLoss(ShipLoss.ShipLossType.DAMAGED, wolf);
		assertEquals("舰船受损", loss.getHeadline());
		assertEquals("损坏了 HSS Athena", loss.getDetail());
		// A fraction of 0.125 prints as 13%, so 12.5 rounds up to a whole percent.
		loss.setFraction(0.125f);
		assertEquals("损毁了 13% 战备值 (CR) ", loss.getHeadline());
		assertEquals("这 HSS Athena 损毁 13% 战备值 (CR) ", loss.getDetail());
	}

	@Test
	public void aLoneShipIsOnlyDamagedWhileAnotherShipCanBeDestroyed() {
		FleetData fleet = new FleetData("HSS", "hegemony");
		FleetMember first = new FleetMember(0, "wolf_Strike", FleetMemberType.SHIP);
		fleet.addFleetMember(first);
		fleet.getCargo().addSupplies(100);
		fleet.getCargo().addCrew(100);
		// Syncing after adding supplies and crew gives the member a positive CR, which the next
		// line checks.
		fleet.syncIfNeeded();
		assertTrue(first.getCR() > 0);
		AccidentReport report = new AccidentReport(AccidentSeverity.CRITICAL, "cause", "title", "desc");
		// With a single ship, even a factor of 1 only damages its hull and never removes it.
		new FleetSizeAccident(fleet, fleet.getCargo(), new Random(2)).applyShipAndCargoLoss(report, 1f);
		assertEquals(1, fleet.getNumMembers());
		assertTrue(first.getStatus().getHullFraction() < 1f);
		assertEquals(ShipLoss.ShipLossType.DAMAGED, ((ShipLoss) report.getLosses().get(0)).getType());

		FleetMember second = new FleetMember(0, "wolf_Strike", FleetMemberType.SHIP);
		fleet.addFleetMember(second);
		report = new AccidentReport(AccidentSeverity.CRITICAL, "cause", "title", "desc");
		// Once a second ship is present, one ship is removed, and the destroyed member keeps no
		// reference to the fleet's data.
		new FleetSizeAccident(fleet, fleet.getCargo(), new Random(2)).applyShipAndCargoLoss(report, 1f);
		assertEquals(1, fleet.getNumMembers());
		ShipLoss destroyed = (ShipLoss) report.getLosses().get(0);
		assertEquals(ShipLoss.ShipLossType.DESTROYED, destroyed.getType());
		assertSame(null, destroyed.getMember().getFleetData());
	}
}
