/* Stand-in for the maker's modding API: an industry on a market. */
package com.fs.starfarer.api.campaign.econ;

import java.util.List;

import com.fs.starfarer.api.campaign.econ.MarketAPI.MarketInteractionMode;
import com.fs.starfarer.api.combat.MutableStat;

public interface Industry {
	String getId();
	boolean isFunctional();
	void initWithParams(List<String> params);
	void apply();
	void unapply();
	void advance(float amount);
	void notifyBeingRemoved(MarketInteractionMode mode, boolean forUpgrade);
	MutableStat getIncome();
	MutableStat getUpkeep();
}
