/*
 * Checks a Market's price quotes, and how conditions, industries and submarkets change its supply,
 * demand and income. Also checks the reduced form the market writes for saving and what
 * readResolve rebuilds from it. Each test builds a fresh market on the engine's economy, and the
 * engine is reset afterwards. Changes to suppressed conditions only take effect after
 * reapplyConditions runs.
 */
package com.fs.starfarer.campaign.econ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.campaign.CampaignEngine;

public class MarketTest {

	@BeforeClass
	public static void load() throws Exception {
		EconTestSupport.load();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void quotesFollowTheStockpileWithFlatPricesAndAOneCreditFloor() {
		Market m = EconTestSupport.market("m", "hegemony");
		// Quoted before the market has any ore condition or stock, so the price reflects an empty
		// stockpile.
		float scarce = m.getSupplyPrice("ore", 10, false);
		m.addCondition("ore_moderate");
		m.getCommodityData("ore").updateStockpile(30f);
		float plenty = m.getSupplyPrice("ore", 10, false);
		// base price 10: twice that while the stock is short, half of it once it is well over demand
		assertEquals(169f, scarce, 1f);
		assertEquals(50f, plenty, 1f);
		// A quote for zero units is zero.
		assertEquals(0f, m.getDemandPrice("ore", 0, false), 0f);

		// crew has a flat price: the market's mod leaves it alone, the player's does not
		m.getDemandPriceMod().modifyMult("test", 3f);
		// The market-wide x3 demand mod leaves crew at 100 for 10 units.
		assertEquals(100f, m.getDemandPrice("crew", 10, false), 0f);
		m.getCommodityData("crew").getPlayerDemandPriceMod().modifyMult("test", 0.5f);
		// With the player flag set, the player's x0.5 crew mod halves the 10-unit quote to 50.
		assertEquals(50f, m.getDemandPrice("crew", 10, true), 0f);

		// never less than a credit a unit
		m.getSupplyPriceMod().modifyMult("test", 0.001f);
		// A x0.001 mod would push ore far below a credit a unit, so the floor holds 10 units at
		// 10.
		assertEquals(10f, m.getSupplyPrice("ore", 10, false), 0f);
	}

	@Test
	public void conditionsIndustriesAndSubmarketsShapeTheMarket() {
		Market m = EconTestSupport.market("m", "hegemony");
		CommodityOnMarket ore = m.getCommodityData("ore");
		String hot = m.addCondition("hot");
		m.addCondition("ore_moderate");
		// hot raises the hazard from 1 to 1.25, and removing it later brings the hazard back to 1.
		assertEquals(1.25f, m.getHazardValue(), 0.001f);
		assertEquals(30, ore.getAvailable());

		// Suppression only changes output once reapplyConditions runs, and unsuppressing needs the
		// same call.
		m.suppressCondition("ore_moderate");
		m.reapplyConditions();
		assertEquals(0, ore.getAvailable());
		m.unsuppressCondition("ore_moderate");
		m.reapplyConditions();
		assertEquals(30, ore.getAvailable());

		// removeSpecificCondition takes the token that addCondition returned, while
		// removeCondition takes the condition id.
		m.removeSpecificCondition(hot);
		m.removeCondition("ore_moderate");
		assertEquals(1f, m.getHazardValue(), 0.001f);
		assertEquals(0, ore.getAvailable());
		assertFalse(m.hasCondition("ore_moderate"));

		m.addIndustry("mining");
		// A second add of the same industry leaves one industry.
		m.addIndustry("mining");
		assertEquals(1, m.getIndustries().size());
		assertEquals(40, ore.getAvailable());
		assertEquals(5f, m.getDemand("heavy_machinery").getDemandValue(), 0f);
		assertEquals(1000f - 500f, m.getNetIncome(), 0f);

		// covering the 5 missing heavy machinery a month from local stock costs 5 * 150
		m.addSubmarket("open_market");
		m.addSubmarket("local_resources");
		// local_resources is listed first although it was added second.
		assertEquals("local_resources", m.getSubmarkets().get(0).getSpecId());
		m.setUseStockpilesForShortages(true);
		assertEquals(1000f - 500f - 750f, m.getNetIncome(), 0f);

		m.removeIndustry("mining", null, false);
		assertEquals(0, ore.getAvailable());
		assertTrue(m.getIndustries().isEmpty());
	}

	@Test
	public void saveFormKeepsOnlyCommoditiesAndDemandsInUse() throws Exception {
		Market m = EconTestSupport.market("m", "hegemony");
		m.addIndustry("refining");
		// The save form keeps only ore and metals, the commodities refining touches, and only the
		// ore demand.
		Market saved = (Market) m.writeReplace();

		List<String> kept = new ArrayList<String>();
		for (CommodityOnMarket com : saved.getCommodities()) kept.add(com.getId());
		assertEquals(Arrays.asList("ore", "metals"), kept);
		assertEquals(Arrays.asList("ore"), new ArrayList<String>(saved.getDemandData().getDemands().keySet()));
		// The live market still holds all eight commodities.
		assertEquals(8, m.getCommodities().size());

		// Clearing transient fields mimics a load. readResolve must then rebuild all eight
		// commodities and refining's ore demand of 40.
		EconTestSupport.dropTransients(saved);
		saved.readResolve();
		assertEquals(8, saved.getCommodities().size());
		assertEquals(40f, saved.getCommodityData("ore").getMaxDemand(), 0f);
	}
}
