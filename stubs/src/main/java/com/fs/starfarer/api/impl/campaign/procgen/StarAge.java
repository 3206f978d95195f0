/* Stand-in for the maker's modding API: the age of a star system, which shapes its planets. */
package com.fs.starfarer.api.impl.campaign.procgen;

public enum StarAge {
	YOUNG,
	AVERAGE,
	OLD,
}
