/* Stand-in for the maker's modding API: one ship or fighter wing in a fleet. */
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

public interface FleetMemberAPI {
	String getId();

	PersonAPI getCaptain();

	void setCaptain(PersonAPI captain);

	boolean isFlagship();

	void setFlagship(boolean flagship);

	boolean isStation();

	void setAlly(boolean ally);

	int getFleetPointCost();

	ShipHullSpecAPI getHullSpec();

	float getMemberStrength();

	boolean canBeDeployedForCombat();

	RepairTrackerAPI getRepairTracker();

	void setFleetCommanderForStats(PersonAPI commander, FleetDataAPI fleetData);

	float getCrewFraction();

	MutableShipStatsAPI getStats();

	ShipVariantAPI getVariant();
}
