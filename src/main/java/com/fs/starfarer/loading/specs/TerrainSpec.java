package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A terrain type from data/campaign/terrain.json: its id and the plugin class that runs it.
 */
public class TerrainSpec {

	private String id;
	private String pluginClass;

	public TerrainSpec(String id, JSONObject json) throws JSONException {
		this.id = id;
		// plugin is required; getString throws JSONException when it is missing.
		pluginClass = json.getString("plugin");
		// The class is loaded as the spec is built, before any instance is asked for.
		ScriptStore.loadScript(pluginClass);
	}

	/**
	 * A new plugin of this type, set up for the entity with the given parameters.
	 */
	public CampaignTerrainPlugin getNewPluginInstance(SectorEntityToken entity, Object param) {
		// Each call makes a new plugin, so entities never share one.
		CampaignTerrainPlugin plugin = (CampaignTerrainPlugin) ScriptStore.getScriptInstance(pluginClass);
		// init runs before the plugin is returned, so callers get it already bound to this terrain
		// id and the entity.
		plugin.init(id, entity, param);
		return plugin;
	}
}
