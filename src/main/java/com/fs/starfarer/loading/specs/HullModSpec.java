/*
 * Reads one hull mod from JSON into a cost table per hull size, a tag set, a hidden flag, a
 * display name and the name of its effect script class. The script class is passed to ScriptStore
 * while the spec is built, and getEffect later asks the same store for an instance and keeps it.
 * Both getCostFor overloads read the same table, the variant one through the variant's hull size.
 */
package com.fs.starfarer.loading.specs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.HullModFleetEffect;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.loading.scripts.ScriptStore;

/**
 * A hull mod, read from its .hullmod file: ordnance point cost per hull size, tags, and the
 * script class of its effect.
 */
public class HullModSpec {

	private String id;
	private Map<HullSize, Integer> costs = new HashMap<HullSize, Integer>();
	private Set<String> tags = new HashSet<String>();
	private boolean hiddenEverywhere;
	private String effectClass;
	private String displayName;
	/**
	 * Made on first use by getEffect; it is transient, so Java serialization leaves it out and the
	 * next getEffect call makes it again.
	 */
	private transient HullModEffect effect;

	public HullModSpec(JSONObject json) throws JSONException {
		id = json.getString("id");
		JSONObject costJson = json.getJSONObject("cost");
		for (HullSize size : HullSize.values()) {
			// Every HullSize gets an entry, 0 where the "cost" object lacks that size's name, so
			// getCostFor always finds a value to unbox.
			costs.put(size, costJson.optInt(size.name(), 0));
		}
		JSONArray tagsJson = json.optJSONArray("tags");
		// A missing "tags" array leaves the set empty; a repeated tag is stored once.
		for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
			tags.add(tagsJson.getString(i));
		}
		hiddenEverywhere = json.optBoolean("hiddenEverywhere", false);
		displayName = json.optString("name", id);
		effectClass = json.getString("script");
		ScriptStore.loadScript(effectClass);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getCostFor(HullSize size) {
		return costs.get(size);
	}

	public int getCostFor(HullVariantSpec variant) {
		return getCostFor(variant.getHullSize());
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	public boolean isHiddenEverywhere() {
		return hiddenEverywhere;
	}

	/** The effect script, made once. */
	public HullModEffect getEffect() {
		// One instance is kept per spec, and getFleetEffect casts this same object.
		if (effect == null) effect = (HullModEffect) ScriptStore.getScriptInstance(effectClass);
		return effect;
	}

	/** The effect script also acts on the fleet that carries the mod. */
	public HullModFleetEffect getFleetEffect() {
		return (HullModFleetEffect) getEffect();
	}
}
