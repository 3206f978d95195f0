package com.fs.starfarer.campaign.econ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.campaign.CampaignEngine;

public class EconomyTest {

	@BeforeClass
	public static void load() throws Exception {
		EconTestSupport.load();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/** A mining world piles up ore and sells it cheap; a refinery that burns ore pays dear for it. */
	@Test
	public void stepsMoveStockpilesAndPricesFollowSupplyAndDemand() {
		Economy economy = CampaignEngine.getInstance().getEconomy();
		Market mine = EconTestSupport.market("mine", "hegemony");
		mine.addCondition("ore_moderate");
		Market refinery = EconTestSupport.market("refinery", "hegemony");
		refinery.addIndustry("refining");
		economy.addMarket(mine, false);
		economy.addMarket(refinery, false);

		assertSame(refinery, economy.getMarket("refinery"));
		// Both markets come back in the order they were added.
		assertEquals(Arrays.asList(mine, refinery), economy.getMarketsInGroup("mine"));
		assertTrue(economy.getAllCommodityIds().contains("ore"));

		for (int i = 0; i < 30; i++) economy.nextStep();
		// 30 ore a month for 30 days; the refinery's 40 a month leave it nothing
		assertEquals(30f, mine.getCommodityData("ore").getStockpile(), 0.01f);
		assertEquals(0f, refinery.getCommodityData("ore").getStockpile(), 0f);
		float mineSells = mine.getSupplyPrice("ore", 10, false);
		float refineryBuys = refinery.getDemandPrice("ore", 10, false);
		// The sell price must be under half the buy price. The message shows both prices when this
		// fails.
		assertTrue(mineSells + " < " + refineryBuys, mineSells * 2 < refineryBuys);

		// a day of campaign time (10 seconds) is one more step, and the markets advance: a
		// half-day modifier runs out
		mine.getStats().addTemporaryModFlat(0.5f, "raid", -2f, mine.getStability());
		economy.advance(10f);
		// 31 is the 30 from before plus one more daily step.
		assertEquals(31f, mine.getCommodityData("ore").getStockpile(), 0.01f);
		assertEquals(1f, mine.getDaysInExistence(), 0.001f);
		assertFalse(mine.getStats().hasMod("raid"));
	}
}
