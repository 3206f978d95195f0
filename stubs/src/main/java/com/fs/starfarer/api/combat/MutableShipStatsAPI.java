/* Stand-in for the maker's modding API: a ship's modifiable stats. */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.util.DynamicStats;

public interface MutableShipStatsAPI {
	StatBonus getMaxCombatReadiness();

	DynamicStats getDynamic();
}
