/* Stand-in for the maker's modding API: radio chatter around a busy world; nothing to see. */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public class RadioChatterTerrainPlugin extends BaseRingTerrain {

	public static class RadioChatterParams extends RingParams {
		public RadioChatterParams(float outerRadius, float innerRadius, SectorEntityToken relatedEntity) {
			super(outerRadius - innerRadius, (outerRadius + innerRadius) / 2f, relatedEntity, null);
		}
	}
}
