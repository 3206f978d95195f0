/* Stand-in for the maker's modding API: what a hull mod does, written as a script. */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public interface HullModEffect {

	/** Whether the mod changes what weapons and wings cost in ordnance points. */
	boolean affectsOPCosts();

	void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id);

	void applyEffectsAfterShipCreation(ShipAPI ship, String id);

	void advanceInCampaign(FleetMemberAPI member, float amount);
}
