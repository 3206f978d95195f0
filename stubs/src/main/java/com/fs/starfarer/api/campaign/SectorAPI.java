/* Stand-in for the maker's modding API: the running campaign sector as scripts see it. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.awt.Color;

public interface SectorAPI {
	CampaignClockAPI getClock();
	LocationAPI getCurrentLocation();
	void setCurrentLocation(LocationAPI location);
	CampaignFleetAPI getPlayerFleet();
	PersonAPI getPlayerPerson();
	MutableCharacterStatsAPI getPlayerStats();
	FactionAPI getFaction(String id);
	EconomyAPI getEconomy();
	GenericPluginManagerAPI getGenericPlugins();
	PluginPickerAPI getPluginPicker();
	boolean isInFastAdvance();
	EveryFrameScript addPing(SectorEntityToken entity, String type);
	EveryFrameScript addPing(SectorEntityToken entity, String type, Color color);
	void reportBattleOccurred(CampaignFleetAPI fleet, BattleAPI battle);
	void reportBattleFinished(CampaignFleetAPI fleet, BattleAPI battle);
}
