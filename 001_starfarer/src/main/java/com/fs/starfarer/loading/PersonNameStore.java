/*
 * Loads person_names.csv into a static map from gender to usage (first or last name) to name
 * category to names. A faction's name picker then draws first and last names from this map.
 * loadNames must run before any name is generated; a second call appends duplicate names, because
 * the lists are only ever added to. Usage.ANY is never filled by loadNames.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.campaign.Faction;
import com.fs.util.DoNotObfuscate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonNameStore {

	public static enum Usage implements DoNotObfuscate {
		FIRST, LAST, ANY
	}
	
	/**
	 * Filled lazily by getNameMap and getNameList, so missing levels appear as empty maps and
	 * lists rather than nulls.
	 */
	private static Map<FullName.Gender, Map<Usage, Map<String, List<String>>>> namesByGenderAndUsage = new HashMap<>();
	
	public static void loadNames() throws JSONException, IOException {
		List<String> names = new ArrayList<String>();
		names.add("name");
		names.add("gender");
		names.add("usage");
		names.add("category");
		JSONArray array = LoadingUtils.loadCSV(names, "data/characters/person_names.csv", false);
		for (int i = 0; i < array.length(); i++) {
			JSONObject row = array.getJSONObject(i);

			String name = row.getString("name");
			String usageStr = row.getString("usage").trim();
			String genderStr = row.getString("gender").trim();
			
			// an empty column means the name fits every usage / gender
			boolean usageFirst = false;
			boolean usageLast = false;
			if (usageStr.isEmpty()) {
				usageFirst = true;
				usageLast = true;
			} else {
				usageFirst = usageStr.contains("f");
				usageLast = usageStr.contains("l");
			}
			
			boolean genderMale = false;
			boolean genderFemale = false;
			if (genderStr.isEmpty()) {
				genderMale = true;
				genderFemale = true;
			} else {
				genderMale = genderStr.contains("m");
				genderFemale = genderStr.contains("f");
			}
			
			List<String> categories = new ArrayList<>();
			String categoryStr = row.getString("category");
			// Categories are split on commas and trimmed, so "a, b" files the name under "a" and
			// "b". An empty column yields one category that is the empty string.
			for (String cat : Arrays.asList(categoryStr.split(","))) {
				cat = cat.trim();
				categories.add(cat);
			}
			
			// Every allowed gender and usage pair gets the name once per category: gender "m",
			// usage "" and category "a, b" adds it to MALE/FIRST and MALE/LAST under both "a" and
			// "b", four adds in all.
			if (genderMale && usageFirst) {
				for (String cat : categories) {
					getNameList(FullName.Gender.MALE, Usage.FIRST, cat).add(name);
				}
			}
			if (genderMale && usageLast) {
				for (String cat : categories) {
					getNameList(FullName.Gender.MALE, Usage.LAST, cat).add(name);
				}
			}
			if (genderFemale && usageFirst) {
				for (String cat : categories) {
					getNameList(FullName.Gender.FEMALE, Usage.FIRST, cat).add(name);
				}
			}
			if (genderFemale && usageLast) {
				for (String cat : categories) {
					getNameList(FullName.Gender.FEMALE, Usage.LAST, cat).add(name);
				}
			}
		}
	}

	/**
	 * Creates the category list on first use, so callers can add to it directly.
	 */
	private static List<String> getNameList(FullName.Gender gen, Usage usage, String cat) {
		Map<String, List<String>> map = getNameMap(gen, usage);
		List<String> list = map.get(cat);
		if (list == null) {
			list = new ArrayList<>();
			map.put(cat, list);
		}
		return list;
	}
	
	/**
	 * Creates the usage and category maps on demand, so generating a name for a gender with no
	 * loaded rows returns empty maps.
	 */
	private static Map<String, List<String>> getNameMap(FullName.Gender gen, Usage usage) {
		Map<Usage, Map<String, List<String>>> usageMap = namesByGenderAndUsage.get(gen);
		if (usageMap == null) {
			usageMap = new HashMap<>();
			namesByGenderAndUsage.put(gen, usageMap);
		}
		Map<String, List<String>> map = usageMap.get(usage);
		if (map == null) {
			map = new HashMap<>();
			usageMap.put(usage, map);
		}
		return map;
	}
	
	public static FullName generateName(Faction faction, FullName.Gender gender) {
		return generateName(faction, gender, null);
	}
	public static FullName generateName(Faction faction, FullName.Gender gender, Random random) {
		return generateNameFromSpec(faction.getSpec(), gender, random);
	}
	
	public static FullName generateNameFromSpec(FactionSpec spec, FullName.Gender gender, Random random) {
		// Without a supplied Random the result can't be reproduced.
		if (random == null) random = new Random();
		
		Map<String, List<String>> firstNameMap = getNameMap(gender, Usage.FIRST);
		Map<String, List<String>> lastNameMap = getNameMap(gender, Usage.LAST);
		
		// unknown categories fall back to a random one that has names
		String firstNameCat = (String) spec.getNamePicker().pick(random);
		if (!firstNameMap.containsKey(firstNameCat)) {
			// The random index is (int)(nextDouble() * size), always in 0..size-1: 0.73 with 4
			// categories gives index 2. If the map is empty, the array access throws, so the
			// gender must have names loaded.
			firstNameCat = (String) firstNameMap.keySet().toArray()[(int) (random.nextDouble() * firstNameMap.keySet().size())];
		}
		String lastNameCat = (String) spec.getNamePicker().pick(random);
		if (!firstNameMap.containsKey(firstNameCat)) {
			firstNameCat = (String) firstNameMap.keySet().toArray()[(int) (random.nextDouble() * firstNameMap.keySet().size())];
		}
		if (!lastNameMap.containsKey(lastNameCat)) {
			lastNameCat = (String) lastNameMap.keySet().toArray()[(int) (random.nextDouble() * lastNameMap.keySet().size())];
		}
		
		List<String> firstNames = firstNameMap.get(firstNameCat);
		List<String> lastNames = lastNameMap.get(lastNameCat);
		
		// Picks from the list with the same index formula, so an empty list for the chosen
		// category throws here.
		String firstName = firstNames.get((int) (random.nextDouble() * firstNames.size()));
		
		// try a few times to avoid a last name equal to the first name
		String lastName = null;
		int count = 0;
		do {
			lastName = lastNames.get((int) (random.nextDouble() * lastNames.size()));
			// The loop stops after at most 10 draws, so if the category has only one last name
			// equal to the first name, they stay equal.
			count++;
		} while(firstName != null && firstName.equals(lastName) && count < 10);
		
		return new FullName(firstName, lastName, gender);
	}
	
}
