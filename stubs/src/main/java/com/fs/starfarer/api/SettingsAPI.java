/* Stand-in for the maker's modding API: the game's settings and loaded specs. */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

public interface SettingsAPI {
	float getFloat(String key);

	/** With nullOnMissing, an unknown id gives null instead of an error. */
	Object getSpec(Class<?> specClass, String id, boolean nullOnMissing);

	CommoditySpecAPI getCommoditySpec(String commodityId);

	WeaponSpecAPI getWeaponSpec(String weaponId);

	FighterWingSpecAPI getFighterWingSpec(String wingId);
}
