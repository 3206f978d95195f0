/* Stand-in for the maker's modding API: the formations a fighter wing flies in. */
package com.fs.starfarer.api.loading;

public enum FormationType {
	V,
	CLAW,
	BOX,
	DIAMOND,
}
