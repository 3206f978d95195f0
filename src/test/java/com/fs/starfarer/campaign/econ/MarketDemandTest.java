/*
 * Checks how a market's ore demand counts stock toward its utility. This includes the part of a
 * flat trade mod that falls short of a whole economy unit.
 */
package com.fs.starfarer.campaign.econ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.campaign.CampaignEngine;

public class MarketDemandTest {

	@BeforeClass
	public static void load() throws Exception {
		EconTestSupport.load();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/** Trade mods count in whole economy units (10 ore); what is left below one unit adds to the stock. */
	@Test
	public void stockpileUtilityCountsTheStockAndTheTradeModRemainder() {
		Market m = EconTestSupport.market("m", "hegemony");
		MarketDemand demand = m.getDemand("ore");
		assertSame(m.getCommodityData("ore").getCommodity(), demand.getBaseCommodity());

		m.addCondition("ore_moderate");
		CommodityOnMarket ore = m.getCommodityData("ore");
		ore.updateStockpile(30f);
		ore.getTradeMod().modifyFlat("sold", 25f);
		// A trade mod of 25 is two whole units of 10 with 5 left over, and getEModExtra returns
		// that 5.
		assertEquals(5, demand.getEModExtra(ore));
		// 35 = 30 stockpiled + 5 left over from the trade mod. Passing false leaves the remainder
		// out and gives 30.
		assertEquals(35f, demand.getStockpileUtility(), 0.001f);
		assertEquals(30f, demand.getStockpileUtility(false), 0.001f);
	}
}
