/* Stand-in for the maker's modding API: the AI of a fleet that is not spawned. */
package com.fs.starfarer.api.campaign.ai;

public interface FleetStubAI {
	void advance(float amount);
}
