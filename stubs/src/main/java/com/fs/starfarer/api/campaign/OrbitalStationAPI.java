/* Stand-in for the maker's modding API: an orbital station. */
package com.fs.starfarer.api.campaign;

public interface OrbitalStationAPI extends SectorEntityToken {
}
