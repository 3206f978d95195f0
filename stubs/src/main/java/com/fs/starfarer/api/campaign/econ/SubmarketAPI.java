/* Stand-in for the maker's modding API: a submarket of a market (open market, storage, ...). */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.SubmarketPlugin;

public interface SubmarketAPI {
	MarketAPI getMarket();
	SubmarketPlugin getPlugin();
}
