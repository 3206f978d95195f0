/*
 * Builds weighted lists of ship variants, one list per group name, from a JSON object whose keys
 * are group names, plus fallback entries for each group. Every top-level key except "doctrine"
 * becomes a VariantGroup; plain keys inside it are variant ids mapped to weights. A group can also
 * pull in the entries and fallbacks of the same-named group in FactionSpec's default table. The
 * constructor also fills an index from hull id to the variant ids listed anywhere in the table.
 * Each RoleVariantEntry works out its fleet-point cost on demand from the spec store.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.loading.RoleEntryAPI;
import com.fs.starfarer.api.util.ListMap;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetVariantTable {

	/**
	 * Keyed by group name, so a repeated name in getOrCreateGroup returns the existing group
	 * instead of replacing it.
	 */
	private Map<String, VariantGroup> groups = new HashMap<String, VariantGroup>();
	
	/**
	 * Lists each explicitly listed variant id under the id Misc.getHullIdForVariantId gives for
	 * it. Entries copied in through includeDefault are not recorded here.
	 */
	private ListMap<String> hullVariantIds = new ListMap<String>();
	
	/**
	 * Starts with no groups; callers fill it through getOrCreateGroup.
	 */
	public FleetVariantTable() {
		
	}
	
	public ListMap<String> getHullVariantIds() {
		return hullVariantIds;
	}
	
	public FleetVariantTable(JSONObject json) throws JSONException {
		JSONArray names = json.names();
		for (int i = 0; i < names.length(); i++) {
			String groupName = names.getString(i);
			// the "doctrine" key is not a variant group
			if (!groupName.equals("doctrine")) {
				VariantGroup group = new VariantGroup(groupName);
				JSONObject groupJSON = json.getJSONObject(groupName);
				// org.json returns null from names() for an empty object, so an empty group gives
				// a null array, which the loop condition below guards against.
				JSONArray variants = groupJSON.names();
				
				float bestFPForGroup = Float.MAX_VALUE;
				float worstFPForGroup = 0;
				
				VariantGroup defaultGroup = null;
				for (int j = 0; variants != null && j < variants.length(); j++) {
					String entry = (String) variants.getString(j);
					// The default entries are added wherever this key falls in the key order, so
					// they can end up before or after the group's own entries.
					if (entry.equals("includeDefault")) {
						if (groupJSON.getBoolean("includeDefault")) {
							defaultGroup = FactionSpec.getDefaultVariantTable().getGroups().get(groupName);
							if (defaultGroup != null) {
								// The default table's entry objects are shared, not copied, so a
								// setWeight or setVariantId on one changes both tables.
								for (RoleVariantEntry rve : defaultGroup.getVariants()) {
									// constructing an entry looks up its specs
									new RoleVariantEntry(rve.getVariantId(), rve.getWeight());
									group.addEntry(rve);
								}
							}
						}
					} else if (entry.equals("fallback")) {
						// Only the first key of the fallback object is used, with its number as
						// the weight: {"a_b": 2} gives FallbackEntry("a_b", 2).
						JSONObject fallback = groupJSON.getJSONObject(entry);
						String variantId = fallback.names().getString(0);
						float weight = (float) fallback.getDouble(variantId);
						group.setFallback(new FallbackEntry(variantId, weight));
					} else if (entry.equals("fallback2")) {
						JSONObject fallback = groupJSON.getJSONObject(entry);
						String variantId = fallback.names().getString(0);
						float weight = (float) fallback.getDouble(variantId);
						group.setFallback2(new FallbackEntry(variantId, weight));
					} else {
						// Any other key is a variant id whose value is its weight.
						float weight = (float) groupJSON.getDouble(entry);
						RoleVariantEntry rve = new RoleVariantEntry(entry, weight);
						group.addEntry(rve);
						
						float fp = rve.getFPCost();
						if (fp < bestFPForGroup) bestFPForGroup = fp;
						if (fp > worstFPForGroup) worstFPForGroup = fp;
						
						String id = Misc.getHullIdForVariantId(entry);
						List<String> vars = hullVariantIds.getList(id);
						// A variant id already listed for this hull, even from another group, is
						// not added again.
						if (!vars.contains(entry)) {
							hullVariantIds.add(id, entry);
						}
					}
				}
				
				// This runs after the loop so that a fallback the group sets itself always wins
				// over the default one, whatever the key order.
				if (defaultGroup != null) {
					if (group.getFallback() == null) {
						group.setFallback(defaultGroup.getFallback());
					}
					if (group.getFallback2() == null) {
						group.setFallback2(defaultGroup.getFallback2());
					}
				}
				
				groups.put(groupName, group);
			}
		}
	}
	
	public Map<String, VariantGroup> getGroups() {
		return groups;
	}

	/**
	 * Creates and registers an empty group on first use, so the caller always gets a group stored
	 * in this table.
	 */
	public VariantGroup getOrCreateGroup(String name) {
		VariantGroup group = groups.get(name);
		if (group == null) {
			group = new VariantGroup(name);
			groups.put(name, group);
		}
		return group;
	}
	
	public static class VariantGroup {
		private String name;
		private List<RoleVariantEntry> variants = new ArrayList<RoleVariantEntry>();
		private FallbackEntry fallback = null;
		private FallbackEntry fallback2 = null;
		
		public VariantGroup(String name) {
			this.name = name;
		}
		
		public void removeVariant(String variantId) {
			// The loop walks a copy so that removing from the live list doesn't break the
			// iteration, and it removes every entry with a matching id.
			for (RoleVariantEntry entry : new ArrayList<RoleVariantEntry>(variants)) {
				if (entry.getVariantId().equals(variantId)) {
					variants.remove(entry);
				}
			}
		}
		
		public void addVariant(String variantId, float weight) {
			variants.add(new RoleVariantEntry(variantId, weight));
		}
		
		public void addEntry(RoleVariantEntry re) {
			variants.add(re);
		}
		
		public String getName() {
			return name;
		}
		public List<RoleVariantEntry> getVariants() {
			return variants;
		}
		public FallbackEntry getFallback() {
			return fallback;
		}
		public void setFallback(FallbackEntry fallback) {
			this.fallback = fallback;
		}
		
		public FallbackEntry getFallback2() {
			return fallback2;
		}
		public void setFallback2(FallbackEntry fallback2) {
			this.fallback2 = fallback2;
		}
	}
	
	public static class FallbackEntry {
		private String name;
		private float weight;
		
		public FallbackEntry(String name, float weight) {
			this.name = name;
			this.weight = weight;
		}
		
		public String getName() {
			return name;
		}
		public float getWeight2() {
			return weight;
		}
	}
	

	
	/**
	 * One weighted candidate in a group; the id may name either a ship variant or a fighter wing
	 * ending in "_wing".
	 */
	public static class RoleVariantEntry implements RoleEntryAPI {
		private String variantId;
		private float weight;
		
		public RoleVariantEntry(String variantId, float weight) {
			this.variantId = variantId;
			this.weight = weight;
			
			// look up the specs so that unknown ids fail early
			if (variantId.endsWith("_wing")) {
				// This changes only the local parameter; the field keeps the wing id.
				variantId = SpecStore.getSpec(FighterWingSpec.class, variantId).getVariantId();
				HullVariantSpec variant = SpecStore.getSpec(HullVariantSpec.class, variantId);
			} else {
				HullVariantSpec variant = SpecStore.getSpec(HullVariantSpec.class, variantId);
			}
		}
		
		public String getVariantId() {
			return variantId;
		}
		public float getWeight() {
			return weight;
		}
		public void setVariantId(String variantId) {
			this.variantId = variantId;
		}
		public void setWeight(float weight) {
			this.weight = weight;
		}
		public boolean isFighterWing() {
			return variantId != null && variantId.endsWith("_wing");
		}
		/**
		 * Wings take their fleet points from the wing spec, and ships from their hull spec, so
		 * every variant of one hull costs the same.
		 */
		public float getFPCost() {
			float fp = 0;
			if (isFighterWing()) {
				fp = SpecStore.getSpec(FighterWingSpec.class, variantId).getFleetPoints();
			} else {
				fp = SpecStore.getSpec(HullVariantSpec.class, variantId).getHullSpec().getFleetPoints();
			}
			return fp;
		}
	}
	
	
}
