/* Stand-in for the maker's modding API: the trade link between two markets. */
package com.fs.starfarer.api.campaign.econ;

public interface MarketConnectionAPI {
}
