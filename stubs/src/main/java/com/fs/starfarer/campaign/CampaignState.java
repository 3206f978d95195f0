/* Plain stand-in for the engine's campaign game state (the screen that shows the sector and its
 * UI): it keeps the messages it is given and whether the UI is hidden. As the campaign's listener
 * it takes the player fleet's encounters: with no dialog to open, each is told in a message, and a
 * hostile fleet fights it out in a battle on the map. */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.fleet.Battle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CampaignState implements CampaignListener {

	/** The kind of dialog the campaign screen is showing. */
	public static enum DialogType {
	}

	private boolean hideUI = false;
	private List<String> messages = new ArrayList<String>();

	public boolean isHideUI() {
		return hideUI;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public void addMessage(String message, Color color) {
		messages.add(message);
	}

	public void startEncounterInvolvingPlayerFleet(CampaignFleetAPI playerFleet, SectorEntityToken other) {
		if (playerFleet.getBattle() != null) return;
		playerFleet.setInteractionTarget(null);
		addMessage(other.getName());
		if (other instanceof CampaignFleetAPI) {
			CampaignFleetAPI fleet = (CampaignFleetAPI) other;
			if (fleet.getBattle() == null && fleet.getAI() != null && fleet.getAI().isHostileTo(playerFleet)) {
				new Battle(playerFleet, fleet);
			}
		}
	}
}
