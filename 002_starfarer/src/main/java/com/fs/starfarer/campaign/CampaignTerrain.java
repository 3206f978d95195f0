/*
 * Creates a neutral-faction terrain entity whose advance, rendering, layers and icon come from a
 * CampaignTerrainPlugin. The plugin is made by the TerrainSpec for the terrain type. The spec is
 * not saved; readResolve() looks it up again by type. The constructor calls readResolve() itself
 * so the spec is loaded before the plugin is created.
 */
package com.fs.starfarer.campaign;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.TerrainSpec;
import com.fs.util.DoNotObfuscate;

import java.util.EnumSet;

public class CampaignTerrain extends BaseCampaignEntity implements DoNotObfuscate, CampaignTerrainAPI {

	private CampaignTerrainPlugin plugin;
	
	private transient TerrainSpec spec = null;
	private final String type;
	
	/**
	 * Stays 0 unless setRadius() is called; nothing in this class derives it from the spec or the
	 * plugin.
	 */
	private float radius = 0;
	
	/**
	 * The id is passed to super as null. readResolve() has to run before the plugin line because
	 * it sets spec.
	 */
	public CampaignTerrain(String type, Object param) {
		super(null);
		this.type = type;
		setFaction(CampaignEngine.getInstance().getFaction("neutral"));
		// loads the spec for this terrain type
		readResolve();
		setFacing(90f);
		addTag("terrain");
		plugin = spec.getNewPluginInstance(this, param);
	}
	
	public boolean isShowNameOnMap() {
		return false;
	}
	public boolean isShowInCampaign() {
		return false;
	}
	public boolean isShowIconOnMap() {
		return false;
	}
	
	@Override
	protected Object readResolve() {
		super.readResolve();
		spec = SpecStore.getSpec(TerrainSpec.class, type);
		return this;
	}

	@Override
	protected Object writeReplace() {
		super.writeReplace();
		return this;
	}
	
	
	public TerrainSpec getSpec() {
		return spec;
	}

	@Override
	public boolean isRenderCircleIndicator() {
		return false;
	}
	@Override
	public boolean isRenderCircleIndicatorSelectionFlash() {
		return false;
	}
	public String getIconSpriteName() {
		return plugin.getIconSpriteName();
	}

	@Override
	public void advance(float amount) {
		// Begin and end calls are nested, and each begin is closed on every path, including when
		// plugin is null.
		Profiler.begin("Terrain advance");
		 
		super.advance(amount);
		if (plugin != null) {
			Profiler.begin("Terrain plugin advance");
			plugin.advance(amount);
			Profiler.end();
		}
		Profiler.end();
	}
	
	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (plugin != null) {
			// Culling uses the plugin's render range rather than radius, so large terrain can
			// still draw when its centre is off screen.
			if (viewport.isNearViewport(getLocation(), plugin.getRenderRange())) {
				plugin.render(layer, viewport);
			}
		}
	}
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return plugin.getActiveLayers();
	}
	public CampaignTerrainPlugin getPlugin() {
		return plugin;
	}

	@Override
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
	public String getType() {
		return type;
	}

	public boolean isStar() {
		return false;
	}
}
