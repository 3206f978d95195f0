/* Stand-in for the maker's modding API implementation: D-mods, the lasting damage of a hull. */
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.loading.specs.HullModSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;

public class DModManager {

	/** The variant's hull mods tagged "dmod". */
	public static int getNumDMods(HullVariantSpec variant) {
		int count = 0;
		for (HullModSpec mod : variant.getAllMods()) {
			if (mod.hasTag("dmod")) count++;
		}
		return count;
	}
}
