/* Stand-in for the maker's modding API: a weapon slot of a hull. */
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;

public interface WeaponSlotAPI {
	String getId();
	WeaponType getWeaponType();
}
