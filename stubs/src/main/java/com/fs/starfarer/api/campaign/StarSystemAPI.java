/* Stand-in for the maker's modding API: a star system location. */
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface StarSystemAPI extends LocationAPI {
	PlanetAPI getStar();
	SectorEntityToken getCenter();
	List<CampaignTerrainAPI> getTerrainCopy();
}
