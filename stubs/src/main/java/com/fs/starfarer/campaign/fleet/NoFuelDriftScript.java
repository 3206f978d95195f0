/* Plain stand-in for the script that lets the player's fleet drift when it runs out of fuel in
 * hyperspace: fleets burn no fuel in this build, so it never has to act. */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.EveryFrameScript;

public class NoFuelDriftScript implements EveryFrameScript {

	public boolean isDone() {
		return false;
	}

	public boolean runWhilePaused() {
		return false;
	}

	public void advance(float amount) {
	}
}
