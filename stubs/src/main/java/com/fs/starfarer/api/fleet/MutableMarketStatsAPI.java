/* Stand-in for the maker's modding API: a market's stats, with timed modifiers. */
package com.fs.starfarer.api.fleet;

public interface MutableMarketStatsAPI {
}
