/* Plain stand-in for the refit screen's state: the entity the fleet refits at, if any. */
package com.fs.starfarer.coreui.refit;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public class RefitState {

	private SectorEntityToken otherEntity;

	public RefitState(SectorEntityToken otherEntity) {
		this.otherEntity = otherEntity;
	}

	/** The station or market refitted at; null for a refit in the field. */
	public SectorEntityToken getOtherEntity() {
		return otherEntity;
	}
}
