/* Stand-in for the maker's modding API: a mod's campaign plugin, asked to fill in memory facts. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;

public interface CampaignPlugin {
	String getId();
	void updateGlobalFacts(MemoryAPI memory);
	void updatePersonFacts(PersonAPI person, MemoryAPI memory);
	void updateMarketFacts(MarketAPI market, MemoryAPI memory);
	/** The plugin's handler for this action, or null if it leaves the action to others. */
	ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, String factionId);
	ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, PersonAPI person);
	FleetStubConverterPlugin pickStubConverter(FleetStubAPI stub);
}
