/* Stand-in for the maker's modding API implementation: the core lifecycle plugin, as far as the economy uses it. */
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class CoreLifecyclePluginImpl {

	/** A busy market has orbital junk around it: five pieces per market size. */
	public static void addJunk(MarketAPI market) {
		SectorEntityToken entity = market.getPrimaryEntity();
		if (entity == null) return;
		float r = entity.getRadius();
		market.getContainingLocation().addOrbitalJunk(entity, "orbital_junk", market.getSize() * 5,
				r + 50f, r + 150f, r + 100f, 50f, 20f, 40f, 0f, 0f);
	}
}
