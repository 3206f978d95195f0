/* Stand-in for the maker's modding API: a person (captain, commander, officer, contact). */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public interface PersonAPI {
	void setMarket(MarketAPI market);

	boolean isPlayer();

	String getId();

	void setFleet(CampaignFleetAPI fleet);

	void setFaction(String factionId);

	boolean hasTag(String tag);
	MutableCharacterStatsAPI getStats();
	com.fs.starfarer.api.campaign.rules.MemoryAPI getMemoryWithoutUpdate();
}
