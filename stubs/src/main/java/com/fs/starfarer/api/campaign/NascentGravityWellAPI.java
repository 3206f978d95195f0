/* Stand-in for the maker's modding API: a gravity well in hyperspace that leads to a planet. */
package com.fs.starfarer.api.campaign;

public interface NascentGravityWellAPI extends SectorEntityToken {
}
