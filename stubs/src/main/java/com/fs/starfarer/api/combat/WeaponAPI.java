/* Stand-in for the maker's modding API: a weapon on a ship. */
package com.fs.starfarer.api.combat;

public interface WeaponAPI {

	com.fs.starfarer.api.loading.WeaponSpecAPI getSpec();

	public static enum WeaponType {
		BALLISTIC, ENERGY, MISSILE, LAUNCH_BAY, STATION_MODULE, SYSTEM, DECORATIVE
	}

	public static enum WeaponSize {
		SMALL, MEDIUM, LARGE
	}

	public static enum AIHints {
		PD, STRIKE, ANTI_FTR, DO_NOT_AIM, GUIDED_POOR, GROUP_LINKED, GROUP_ALTERNATING,
		MISSILE_SPREAD, NO_TURN_RATE_BOOST_WHEN_IDLE, SYSTEM, USE_VS_FRIGATES
	}
}
