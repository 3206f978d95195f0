/* Stand-in for the maker's modding API: the campaign UI state kept in the save. */
package com.fs.starfarer.api.campaign;

public interface PersistentUIDataAPI {

	/** One slot of an ability bar. */
	public static interface AbilitySlotAPI {
	}

	/** The ability bars. */
	public static interface AbilitySlotsAPI {
	}
}
