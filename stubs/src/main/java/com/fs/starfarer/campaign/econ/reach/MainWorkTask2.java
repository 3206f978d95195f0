/* Plain stand-in for the engine's stockpile and pricing rules: one commodity's stockpile moves by one economy interval and is repriced. */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.loading.CommoditySpec;

public class MainWorkTask2 {

	public static void updateStockpileAndPrice(Market market, CommoditySpec spec) {
		market.getCommodityData(spec).updateStockpile(Economy.ECONOMY_INTERVAL_IN_GAME_DAYS);
	}
}
