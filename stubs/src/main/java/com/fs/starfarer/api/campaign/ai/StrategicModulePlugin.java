/* Stand-in for the maker's modding API: the module that turns a fleet's assignment into travel and targets. */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public interface StrategicModulePlugin {
	void advance(float amount);
	boolean isAllowedToEngage(SectorEntityToken target);
	boolean isAllowedToEvade(SectorEntityToken entity);
}
