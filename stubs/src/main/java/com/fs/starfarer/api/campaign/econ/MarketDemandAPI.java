/* Stand-in for the maker's modding API: a market's demand for one demand class. */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.combat.MutableStat;

public interface MarketDemandAPI {
	MutableStat getDemand();
}
