/* Stand-in for the maker's modding API: a weapon's spec. */
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;

public interface WeaponSpecAPI extends ProjectileSpecAPI {
	int getBurstSize();

	boolean hasTag(String tag);

	int getTier();

	WeaponSize getSize();
}
