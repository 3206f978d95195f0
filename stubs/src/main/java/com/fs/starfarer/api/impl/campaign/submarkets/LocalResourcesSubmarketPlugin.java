/* Stand-in for the maker's modding API implementation: the submarket of a colony's own resources, which can cover shortages. */
package com.fs.starfarer.api.impl.campaign.submarkets;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class LocalResourcesSubmarketPlugin extends BaseSubmarketPlugin {

	/** What buying the month's missing units (demand above supply) at base price would cost. */
	public float getEstimatedShortageCounteringCostPerMonth() {
		MarketAPI market = submarket.getMarket();
		float cost = 0f;
		for (CommodityOnMarketAPI com : market.getAllCommodities()) {
			float shortage = com.getMaxDemand() - com.getMaxSupply();
			if (shortage > 0) cost += shortage * com.getCommodity().getBasePrice();
		}
		return cost;
	}
}
