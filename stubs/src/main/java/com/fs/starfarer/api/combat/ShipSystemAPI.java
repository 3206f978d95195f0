/* Stand-in for the maker's modding API: a ship system's states. */
package com.fs.starfarer.api.combat;

public interface ShipSystemAPI {
	public static enum SystemState {
		IDLE,
		IN,
		ACTIVE,
		OUT,
		COOLDOWN,
	}
}
