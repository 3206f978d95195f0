/* Stand-in for the maker's modding API: a fleet that is not spawned, with its place, assignments,
 * memory and scripts. */
package com.fs.starfarer.api.campaign;

public interface FleetStubAPI extends FleetOrStubAPI {
	LocationAPI getContainingLocation();

	void setContainingLocation(LocationAPI containingLocation);
}
