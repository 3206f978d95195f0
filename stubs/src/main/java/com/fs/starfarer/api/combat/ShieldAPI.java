/* Stand-in for the maker's modding API: a ship's shield (its kinds). */
package com.fs.starfarer.api.combat;

public interface ShieldAPI {
	public static enum ShieldType {
		NONE,
		FRONT,
		OMNI,
		PHASE,
	}
}
