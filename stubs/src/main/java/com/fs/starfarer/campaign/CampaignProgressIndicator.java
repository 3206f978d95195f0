/* Plain stand-in for the campaign's progress indicator, a bar shown over an entity for a set
 * time; nothing in this build opens one, and it draws nothing. */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignProgressIndicatorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public class CampaignProgressIndicator implements CampaignProgressIndicatorAPI {
	private String text;
	private SectorEntityToken owner;
	private float duration;

	public CampaignProgressIndicator(String text, SectorEntityToken owner, float duration) {
		this.text = text;
		this.owner = owner;
		this.duration = duration;
	}

	public void renderOverlay(float alphaMult) {
	}
}
