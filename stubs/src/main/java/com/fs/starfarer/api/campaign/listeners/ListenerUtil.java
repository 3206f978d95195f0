/* Stand-in for the maker's modding API: passes campaign events on to the typed listeners of the
 * listener manager. No typed listener can be registered in this build, so there is nobody to
 * tell. */
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/**
 * Empty methods here; the game's notify registered listeners.
 */
public class ListenerUtil {

	public static void reportCurrentLocationChanged(LocationAPI prev, LocationAPI curr) {
	}

	public static void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
	}

	public static void reportBattleOccurred(CampaignFleetAPI fleet, CampaignFleetAPI primaryWinner, BattleAPI battle) {
	}

	public static void reportPlayerOpenedMarket(MarketAPI market) {
	}

	public static void reportPlayerClosedMarket(MarketAPI market) {
	}

	public static void reportPlayerOpenedMarketAndCargoUpdated(MarketAPI market) {
	}
}
