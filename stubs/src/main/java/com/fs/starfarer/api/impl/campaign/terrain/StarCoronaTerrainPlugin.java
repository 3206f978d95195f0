/* Stand-in for the maker's modding API: a star's corona, drawn as a glow in the star's light
   colour fading out from the inner radius to the outer one. */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.renderers.RingRenderer;

import java.awt.Color;
import java.util.EnumSet;

public class StarCoronaTerrainPlugin extends BaseRingTerrain {

	public static class CoronaParams extends RingParams {
		public float windBurnLevel;
		public float flareProbability;
		public float crLossMult;

		public CoronaParams(float outerRadius, float innerRadius, SectorEntityToken relatedEntity,
							float windBurnLevel, float flareProbability, float crLossMult) {
			super(outerRadius - innerRadius, (outerRadius + innerRadius) / 2f, relatedEntity, null);
			this.windBurnLevel = windBurnLevel;
			this.flareProbability = flareProbability;
			this.crLossMult = crLossMult;
		}
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.of(CampaignEngineLayers.RINGS);
	}

	@Override
	public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
		Color color = Color.white;
		if (params.relatedEntity instanceof PlanetAPI && ((PlanetAPI) params.relatedEntity).getLightColorOverrideIfStar() != null) {
			color = ((PlanetAPI) params.relatedEntity).getLightColorOverrideIfStar();
		}
		float outer = params.middleRadius + params.bandWidthInEngine / 2f;
		RingRenderer.drawRing(null, entity.getLocation().x, entity.getLocation().y, 0f, 360f, 20f,
				outer, params.bandWidthInEngine, color, 0, 60, viewport.getAlphaMult(), true);
	}
}
