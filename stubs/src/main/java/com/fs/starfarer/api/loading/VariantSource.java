/* Stand-in for the maker's modding API: where a variant came from. */
package com.fs.starfarer.api.loading;

public enum VariantSource {
	STOCK, HULL, REFIT, MISSION_DESIGN
}
