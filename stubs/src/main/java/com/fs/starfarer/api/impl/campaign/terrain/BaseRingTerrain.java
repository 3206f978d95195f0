/* Stand-in for the maker's modding API: terrain shaped as a ring band around the entity it
   follows; draws nothing of its own. */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.prototype.Utils;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class BaseRingTerrain implements CampaignTerrainPlugin {

	public static class RingParams {
		public float bandWidthInEngine;
		public float middleRadius;
		public SectorEntityToken relatedEntity;
		public String name;

		public RingParams(float bandWidthInEngine, float middleRadius, SectorEntityToken relatedEntity, String name) {
			this.bandWidthInEngine = bandWidthInEngine;
			this.middleRadius = middleRadius;
			this.relatedEntity = relatedEntity;
			this.name = name;
		}
	}

	protected String terrainId;
	protected SectorEntityToken entity;
	protected RingParams params;

	public void init(String terrainId, SectorEntityToken entity, Object param) {
		this.terrainId = terrainId;
		this.entity = entity;
		this.params = (RingParams) param;
	}

	public SectorEntityToken getEntity() {
		return entity;
	}

	public void advance(float amount) {
	}

	public float getRenderRange() {
		return params.middleRadius + params.bandWidthInEngine / 2f;
	}

	public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.noneOf(CampaignEngineLayers.class);
	}

	public String getIconSpriteName() {
		return null;
	}

	/**
	 * True when a circle of the given radius at point overlaps the band.
	 */
	public boolean containsPoint(Vector2f point, float radius) {
		float dist = Utils.getDistance(entity.getLocation(), point);
		return dist + radius > params.middleRadius - params.bandWidthInEngine / 2f &&
			   dist - radius < params.middleRadius + params.bandWidthInEngine / 2f;
	}
}
