/* Stand-in for the maker's modding API: the core's handling of a discovered entity, which is
   discovered only once. */
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.listeners.DiscoverEntityPlugin;

public class CoreDiscoverEntityPlugin implements DiscoverEntityPlugin {

	public void discoverEntity(SectorEntityToken entity) {
		entity.setDiscoverable(false);
	}
}
