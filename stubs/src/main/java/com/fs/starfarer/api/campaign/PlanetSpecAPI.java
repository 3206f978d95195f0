/* Stand-in for the maker's modding API: the spec of a planet type. */
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface PlanetSpecAPI {
	Color getIconColor();
}
