/* Stand-in for the maker's modding API: the script behind a terrain entity. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.combat.ViewportAPI;

import java.util.EnumSet;

public interface CampaignTerrainPlugin {
	void init(String terrainId, SectorEntityToken entity, Object param);
	void advance(float amount);
	float getRenderRange();
	void render(CampaignEngineLayers layer, ViewportAPI viewport);
	EnumSet<CampaignEngineLayers> getActiveLayers();
	String getIconSpriteName();
}
