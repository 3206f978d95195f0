/* Plain stand-in for the engine's weapon as the combat AI reads it: what it is, its reach and ammo. */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;

public interface Weapon extends WeaponAPI {
	String getId();
	WeaponSlotAPI getSlot();
	WeaponType getType();
	boolean hasAIHint(AIHints hint);
	boolean isBeam();
	float getRange();
	int getAmmo();
	int getMaxAmmo();
}
