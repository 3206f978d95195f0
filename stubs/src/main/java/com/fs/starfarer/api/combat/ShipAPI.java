/* Stand-in for the maker's modding API: a ship in combat. */
package com.fs.starfarer.api.combat;

public interface ShipAPI {

	public static enum HullSize {
		FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP
	}
}
