/* Stand-in for the maker's modding API: a fleet in the campaign. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;

import java.util.List;
import java.util.Map;

/**
 * This stub declares only a small part of the public fleet interface; any fleet method not listed
 * here is missing, so code compiled against it proves nothing about the rest.
 */
public interface CampaignFleetAPI extends SectorEntityToken {
	FleetDataAPI getFleetData();
	FleetMemberAPI getFlagship();
	int getFleetPoints();
	boolean isEmpty();
	boolean isAlive();

	CampaignFleetAIAPI getAI();
	void setAI(CampaignFleetAIAPI ai);
	void setAIMode(boolean aiMode);

	BattleAPI getBattle();
	void setBattle(BattleAPI battle);
	void setNoEngaging(float days);

	boolean isPlayerFleet();
	boolean isStationMode();
	boolean isInHyperspaceTransition();
	boolean knowsWhoPlayerIs();
	boolean isTransponderOn();
	void setTransponderOn(boolean on);
	boolean isHostileTo(SectorEntityToken other);
	boolean isFriendlyTo(SectorEntityToken other);

	void setName(String name);
	PersonAPI getCommander();
	void setCommander(PersonAPI commander);
	MutableCharacterStatsAPI getCommanderStats();
	void setMemory(MemoryAPI memory);
	MutableFleetStatsAPI getStats();
	Map<String, AbilityPlugin> getAbilities();
	List<FleetEventListener> getEventListeners();

	void setLocation(float x, float y);
	void setVelocity(float x, float y);
	void setMoveDestination(float x, float y);
	void setInteractionTarget(SectorEntityToken target);
}
