/* Stand-in for the maker's modding API: the base of hull mod scripts, which does nothing until a
 * script overrides a step. */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class BaseHullMod implements HullModEffect, HullModFleetEffect {

	public boolean affectsOPCosts() {
		return false;
	}

	public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
	}

	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
	}

	public void advanceInCampaign(FleetMemberAPI member, float amount) {
	}

	public void onFleetSync(CampaignFleetAPI fleet) {
	}
}
