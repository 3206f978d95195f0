/*
 * Runs the whole load in one fixed order. It clears SpecStore and reloads settings, then reads the
 * JSON spec folders and CSV tables and stores each spec under its class and id. It then reads
 * single JSON files keyed by id, the names and star system locations, and finally the rules. Any
 * read or parse error propagates and stops the load.
 */
package com.fs.starfarer.loading;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.api.loading.ContactTagSpec;
import com.fs.starfarer.api.impl.campaign.procgen.PlanetGenDataSpec;
import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.campaign.rules.Rules;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.CampaignEventSpec;
import com.fs.starfarer.loading.specs.CustomEntitySpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullModSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.IndustrySpec;
import com.fs.starfarer.loading.specs.MissileWeaponSpec;
import com.fs.starfarer.loading.specs.MusicSetSpec;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.SoundCollectionSpec;
import com.fs.starfarer.loading.specs.SubmarketSpec;
import com.fs.starfarer.loading.specs.TerrainSpec;
import com.fs.starfarer.rpg.Personality;
import com.fs.starfarer.settings.StarfarerSettings;

/**
 * The loading step of the program's start: reads the settings and every spec, name list and table
 * from the data folder into SpecStore and the stores beside it. Run it before the game starts.
 */
public class ResourceLoaderState {

	private static final Logger log = Logger.getLogger(ResourceLoaderState.class);

	public static final String STAR_SYSTEM_LOCATIONS = "data/config/star_system_locations.json";

	/** Loads everything; the program's start calls it once, before the game window opens. */
	public static void loadAll() throws IOException, JSONException {
		// Each call uses a fresh instance. Because load begins by clearing SpecStore, a second
		// call replaces what the first one stored.
		new ResourceLoaderState().load();
	}

	private void load() throws IOException, JSONException {
		// Clearing first keeps specs from an earlier load out of the new set.
		SpecStore.clear();
		StarfarerSettings.reload();

		for (JSONObject json : readFiles("data/hulls", ".ship")) {
			HullSpec spec = new HullSpec(json);
			SpecStore.addSpec(HullSpec.class, spec.getHullId(), spec);
		}
		for (JSONObject json : readFiles("data/weapons", ".wpn")) {
			BaseWeaponSpec spec = createWeaponSpec(json);
			SpecStore.addSpec(BaseWeaponSpec.class, spec.getWeaponId(), spec);
		}
		for (JSONObject json : readFiles("data/hullmods", ".hullmod")) {
			HullModSpec spec = new HullModSpec(json);
			SpecStore.addSpec(HullModSpec.class, spec.getId(), spec);
		}
		// Wings share data/hulls with the hulls and are told apart from them only by the ".wing"
		// extension.
		for (JSONObject json : readFiles("data/hulls", ".wing")) {
			FighterWingSpec spec = new FighterWingSpec(json);
			SpecStore.addSpec(FighterWingSpec.class, spec.getId(), spec);
		}
		for (JSONObject json : readFiles("data/variants", ".variant")) {
			HullVariantSpec spec = new HullVariantSpec(json);
			// Every variant read from data/variants is marked as a stock variant.
			spec.setSource(VariantSource.STOCK);
			SpecStore.addSpec(HullVariantSpec.class, spec.getHullVariantId(), spec);
		}

		JSONObject personalities = LoadingUtils.loadJSON("data/characters/personalities.json");
		// getNames gives null for an empty object, so this file and the other id-keyed files
		// loaded below must each hold at least one entry for the loop to run.
		for (String id : JSONObject.getNames(personalities)) {
			SpecStore.addSpec(Personality.class, id, createPersonality(id, personalities.getJSONObject(id)));
		}
		// Each table is read through readCSV, so a row with a blank id never reaches its spec's
		// constructor.
		for (JSONObject row : readCSV("data/campaign/contact_tag_data.csv")) {
			SpecStore.addSpec(ContactTagSpec.class, row.getString("id"), new ContactTagSpec(row));
		}
		for (JSONObject row : readCSV("data/campaign/commodities.csv")) {
			SpecStore.addSpec(CommoditySpec.class, row.getString("id"), new CommoditySpec(row));
		}
		for (JSONObject row : readCSV("data/campaign/market_conditions.csv")) {
			SpecStore.addSpec(MarketConditionSpec.class, row.getString("id"), new MarketConditionSpec(row));
		}
		for (JSONObject row : readCSV("data/campaign/industries.csv")) {
			SpecStore.addSpec(IndustrySpec.class, row.getString("id"), new IndustrySpec(row));
		}
		for (JSONObject row : readCSV("data/campaign/submarkets.csv")) {
			SpecStore.addSpec(SubmarketSpec.class, row.getString("id"), new SubmarketSpec(row));
		}
		for (JSONObject row : readCSV("data/campaign/special_items.csv")) {
			SpecStore.addSpec(SpecialItemSpec.class, row.getString("id"), new SpecialItemSpec(row));
		}
		for (JSONObject json : readFiles("data/world/factions", ".faction")) {
			FactionSpec spec = new FactionSpec(json);
			SpecStore.addSpec(FactionSpec.class, spec.getId(), spec);
			// A faction with "enabled": false is still stored, and only then marked disabled. A
			// file without the key counts as enabled.
			if (!json.optBoolean("enabled", true)) SpecStore.setSpecEnabled(FactionSpec.class, spec.getId(), false);
		}

		JSONObject sounds = LoadingUtils.loadJSON("data/config/sounds.json");
		for (String id : JSONObject.getNames(sounds)) {
			SpecStore.addSpec(SoundCollectionSpec.class, id, new SoundCollectionSpec(sounds.getJSONObject(id)));
		}
		JSONObject events = LoadingUtils.loadJSON("data/campaign/events.json");
		for (String id : JSONObject.getNames(events)) {
			SpecStore.addSpec(CampaignEventSpec.class, id, new CampaignEventSpec(id, events.getJSONObject(id)));
		}

		PersonNameStore.loadNames();
		StarSystemLocations.loadLocations(STAR_SYSTEM_LOCATIONS);

		loadCampaignEntitySpecs();
		// The rules come last and are given this loader instance.
		Rules.loadRules(this);
	}

	/** Planets, terrain, custom entities, pings and music sets: one JSON object per file, by id. */
	private static void loadCampaignEntitySpecs() throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadJSON("data/config/planets.json");
		for (String id : JSONObject.getNames(json)) {
			// Entries in planets.json carry their id only as their key. The key is written into
			// the entry object itself before the spec is built from it.
			SpecStore.addSpec(PlanetSpec.class, id, new PlanetSpec(json.getJSONObject(id).put("id", id)));
		}
		json = LoadingUtils.loadJSON("data/campaign/procgen/planet_gen_data.json");
		for (String id : JSONObject.getNames(json)) {
			SpecStore.addSpec(PlanetGenDataSpec.class, id, new PlanetGenDataSpec(json.getJSONObject(id)));
		}
		json = LoadingUtils.loadJSON("data/campaign/terrain.json");
		for (String id : JSONObject.getNames(json)) {
			SpecStore.addSpec(TerrainSpec.class, id, new TerrainSpec(id, json.getJSONObject(id)));
		}
		json = LoadingUtils.loadJSON("data/config/custom_entities.json");
		for (String id : JSONObject.getNames(json)) {
			SpecStore.addSpec(CustomEntitySpec.class, id, new CustomEntitySpec(id, json.getJSONObject(id)));
		}
		json = LoadingUtils.loadJSON("data/campaign/pings.json");
		for (String id : JSONObject.getNames(json)) {
			SpecStore.addSpec(CampaignPingSpec.class, id, new CampaignPingSpec(json.getJSONObject(id)));
		}
		json = LoadingUtils.loadJSON("data/config/music.json");
		for (String id : JSONObject.getNames(json)) {
			SpecStore.addSpec(MusicSetSpec.class, id, new MusicSetSpec(id, json.getJSONObject(id)));
		}
	}

	/** By "specClass": "projectile", "beam" or "missile". */
	private static BaseWeaponSpec createWeaponSpec(JSONObject json) throws JSONException {
		// The match is exact and case-sensitive, so a file with "Beam" reaches the exception below
		// with its weapon id in the message.
		String specClass = json.getString("specClass");
		if (specClass.equals("projectile")) return new ProjectileWeaponSpec(json);
		if (specClass.equals("beam")) return new BeamWeaponSpec(json);
		if (specClass.equals("missile")) return new MissileWeaponSpec(json);
		throw new JSONException("Weapon [" + json.optString("id") + "] has unknown specClass [" + specClass + "]");
	}

	/** Name, description, bravery and affinities by combat task type; affinities default to 1. */
	private static Personality createPersonality(String id, JSONObject json) throws JSONException {
		Personality p = new Personality(id);
		p.setDisplayName(json.getString("name"));
		p.setDescription(json.optString("description", ""));
		// Name and bravery are required, so getString and getDouble throw when either is missing.
		// A missing description becomes "".
		p.setBravery((float) json.getDouble("bravery"));
		JSONObject affinities = json.optJSONObject("affinities");
		// The null check on getNames lets an empty affinities object pass. Each key must be the
		// exact name of a CombatTaskType constant, such as "DEFEND", or valueOf throws.
		if (affinities != null && JSONObject.getNames(affinities) != null) {
			for (String type : JSONObject.getNames(affinities)) {
				p.setAffinity(CombatTask.CombatTaskType.valueOf(type), (float) affinities.getDouble(type));
			}
		}
		return p;
	}

	/** The JSON files of the folder with this extension, in file name order; a parse error names the file. */
	private static List<JSONObject> readFiles(String dir, String extension) throws IOException, JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		File[] files = LoadingUtils.getFile(dir).listFiles();
		// listFiles gives null when the folder is missing or is not a folder, and that case yields
		// an empty list rather than an error.
		if (files == null) return result;
		// Sorting the files by path makes the load order independent of the order the file system
		// lists them in.
		Arrays.sort(files);
		for (File file : files) {
			// The suffix test is case-sensitive, so "a.SHIP" is skipped when ".ship" is wanted.
			if (!file.getName().endsWith(extension)) continue;
			String path = dir + "/" + file.getName();
			log.info("Loading " + path);
			try {
				result.add(LoadingUtils.loadJSON(path));
			} catch (JSONException e) {
				// Only JSON errors are rewrapped with the path. An IOException propagates as it
				// is.
				throw new JSONException("Error in " + path + ": " + e.getMessage(), e);
			}
		}
		return result;
	}

	/** The rows of a CSV table with an "id" column; rows without an id are skipped. */
	private static List<JSONObject> readCSV(String path) throws IOException, JSONException {
		List<String> keys = new ArrayList<String>();
		keys.add("id");
		// Passing true makes loadCSV drop rows whose id cell is blank; it also throws when the
		// table has no id column.
		JSONArray rows = LoadingUtils.loadCSV(keys, path, true);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			result.add(rows.getJSONObject(i));
		}
		return result;
	}
}
