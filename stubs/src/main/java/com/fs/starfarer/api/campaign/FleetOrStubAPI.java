/* Stand-in for the maker's modding API: a fleet, spawned or not. */
package com.fs.starfarer.api.campaign;

public interface FleetOrStubAPI {
}
