/* Stand-in for the maker's modding API: the kinds of fleet member. */
package com.fs.starfarer.api.fleet;

public enum FleetMemberType {
	SHIP,
	FIGHTER_WING,
	NULL,
}
