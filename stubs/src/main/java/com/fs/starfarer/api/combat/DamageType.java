/* Stand-in for the maker's modding API: the kinds of damage. */
package com.fs.starfarer.api.combat;

public enum DamageType {
	KINETIC, HIGH_EXPLOSIVE, ENERGY
}
