/* Stand-in for the maker's modding API: works out how an action of the player changes their
 * standing with a faction or a person. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;

public interface ReputationActionResponsePlugin {

	/** The change in standing that an action caused. */
	public static class ReputationAdjustmentResult {
		public float delta;

		public ReputationAdjustmentResult(float delta) {
			this.delta = delta;
		}
	}

	ReputationAdjustmentResult handlePlayerReputationAction(Object action, String factionId);
	ReputationAdjustmentResult handlePlayerReputationAction(Object action, PersonAPI person);
}
