/* Stand-in for the maker's modding API: the rules of combat readiness (CR). */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public interface CombatReadinessPlugin {

	void applyMaxCRCrewModifiers(FleetMemberAPI member);

	float getMalfunctionThreshold(MutableShipStatsAPI stats);

	float getCriticalMalfunctionThreshold(MutableShipStatsAPI stats);
}
