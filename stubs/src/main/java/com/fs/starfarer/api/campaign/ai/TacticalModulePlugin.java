/* Stand-in for the maker's modding API: the module that moves a fleet to its travel destination or target. */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.SectorEntityToken;

import org.lwjgl.util.vector.Vector2f;

public interface TacticalModulePlugin {
	boolean isBusy();
	boolean isFleeing();
	void setTravelDestination(Vector2f dest, float priority);
	void setPriorityTarget(SectorEntityToken target, float days, boolean follow);
	SectorEntityToken getTarget();
	float getPursuitDays();
}
