/*
 * Checks that a planet's condition market keeps its conditions, including which ones are surveyed,
 * through a save round trip. Also checks that converting it to a regular market carries them over.
 * The round trip is writeReplace, then clearing transient fields, then readResolve.
 */
package com.fs.starfarer.campaign.econ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.campaign.CampaignEngine;

public class PlanetConditionMarketTest {

	@BeforeClass
	public static void load() throws Exception {
		EconTestSupport.load();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void conditionsSurviveASaveAndTheConversionAsTheyWereLeft() throws Exception {
		PlanetConditionMarket planet = new PlanetConditionMarket("p", "Planet", 1, CampaignEngine.getInstance().getEconomy());
		planet.addCondition("ore_moderate");
		planet.addCondition("hot");
		String farmland = planet.addCondition("farmland_adequate");
		// The token from addCondition picks out this exact condition instance to mark as
		// unsurveyed.
		planet.getSpecificCondition(farmland).setSurveyed(false);
		planet.removeCondition("hot");
		// With hot removed, the remaining conditions leave the hazard at 0.
		assertEquals(0f, planet.getHazardValue(), 0.001f);

		PlanetConditionMarket saved = (PlanetConditionMarket) planet.writeReplace();
		EconTestSupport.dropTransients(saved);
		saved.readResolve();
		assertFalse(saved.hasCondition("hot"));
		// The surveyed flag must survive the round trip in both states.
		assertTrue(saved.getFirstCondition("ore_moderate").isSurveyed());
		assertFalse(saved.getFirstCondition("farmland_adequate").isSurveyed());

		// colonised: only the surveyed condition takes effect on the new market
		Market market = planet.convertToRegular();
		assertFalse(market.hasCondition("hot"));
		// The converted market starts flagged as condition-only. After the flag is cleared and the
		// conditions are reapplied, the surveyed ore yields 30 and the unsurveyed farmland yields
		// no food.
		assertTrue(market.isPlanetConditionMarketOnly());
		market.setPlanetConditionMarketOnly(false);
		market.reapplyConditions();
		assertEquals(30, market.getCommodityData("ore").getAvailable());
		assertEquals(0, market.getCommodityData("food").getAvailable());
	}
}
