/*
 * Keeps one Faction per faction spec id and a table of relations between faction ids. Relations
 * are created lazily and shared by both orderings of a pair. readResolve runs both at construction
 * and after loading, and adds a Faction for each spec id it accepts that is not yet in the map.
 * Existing entries are kept. The player faction is captured once by id after that first fill.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.loading.FactionSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactionManager implements DoNotObfuscate {

	@Deprecated
	public static FactionManager getInstance() {
		// Returns the manager held by the current campaign engine.
		return CampaignEngine.getInstance().getFactionManager();
	}
	
	
	private Faction playerFaction;
	private Faction pirateFaction;
	private Faction hegemonyFaction;
	private Map<String, Faction> factions = new HashMap<String, Faction>();
	private Map<String, Relation> relations = new HashMap<String, Relation>();

	
	public FactionManager() {
		readResolve();
		
		// Stays null if no faction with id "player" was created.
		playerFaction = factions.get("player");
	}
	
	protected Object readResolve() {
		// in case a save is loaded
		for (String id : SpecStore.getSpecIds(FactionSpec.class)) {
			// Disabled specs are skipped only while the spec filter is on; otherwise every spec id
			// gets a faction.
			if (!SpecStore.isSpecEnabled(FactionSpec.class, id) && StarfarerSettings.isSpecFilterEnabled()) continue;
			
			// Factions already present, such as those from a save, are kept as they are.
			if (!factions.containsKey(id)) {
				factions.put(id, new Faction(id));
			}
		}
		return this;
	}
	
	public List<FactionAPI> getAllFactions() {
		return new ArrayList<FactionAPI>(factions.values());
	}

	
	public Relation getRelation(String one, String two) {
		if (one == null || two == null) return null;
		// Example: getRelation("a", "b") creates one Relation and stores it under both "a_b" and
		// "b_a", so a later call with either order returns and updates the same object. It starts
		// at 1 for the same id and 0 otherwise.
		String key = one + "_" + two;
		Relation in = relations.get(key);
		if (in != null) {
			return in;
		}
		
		Relation result = new Relation();
		result.factionIdOne = one;
		result.factionIdTwo = two;
		if (result.factionIdOne.equals(result.factionIdTwo)) {
			result.value = 1f;
		} else {
			result.value = 0f;
		}

		String key1 = one + "_" + two;
		relations.put(key1, result);
		String key2 = two + "_" + one;
		relations.put(key2, result);
		
		return result;
	}
	
	public Faction getFaction(String id) {
		return factions.get(id);
	}
	
	public Faction getPlayerFaction() {
		return playerFaction;
	}

	public Faction getPirateFaction() {
		// Looked up by id on every call.
		return factions.get("pirates");
	}
	
	public static final class Relation implements DoNotObfuscate {
		private String factionIdOne;
		private String factionIdTwo;
		private float value = 0f;
		
		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			// Clamps to [-1, 1]; for example, 1.5 becomes 1 and -2 becomes -1.
			if (value > 1f) value = 1f;
			if (value < -1f) value = -1f;
			this.value = value;
		}
	}
}
