/* Stand-in for the maker's modding API: a fighter wing's spec. */
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;

public interface FighterWingSpecAPI {
	String getVariantId();

	int getOpCost(MutableShipStatsAPI stats);
}
