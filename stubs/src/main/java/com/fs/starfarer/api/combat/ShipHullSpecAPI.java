/* Stand-in for the maker's modding API: a hull spec. */
package com.fs.starfarer.api.combat;

public interface ShipHullSpecAPI {

	public static enum ShipTypeHints {
		CARRIER, CIVILIAN, COMBAT, FREIGHTER, LINER, TANKER, TRANSPORT, STATION,
		SHIP_WITH_MODULES, MISSILE_HARDPOINTS_ROTATE
	}

	ShipAPI.HullSize getHullSize();
}
