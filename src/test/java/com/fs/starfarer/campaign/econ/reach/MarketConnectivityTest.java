/*
 * Checks that markets within trade range link up and that connectivity follows chains of links.
 * Markets are placed on one line, with positions given in light years and converted using
 * Misc.getUnitsPerLightYear. connectAll must run before isConnected is asked.
 */
package com.fs.starfarer.campaign.econ.reach;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.EconTestSupport;
import com.fs.starfarer.campaign.econ.Market;

public class MarketConnectivityTest {

	@BeforeClass
	public static void load() throws Exception {
		EconTestSupport.load();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	private static Market at(List<MarketAPI> markets, String id, float lightYears) {
		Market market = EconTestSupport.market(id, "hegemony");
		// Only x is set and y stays 0, so the distance between two markets is their gap in light
		// years times the unit factor.
		market.getLocation().set(lightYears * Misc.getUnitsPerLightYear(), 0);
		markets.add(market);
		return market;
	}

	/**
	 * Markets in trade range (20 light years) are linked, and links chain: from A the search
	 * first runs into the dead end D-E, then finds T by way of C.
	 */
	@Test
	public void marketsReachEachOtherThroughChainsOfLinksInRange() {
		List<MarketAPI> markets = new ArrayList<MarketAPI>();
		Market d = at(markets, "d", -15);
		at(markets, "e", -30);
		Market a = at(markets, "a", 0);
		at(markets, "c", 15);
		Market t = at(markets, "t", 30);
		Market far = at(markets, "far", 100);
		MarketConnectivity connectivity = new MarketConnectivity(markets);
		connectivity.connectAll();

		// d is 15 from a, within range.
		assertTrue(connectivity.isConnected(a, d));
		// t is 30 from a, which is out of range on its own. The chain a to c (15) and then c to t
		// (15) connects them.
		assertTrue(connectivity.isConnected(a, t));
		// far is 70 from its nearest neighbour t, so no link reaches it.
		assertFalse(connectivity.isConnected(a, far));
	}
}
