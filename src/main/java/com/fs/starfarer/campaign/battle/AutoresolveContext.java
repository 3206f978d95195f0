package com.fs.starfarer.campaign.battle;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.campaign.fleet.FleetMember;

/**
 * The outcome of an autoresolve round between the two combined fleets of a battle: which one
 * came out ahead, and whether either can still pursue or harry.
 */
public class AutoresolveContext implements FleetEncounterContextPlugin {

	private CampaignFleetAPI winner;
	/**
	 * False until a round has been resolved.
	 */
	private boolean engaged = false;

	public void setWinner(CampaignFleetAPI winner) {
		this.winner = winner;
	}

	public void setEngagedInHostilities(boolean engaged) {
		this.engaged = engaged;
	}

	public CampaignFleetAPI getWinner() {
		return winner;
	}

	public boolean isEngagedInHostilities() {
		return engaged;
	}

	public PursueAvailability getPursuitAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other) {
		// One deployable ship is enough; other is not consulted.
		return hasReadyShips(fleet) ? PursueAvailability.AVAILABLE : PursueAvailability.NO_READY_SHIPS;
	}

	public DisengageHarryAvailability getDisengageHarryAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other) {
		return hasReadyShips(fleet) ? DisengageHarryAvailability.AVAILABLE : DisengageHarryAvailability.NO_READY_SHIPS;
	}

	private boolean hasReadyShips(CampaignFleetAPI fleet) {
		// An empty fleet or one with no deployable ship gives NO_READY_SHIPS.
		for (Object member : fleet.getFleetData().getMembersListCopy()) {
			if (((FleetMember) member).canBeDeployedForCombat()) return true;
		}
		return false;
	}
}
