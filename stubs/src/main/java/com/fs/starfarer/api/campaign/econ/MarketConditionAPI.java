/* Stand-in for the maker's modding API: one condition instance on a market. */
package com.fs.starfarer.api.campaign.econ;

public interface MarketConditionAPI {
	String getId();
	String getIdForPluginModifications();
	MarketConditionPlugin getPlugin();
	boolean isSurveyed();
	void setSurveyed(boolean surveyed);
}
