/* Stand-in for the maker's modding API: one asteroid. */
package com.fs.starfarer.api.campaign;

public interface AsteroidAPI extends SectorEntityToken {
}
