/* Stand-in for the maker's modding API: a campaign battle between two sides of fleets. */
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface BattleAPI {

	public static enum BattleSide {
		ONE,
		TWO,
		NO_JOIN,
	}

	boolean canJoin(CampaignFleetAPI fleet);
	boolean join(CampaignFleetAPI fleet);
	CampaignFleetAPI getClosestInvolvedFleetTo(CampaignFleetAPI fleet);
	boolean isPlayerInvolved();
	List<CampaignFleetAPI> getSnapshotBothSides();
	boolean isPlayerPrimary();
	CampaignFleetAPI getPlayerCombined();
}
