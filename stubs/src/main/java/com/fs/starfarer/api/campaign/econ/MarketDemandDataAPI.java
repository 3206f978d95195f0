/* Stand-in for the maker's modding API: a market's demands by demand class. */
package com.fs.starfarer.api.campaign.econ;

public interface MarketDemandDataAPI {
}
