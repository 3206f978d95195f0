/* Stand-in for the maker's modding API: the rules of a market's immigration. */
package com.fs.starfarer.api.campaign.econ;

public interface ImmigrationPlugin {
	float getWeightForMarketSize(float size);
}
