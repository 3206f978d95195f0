/* Stand-in for the maker's modding API: the state of an encounter between two fleets. */
package com.fs.starfarer.api.campaign;

public interface FleetEncounterContextPlugin {

	public static enum PursueAvailability {
		AVAILABLE,
		NO_READY_SHIPS,
	}

	public static enum DisengageHarryAvailability {
		AVAILABLE,
		NO_READY_SHIPS,
	}

	boolean isEngagedInHostilities();
	CampaignFleetAPI getWinner();
	PursueAvailability getPursuitAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other);
	DisengageHarryAvailability getDisengageHarryAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other);
}
