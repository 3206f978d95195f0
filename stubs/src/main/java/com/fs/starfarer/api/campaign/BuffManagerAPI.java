/* Stand-in for the maker's modding API: the temporary effects (buffs) on a fleet member. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public interface BuffManagerAPI {

	/** One temporary effect: applied to a member's stats, advanced, and removed once expired. */
	public static interface Buff {
		String getId();
		void apply(FleetMemberAPI member);
		void advance(float days);
		boolean isExpired();
	}
}
