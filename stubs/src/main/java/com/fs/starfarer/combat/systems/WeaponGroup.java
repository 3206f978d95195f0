/* Plain stand-in for the engine's weapon group: weapons fired together, by hand or on autofire. */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.loading.WeaponGroupType;

import java.util.ArrayList;
import java.util.List;

public class WeaponGroup {
	private WeaponGroupType type;
	private List<GroupableWeapon> weapons = new ArrayList<GroupableWeapon>();
	private boolean autofire = false;

	public void setType(WeaponGroupType type) {
		this.type = type;
	}

	public void addWeapon(GroupableWeapon weapon) {
		weapons.add(weapon);
	}

	public List<GroupableWeapon> getWeapons() {
		return weapons;
	}

	public void toggleOn() {
		autofire = true;
	}
}
