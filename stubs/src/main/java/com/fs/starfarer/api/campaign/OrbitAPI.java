/* Stand-in for the maker's modding API: an orbit that places its entity each frame. */
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

public interface OrbitAPI {
	SectorEntityToken getFocus();
	void setEntity(SectorEntityToken entity);
	void advance(float amount);
	Vector2f computeCurrentLocation();
	float getOrbitalPeriod();
	OrbitAPI makeCopy();
}
