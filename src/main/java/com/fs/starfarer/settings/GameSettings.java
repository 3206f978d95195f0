/*
 * Gives scripts the game's settings through the API. getFloat reads a value through
 * StarfarerSettings. Each spec getter asks the SpecStore using the concrete spec class behind its
 * API type.
 */
package com.fs.starfarer.settings;

import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;

/**
 * The settings as the API hands them to scripts: values from StarfarerSettings, specs from the
 * SpecStore. Unknown spec ids give null.
 */
public class GameSettings implements SettingsAPI {

	/**
	 * A missing key throws a RuntimeException from StarfarerSettings.get. A value that is not a
	 * number is parsed from its text.
	 */
	public float getFloat(String key) {
		return StarfarerSettings.getFloat(key);
	}

	/**
	 * Unlike the typed getters below, this lets the caller choose the class to search and whether
	 * a missing id gives null.
	 */
	public Object getSpec(Class<?> specClass, String id, boolean nullOnMissing) {
		return SpecStore.findSpec(specClass, id, nullOnMissing);
	}

	public CommoditySpecAPI getCommoditySpec(String commodityId) {
		return SpecStore.getSpec(CommoditySpec.class, commodityId);
	}

	/**
	 * Weapons are looked up under BaseWeaponSpec, the class that holds them in the store.
	 */
	public WeaponSpecAPI getWeaponSpec(String weaponId) {
		return SpecStore.getSpec(BaseWeaponSpec.class, weaponId);
	}

	public FighterWingSpecAPI getFighterWingSpec(String wingId) {
		return SpecStore.getSpec(FighterWingSpec.class, wingId);
	}
}
