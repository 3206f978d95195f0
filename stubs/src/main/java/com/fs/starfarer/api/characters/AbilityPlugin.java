/* Stand-in for the maker's modding API: an ability a campaign fleet has (e.g. emergency burn). */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.ViewportAPI;

import java.util.EnumSet;

public interface AbilityPlugin {
	void activate();
	void advance(float amount);
	boolean isActiveOrInProgress();
	void fleetJoinedBattle(BattleAPI battle);
	void fleetLeftBattle(BattleAPI battle, boolean engagedInHostilities);
	void fleetOpenedMarket(MarketAPI market);
	EnumSet<CampaignEngineLayers> getActiveLayers();
	void render(CampaignEngineLayers layer, ViewportAPI viewport);
}
