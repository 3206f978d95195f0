/* Stand-in for the maker's modding API: a terrain entity driven by its plugin. */
package com.fs.starfarer.api.campaign;

public interface CampaignTerrainAPI extends SectorEntityToken {
	CampaignTerrainPlugin getPlugin();
}
