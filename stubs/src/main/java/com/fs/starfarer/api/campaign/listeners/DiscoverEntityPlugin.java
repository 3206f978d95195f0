/* Stand-in for the maker's modding API: what happens when the player discovers an entity. */
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public interface DiscoverEntityPlugin {
	void discoverEntity(SectorEntityToken entity);
}
