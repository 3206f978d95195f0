package com.fs.starfarer.loading;

import com.fs.starfarer.campaign.fleet.FleetMember;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ship names by name source (a faction's naming style), read from data/strings/ship_names.json:
 * { "source": ["name", ...], ... }.
 */
public class ShipNameStore {

	public static final String PATH = "data/strings/ship_names.json";

	private static JSONObject names = null;

	/**
	 * Loaded on the first call only. A failed load leaves names null, so the next call tries again
	 * and throws again if the file still can't be read.
	 */
	private static synchronized JSONObject getNames() {
		if (names == null) {
			try {
				names = LoadingUtils.loadJSON(PATH);
			} catch (Exception e) {
				throw new RuntimeException("Could not load " + PATH, e);
			}
		}
		return names;
	}

	/**
	 * A random name of the source, after the fleet's prefix when there is one. An unknown source
	 * takes its names from "Unknown".
	 */
	public static String generateShipName(FleetMember member, Random random, String prefix, String source) {
		if (random == null) random = new Random();
		// Each list and the "Unknown" list need at least one name, because nextInt rejects a bound
		// of zero.
		JSONArray list = getNames().optJSONArray(source);
		if (list == null) list = getNames().optJSONArray("Unknown");
		String name = list.optString(random.nextInt(list.length()));
		// A null or empty prefix gives the bare name; prefix P and name N give "P N".
		if (prefix == null || prefix.isEmpty()) return name;
		return prefix + " " + name;
	}
}
