/* Stand-in for the maker's modding API: what a hull mod does to the fleet that carries it. */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;

public interface HullModFleetEffect {
	void onFleetSync(CampaignFleetAPI fleet);
}
