package com.fs.starfarer.loading;

import com.fs.starfarer.loading.specs.HullVariantSpec;

import java.util.List;

/**
 * The ids of the loaded ship variants.
 */
public class HullVariantSpecStore {

	public static List<String> getIds() {
		// Lists only what the loader added to SpecStore for HullVariantSpec.
		return SpecStore.getSpecIds(HullVariantSpec.class);
	}
}
