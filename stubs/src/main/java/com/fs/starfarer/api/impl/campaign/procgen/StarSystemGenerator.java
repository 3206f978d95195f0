/* Stand-in for the maker's modding API: the star system generator; here only its system types. */
package com.fs.starfarer.api.impl.campaign.procgen;

public class StarSystemGenerator {

	public static enum StarSystemType {
		SINGLE,
		NEBULA,
	}
}
