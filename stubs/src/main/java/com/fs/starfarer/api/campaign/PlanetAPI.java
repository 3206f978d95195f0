/* Stand-in for the maker's modding API: a planet or star. */
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface PlanetAPI extends SectorEntityToken {
	PlanetSpecAPI getSpec();
	Color getLightColorOverrideIfStar();
}
