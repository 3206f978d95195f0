/* Stand-in for the maker's modding API: a weapon group of a variant, as slot ids. */
package com.fs.starfarer.api.loading;

import java.util.ArrayList;
import java.util.List;

public class WeaponGroupSpec implements Cloneable {
	private WeaponGroupType type;
	private boolean autofireOnByDefault = false;
	private List<String> slots = new ArrayList<String>();

	public WeaponGroupSpec(WeaponGroupType type) {
		this.type = type;
	}

	public WeaponGroupType getType() {
		return type;
	}

	public boolean isAutofireOnByDefault() {
		return autofireOnByDefault;
	}

	public void setAutofireOnByDefault(boolean autofireOnByDefault) {
		this.autofireOnByDefault = autofireOnByDefault;
	}

	public List<String> getSlots() {
		return slots;
	}

	public void addSlot(String slotId) {
		slots.add(slotId);
	}

	@Override
	public WeaponGroupSpec clone() {
		try {
			WeaponGroupSpec copy = (WeaponGroupSpec) super.clone();
			copy.slots = new ArrayList<String>(slots);
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
