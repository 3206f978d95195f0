/* Stand-in for the maker's modding API: something that changes a market's immigration. */
package com.fs.starfarer.api.campaign.econ;

public interface MarketImmigrationModifier {
}
