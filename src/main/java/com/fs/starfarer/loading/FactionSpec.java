package com.fs.starfarer.loading;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.api.campaign.PersonImportance;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.specs.FactionDoctrine;

/**
 * A faction, read from its .faction file: id, the name categories its people's names are drawn
 * from (with weights), its names for ranks and posts, the voices of its people by importance
 * (with weights), and its ship roles: variant groups and doctrine.
 */
public class FactionSpec {

	/**
	 * Read through getDefaultVariantTable, not per faction.
	 */
	public static final String DEFAULT_SHIP_ROLES = "data/world/factions/default_ship_roles.json";

	/**
	 * Shared by all factions; filled on first use.
	 */
	private static FleetVariantTable defaultVariantTable;

	private String id;
	private WeightedRandomPicker<String> namePicker = new WeightedRandomPicker<String>();
	private Map<String, String> ranks = new HashMap<String, String>();
	private Map<String, String> posts = new HashMap<String, String>();
	private Map<PersonImportance, Map<String, Float>> voices = new HashMap<PersonImportance, Map<String, Float>>();
	private FleetVariantTable variantTable;
	private FactionDoctrine doctrine;
	private String shipNamePrefix;
	private WeightedRandomPicker<String> shipNameSources = new WeightedRandomPicker<String>();
	private Color color = Color.white;
	private Color baseUIColor = Color.white;
	private Color secondaryUIColor = null;
	private int secondarySegments = 0;
	private Color darkUIColor;
	private Set<String> illegalCommodities = new HashSet<String>();

	public FactionSpec(JSONObject json) throws JSONException {
		id = json.getString("id");
		// "names" is required; getJSONObject throws when it is missing.
		JSONObject names = json.getJSONObject("names");
		for (String category : JSONObject.getNames(names)) {
			namePicker.add(category, (float) names.getDouble(category));
		}
		JSONObject ranksJson = json.optJSONObject("ranks");
		if (ranksJson != null) {
			// The "ranks" object holds two objects, "ranks" and "posts"; either may be missing.
			readNames(ranksJson.optJSONObject("ranks"), ranks);
			readNames(ranksJson.optJSONObject("posts"), posts);
		}
		JSONObject voicesJson = json.optJSONObject("voices");
		if (voicesJson != null) {
			for (String importance : JSONObject.getNames(voicesJson)) {
				Map<String, Float> weights = new HashMap<String, Float>();
				JSONObject w = voicesJson.getJSONObject(importance);
				for (String voice : JSONObject.getNames(w)) {
					weights.put(voice, (float) w.getDouble(voice));
				}
				// Each importance key must match a PersonImportance constant name exactly, or
				// valueOf throws.
				voices.put(PersonImportance.valueOf(importance), weights);
			}
		}
		JSONObject roles = json.optJSONObject("shipRoles");
		if (roles != null) {
			variantTable = new FleetVariantTable(roles);
			// Doctrine is read only from inside "shipRoles", not from the top level.
			if (roles.has("doctrine")) doctrine = new FactionDoctrine(roles.getJSONObject("doctrine"));
		} else {
			variantTable = new FleetVariantTable();
		}
		// Together with the branch above, this means neither getVariantTable nor getDoctrine ever
		// returns null.
		if (doctrine == null) doctrine = new FactionDoctrine();
		shipNamePrefix = json.optString("shipNamePrefix", "");
		if (json.has("color")) color = LoadingUtils.getColor(json, "color");
		// Order matters: colour must be read first, since the base UI colour falls back to it.
		baseUIColor = json.has("baseUIColor") ? LoadingUtils.getColor(json, "baseUIColor") : color;
		if (json.has("secondaryUIColor")) secondaryUIColor = LoadingUtils.getColor(json, "secondaryUIColor");
		secondarySegments = json.optInt("secondarySegments", 0);
		// Falls back to the base UI colour darkened. With no colour keys all three are white and
		// this is Color.darker() of white, (178, 178, 178).
		darkUIColor = json.has("darkUIColor") ? LoadingUtils.getColor(json, "darkUIColor") : baseUIColor.darker();
		JSONArray illegal = json.optJSONArray("illegalCommodities");
		if (illegal != null) {
			for (int i = 0; i < illegal.length(); i++) illegalCommodities.add(illegal.getString(i));
		}
		JSONObject sources = json.optJSONObject("shipNameSources");
		// getNames returns null for an empty object; this check makes an empty section add nothing
		// rather than fail.
		if (sources != null && JSONObject.getNames(sources) != null) {
			for (String source : JSONObject.getNames(sources)) {
				shipNameSources.add(source, (float) sources.getDouble(source));
			}
		}
	}

	private static void readNames(JSONObject json, Map<String, String> names) throws JSONException {
		// A missing section or an empty object adds no names.
		if (json == null || JSONObject.getNames(json) == null) return;
		for (String id : JSONObject.getNames(json)) {
			names.put(id, json.getString(id));
		}
	}

	/** The ship roles that a faction's "includeDefault" groups take in; read on first use. */
	public static synchronized FleetVariantTable getDefaultVariantTable() {
		// Synchronized with a null check, so the file is read once. After a failure the field
		// stays null and the next call tries again.
		if (defaultVariantTable == null) {
			try {
				defaultVariantTable = new FleetVariantTable(LoadingUtils.loadJSON(DEFAULT_SHIP_ROLES));
			} catch (Exception e) {
				// Wrapped unchecked so callers need no throws clause; the file path is in the
				// message.
				throw new RuntimeException("Error loading " + DEFAULT_SHIP_ROLES, e);
			}
		}
		return defaultVariantTable;
	}

	public String getId() {
		return id;
	}

	/** Picks a name category by weight. */
	public WeightedRandomPicker<String> getNamePicker() {
		return namePicker;
	}

	/** The faction's name for the rank; null if it has none. */
	public String getRank(String rankId) {
		return ranks.get(rankId);
	}

	/** The faction's name for the post; null if it has none. */
	public String getPost(String postId) {
		return posts.get(postId);
	}

	/** A voice for a person of this importance, by weight; null if the faction has none. */
	public String pickVoice(PersonImportance importance, Random random) {
		Map<String, Float> weights = voices.get(importance);
		if (weights == null) return null;
		// A fresh picker each call, drawing from the caller's Random; the stored weights are not
		// changed.
		WeightedRandomPicker<String> picker = new WeightedRandomPicker<String>(random);
		for (String voice : weights.keySet()) {
			picker.add(voice, weights.get(voice));
		}
		return picker.pick();
	}

	public FleetVariantTable getVariantTable() {
		return variantTable;
	}

	public FactionDoctrine getDoctrine() {
		return doctrine;
	}

	/** Put before the names of the faction's ships, e.g. "ISS". */
	public String getShipNamePrefix() {
		return shipNamePrefix;
	}

	/** The faction's colour: its markers, indicators and pings. */
	public Color getColor() {
		return color;
	}

	public Color getBaseUIColor() {
		return baseUIColor;
	}

	/** Breaks the faction's markers into getSecondarySegments() arcs; null for plain markers. */
	public Color getSecondaryUIColor() {
		return secondaryUIColor;
	}

	public int getSecondarySegments() {
		return secondarySegments;
	}

	public Color getDarkUIColor() {
		return darkUIColor;
	}

	/** The commodities the faction's markets may not trade openly. */
	public Set<String> getIllegalCommodities() {
		// Returns the faction's own set, so changes to it change the faction.
		return illegalCommodities;
	}

	/** The name sources of ShipNameStore that the faction's ships are named from, by weight. */
	public WeightedRandomPicker<String> getShipNameSources() {
		// The faction's own picker, not a copy.
		return shipNameSources;
	}
}
