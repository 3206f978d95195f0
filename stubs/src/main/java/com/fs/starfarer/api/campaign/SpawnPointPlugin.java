/* Stand-in for the maker's modding API: an old-style fleet spawner run by its location. */
package com.fs.starfarer.api.campaign;

public interface SpawnPointPlugin {
	void advance(SectorAPI sector, LocationAPI location);
}
