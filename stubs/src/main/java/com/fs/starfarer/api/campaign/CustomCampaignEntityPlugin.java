/* Stand-in for the maker's modding API: the script behind a custom entity. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.combat.ViewportAPI;

public interface CustomCampaignEntityPlugin {
	void init(SectorEntityToken entity, Object params);
	void advance(float amount);
	float getRenderRange();
	void render(CampaignEngineLayers layer, ViewportAPI viewport);
}
