/* Stand-in for the maker's modding API: the module that keeps track of what a fleet steers around. */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public interface NavigationModulePlugin {
	void doNotAvoid(SectorEntityToken entity, float days);
}
