/* Stand-in for the maker's modding API: the script behind a market condition, which applies its effects to the market. */
package com.fs.starfarer.api.campaign.econ;

public interface MarketConditionPlugin {
	void init(MarketAPI market, MarketConditionAPI condition);
	void apply(String id);
	void unapply(String id);
	void advance(float amount);
	void setParam(Object param);
	boolean isTransient();
	boolean isPlanetary();
	boolean runWhilePaused();
	String getName();
}
