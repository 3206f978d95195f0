/*
 * Looks up weapon specs and their ids in SpecStore under the BaseWeaponSpec class key; an unknown
 * id gives null.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.loading.specs.BaseWeaponSpec;

import java.util.List;

/**
 * The loaded weapon specs, by id.
 */
public class WeaponSpecStore {

	public static List<String> getIds() {
		return SpecStore.getSpecIds(BaseWeaponSpec.class);
	}

	public static BaseWeaponSpec getSpec(String id) {
		return SpecStore.getSpec(BaseWeaponSpec.class, id);
	}
}
