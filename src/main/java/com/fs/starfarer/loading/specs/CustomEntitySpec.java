/*
 * The constructor copies one JSON entry into fields, using defaults for missing keys, and, when a
 * plugin class is named, loads it through ScriptStore at once, so a missing or uncompilable plugin
 * fails while specs load rather than when an entity is first made. getPlugin later builds a fresh
 * plugin object per call from that cached class. Layer names must match CampaignEngineLayers
 * constants or construction throws IllegalArgumentException. Getters return the stored layer and
 * tag lists themselves, so changes by a caller alter the spec.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.loading.scripts.ScriptStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom entity type from data/config/custom_entities.json: its look (a sprite or a cell of a
 * sprite sheet), size, layers, tags, sensor settings and the plugin class that runs it.
 */
public class CustomEntitySpec implements CustomEntitySpecAPI {

	private String id;
	private String defaultName;
	private float defaultRadius;
	private String customDescriptionId;
	private String interactionImage;
	private String spriteName;
	private String sheetName;
	private float sheetCellSize;
	private float spriteWidth;
	private float spriteHeight;
	private String iconName;
	private String pluginClassName;
	private List<CampaignEngineLayers> layers = new ArrayList<CampaignEngineLayers>();
	private List<String> tags = new ArrayList<String>();
	private float detectionRange;
	private boolean discoverable;
	private float discoveryXP;
	private boolean showNameOnMap;
	private boolean showInCampaign;
	private boolean showIconOnMap;
	private boolean interactable;
	private boolean renderCircleIndicator;
	private boolean renderCircleIndicatorSelectionFlash;
	private boolean useLightColor;
	private boolean renderShadow;

	/**
	 * The id comes from the caller, not from the JSON, and doubles as the default name when
	 * "defaultName" is absent.
	 */
	public CustomEntitySpec(String id, JSONObject json) throws JSONException {
		this.id = id;
		defaultName = json.optString("defaultName", id);
		defaultRadius = (float) json.optDouble("defaultRadius", 10);
		customDescriptionId = json.optString("customDescriptionId", null);
		interactionImage = json.optString("interactionImage", null);
		spriteName = json.optString("sprite", null);
		sheetName = json.optString("sheet", null);
		// Stays 0 when no sheet is given; sprite width and height likewise default to 0.
		sheetCellSize = (float) json.optDouble("sheetCellSize", 0);
		spriteWidth = (float) json.optDouble("spriteWidth", 0);
		spriteHeight = (float) json.optDouble("spriteHeight", 0);
		iconName = json.optString("icon", null);
		pluginClassName = json.optString("plugin", null);
		JSONArray layersJson = json.optJSONArray("layers");
		for (int i = 0; layersJson != null && i < layersJson.length(); i++) {
			// A List keeps layers in file order and keeps any repeats; an unknown layer name
			// throws and stops construction.
			layers.add(CampaignEngineLayers.valueOf(layersJson.getString(i)));
		}
		JSONArray tagsJson = json.optJSONArray("tags");
		for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
			// Unlike a set, this list keeps duplicate tags as they appear in the file.
			tags.add(tagsJson.getString(i));
		}
		detectionRange = (float) json.optDouble("detectionRange", 0);
		discoverable = json.optBoolean("discoverable", false);
		discoveryXP = (float) json.optDouble("discoveryXP", 0);
		// Display and interaction flags default to true, except renderCircleIndicator, which
		// defaults to false like discoverable.
		showNameOnMap = json.optBoolean("showNameOnMap", true);
		showInCampaign = json.optBoolean("showInCampaign", true);
		showIconOnMap = json.optBoolean("showIconOnMap", true);
		interactable = json.optBoolean("interactable", true);
		renderCircleIndicator = json.optBoolean("renderCircleIndicator", false);
		renderCircleIndicatorSelectionFlash = json.optBoolean("renderCircleIndicatorSelectionFlash", true);
		useLightColor = json.optBoolean("useLightColor", true);
		renderShadow = json.optBoolean("renderShadow", true);
		// ScriptStore caches the loaded class, so getPlugin later skips compiling; an unknown
		// class throws a RuntimeException here.
		if (pluginClassName != null) ScriptStore.loadScript(pluginClassName);
	}

	/**
	 * A new plugin for an entity of this type, or null when the type names none.
	 */
	public CustomCampaignEntityPlugin getPlugin() {
		if (pluginClassName == null) return null;
		// Each call makes a new instance through the no-argument constructor, so entities never
		// share a plugin object.
		return (CustomCampaignEntityPlugin) ScriptStore.getScriptInstance(pluginClassName);
	}

	public String getPluginClassName() {
		return pluginClassName;
	}

	public String getDefaultName() {
		return defaultName;
	}

	public float getDefaultRadius() {
		return defaultRadius;
	}

	public String getCustomDescriptionId() {
		return customDescriptionId;
	}

	public String getInteractionImage() {
		return interactionImage;
	}

	public String getSpriteName() {
		return spriteName;
	}

	public String getSheetName() {
		return sheetName;
	}

	public float getSheetCellSize() {
		return sheetCellSize;
	}

	public float getSpriteWidth() {
		return spriteWidth;
	}

	public float getSpriteHeight() {
		return spriteHeight;
	}

	public String getIconName() {
		return iconName;
	}

	/**
	 * The live list is returned; callers that change it change the spec.
	 */
	public List<CampaignEngineLayers> getLayers() {
		return layers;
	}

	public List<String> getTags() {
		return tags;
	}

	public float getDetectionRange() {
		return detectionRange;
	}

	public boolean isDiscoverable() {
		return discoverable;
	}

	public float getDiscoveryXP() {
		return discoveryXP;
	}

	public boolean isShowNameOnMap() {
		return showNameOnMap;
	}

	public boolean isShowInCampaign() {
		return showInCampaign;
	}

	public boolean isShowIconOnMap() {
		return showIconOnMap;
	}

	public boolean isInteractable() {
		return interactable;
	}

	public boolean isRenderCircleIndicator() {
		return renderCircleIndicator;
	}

	public boolean isRenderCircleIndicatorSelectionFlash() {
		return renderCircleIndicatorSelectionFlash;
	}

	public boolean isUseLightColor() {
		return useLightColor;
	}

	public boolean isRenderShadow() {
		return renderShadow;
	}
}
