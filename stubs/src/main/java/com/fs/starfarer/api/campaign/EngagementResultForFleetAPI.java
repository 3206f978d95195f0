/* Stand-in for the maker's modding API: one side's result of an engagement. */
package com.fs.starfarer.api.campaign;

public interface EngagementResultForFleetAPI {
	CampaignFleetAPI getFleet();
}
