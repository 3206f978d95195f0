package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

/**
 * Told by a location when the player's fleet reaches what it set out to interact with.
 */
public interface CampaignListener {
	/**
	 * other is the entity the player fleet set out to interact with.
	 */
	void startEncounterInvolvingPlayerFleet(CampaignFleetAPI playerFleet, SectorEntityToken other);
}
