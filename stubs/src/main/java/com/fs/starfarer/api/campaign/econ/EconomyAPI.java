/* Stand-in for the maker's modding API: the sector's economy, which holds the markets. */
package com.fs.starfarer.api.campaign.econ;

import java.util.List;

public interface EconomyAPI {

	public static interface EconomyUpdateListener {
	}

	MarketAPI getMarket(String id);
	List<MarketAPI> getMarkets();
}
