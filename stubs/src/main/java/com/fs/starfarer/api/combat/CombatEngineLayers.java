/* Stand-in for the maker's modding API: the layers the combat engine draws in, bottom first. */
package com.fs.starfarer.api.combat;

public enum CombatEngineLayers {
	PLANET_LAYER,
	STATION_WEAPONS_LAYER,
	SHIPS_LAYER,
	ABOVE_SHIPS_LAYER,
}
