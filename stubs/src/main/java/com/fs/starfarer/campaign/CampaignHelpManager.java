/* Plain stand-in for the campaign's help manager, which opens help pop-ups at the right moments:
 * no pop-up is ever due in this build. */
package com.fs.starfarer.campaign;

public class CampaignHelpManager {

	public void advance(float amount) {
	}
}
