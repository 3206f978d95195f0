/* Stand-in for the maker's modding API: how important a person is, lowest first. */
package com.fs.starfarer.api.campaign;

/**
 * The game's enum also has LOW, HIGH and VERY_HIGH; this stub has only two.
 */
public enum PersonImportance {
	VERY_LOW, MEDIUM
}
