package com.fs.starfarer.loading;

import com.fs.starfarer.loading.specs.FighterWingSpec;

import java.util.List;

/**
 * The ids of the loaded fighter wings.
 */
public class FighterWingSpecStore {

	public static List<String> getIds() {
		// Lists only what the loader added to SpecStore for FighterWingSpec.
		return SpecStore.getSpecIds(FighterWingSpec.class);
	}
}
