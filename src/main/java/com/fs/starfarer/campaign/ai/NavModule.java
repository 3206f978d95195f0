package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.NavigationModulePlugin;
import com.fs.starfarer.api.util.TimeoutTracker;
import com.fs.starfarer.campaign.CampaignEngine;

/**
 * Keeps the entities the fleet must not steer around for a while (e.g. a star corona it burns
 * through to reach a jump point).
 */
public class NavModule implements NavigationModulePlugin {

	private TimeoutTracker<SectorEntityToken> doNotAvoid = new TimeoutTracker<SectorEntityToken>();

	public void doNotAvoid(SectorEntityToken entity, float days) {
		// The entity is exempt from avoidance for the given number of days.
		doNotAvoid.set(entity, days);
	}

	public void advance(float amount) {
		// Timeouts run in campaign days, so frame time is converted first.
		doNotAvoid.advance(CampaignEngine.getInstance().getClock().convertToDays(amount));
	}
}
