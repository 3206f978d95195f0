/* Stand-in for the maker's modding API: the default combat readiness rules. */
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.CombatReadinessPlugin;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class CRPluginImpl implements CombatReadinessPlugin {

	public static final float MALFUNCTION_THRESHOLD = 0.4f;
	public static final float CRITICAL_MALFUNCTION_THRESHOLD = 0.2f;

	/**
	 * An understrength crew lowers the max CR in proportion to the crew fraction.
	 */
	public void applyMaxCRCrewModifiers(FleetMemberAPI member) {
		float f = Math.max(0f, Math.min(1f, member.getCrewFraction()));
		if (f < 1f) {
			member.getStats().getMaxCombatReadiness().modifyMult("crew_fraction", f);
		} else {
			member.getStats().getMaxCombatReadiness().unmodify("crew_fraction");
		}
	}

	public float getMalfunctionThreshold(MutableShipStatsAPI stats) {
		return MALFUNCTION_THRESHOLD;
	}

	public float getCriticalMalfunctionThreshold(MutableShipStatsAPI stats) {
		return CRITICAL_MALFUNCTION_THRESHOLD;
	}
}
