/* Stand-in for the maker's modding API: a filter on the ships picked for a role. */
package com.fs.starfarer.api.fleet;

public interface ShipFilter {
}
