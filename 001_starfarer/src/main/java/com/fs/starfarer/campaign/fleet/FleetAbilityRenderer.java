/*
 * Renders the abilities of a fleet inside the campaign's layered renderer. It reports the union of
 * the layers its abilities are active on, and passes each layer's render call only to abilities
 * active on that layer.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.LayeredRenderer;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.combat.CombatViewport;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class FleetAbilityRenderer implements LayeredRenderable<CampaignEngineLayers, CombatViewport>{
	private CampaignFleet fleet;
	/**
	 * Null rather than empty when no ability is active on any layer.
	 */
	private EnumSet<CampaignEngineLayers> layers = null;
	
	public FleetAbilityRenderer(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	/**
	 * Rebuilds the union of every ability's active layers and asks the location's renderer to
	 * recompile this object only when the set changed, including a change to or from null.
	 */
	public void updateLayers() {
		Set<CampaignEngineLayers> newLayers = new HashSet<CampaignEngineLayers>();
		EnumSet<CampaignEngineLayers> prevLayers = layers;
		
		for (AbilityPlugin ap : fleet.getAbilities().values()) {
			EnumSet<CampaignEngineLayers> set = ap.getActiveLayers();
			if (set == null) continue;
			newLayers.addAll(set);
		}
		
		if (newLayers.isEmpty()) {
			this.layers = null;
		} else {
			this.layers = EnumSet.copyOf(newLayers);
		}
		
		if ((layers == null && prevLayers != null) |
			(layers != null && prevLayers == null) |
			(prevLayers != null && !prevLayers.equals(layers))) {
			LayeredRenderer lr = fleet.getContainingLocation().getRenderer();
			if (lr != null) lr.recompile(this);
		}
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}

	@Override
	public void render(CampaignEngineLayers layers, CombatViewport ctx) {
		for (AbilityPlugin ap : fleet.getAbilities().values()) {
			EnumSet<CampaignEngineLayers> apLayers = ap.getActiveLayers();
			if (apLayers == null) continue;
			// An ability is skipped when it is not active on the layer being drawn.
			if (!apLayers.contains(layers)) continue;
			ap.render(layers, ctx);
		}
	}
	
}
