/* Stand-in for the maker's modding API: an orbit that places its entity each frame. */
package com.fs.starfarer.api.campaign;

public interface OrbitAPI {
	SectorEntityToken getFocus();
	void setEntity(SectorEntityToken entity);
	void advance(float amount);
	float getOrbitalPeriod();
}
