/*
 * Models one ship variant: a hull spec plus what is fitted on it, meaning weapons by slot, fighter
 * wings by bay index, hullmods, flux vents and capacitors, weapon groups, and module variants for
 * module slots. setHullSpec is called by both constructors, by clear and by readResolve, and it
 * always re-adds the hull's built-in weapons, mods and wings. The mod sets work together: addMod
 * refuses suppressed ids, and removeMod refuses built-in or permanent ids unless they are
 * suppressed. OP costs come from weapons, wings, mods, vents and capacitors, using a cached stats
 * object that is reset whenever the mod set changes. The variant is saved through Java
 * serialization hooks and through JSON, and weapon groups can be generated automatically by
 * clustering similar weapons.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI.ShipTypeHints;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponGroupType;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CharacterStats;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.loading.JsonSpecs;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * Implements Cloneable so that clone() can copy every collection, which lets a copy be edited
 * without touching the shared spec it came from.
 */
public class HullVariantSpec implements Cloneable, DoNotObfuscate, ShipVariantAPI {
						
	/**
	 * Stored next to the transient hullSpec so that readResolve can look the spec up again by id
	 * after deserialization.
	 */
	private String hullId;
	private transient HullSpec hullSpec;
	/**
	 * Maps slot id to weapon id. It also holds the built-in weapons added by setHullSpec, so most
	 * readers skip hull built-in slots or decorative slots themselves.
	 */
	private Map<String, String> weapons = new HashMap<String, String>();
	
	/**
	 * Maps module slot id to module variant id. Insertion order matters because getModuleIndex and
	 * toJSONObject both walk the keys in this order.
	 */
	private LinkedHashMap<String, String> stationModules = new LinkedHashMap<String, String>();
	/**
	 * Holds wing ids by bay index, with an empty string for an empty bay. The first entries mirror
	 * the hull's built-in wings, which setWingId always forces back.
	 */
	private List<String> wings = new ArrayList<String>();
	private List<WeaponGroupSpec> weaponGroups = new ArrayList<WeaponGroupSpec>();
	private int numFluxVents;
	private int numFluxCapacitors;
	/**
	 * Holds every active mod id, including built-ins and permanent mods. Iteration keeps the order
	 * in which mods were added.
	 */
	private LinkedHashSet<String> hullMods = new LinkedHashSet<String>();
	/**
	 * Permanent mods survive clear and clearHullMods. sMods is the subset added through
	 * addPermaMod with sMod set to true.
	 */
	private LinkedHashSet<String> permaMods = new LinkedHashSet<String>();
	private LinkedHashSet<String> sMods = new LinkedHashSet<String>();

	/**
	 * Copied by clone and recreated when null by readResolve. No other method here reads it
	 * besides its getter.
	 */
	private LinkedHashSet<String> sModdedBuiltIns = new LinkedHashSet<String>();
	/**
	 * Ids in this set are refused by addMod, and they let removeMod strip even built-in or
	 * permanent mods.
	 */
	private LinkedHashSet<String> suppressedMods = new LinkedHashSet<String>();
	private String hullVariantId;
	private String variantDisplayName = "Strike";
	/**
	 * Compared by isStockVariant, isEmptyHullVariant and isCommonMissionVariant. It stays null
	 * unless setSource is called.
	 */
	private VariantSource source;
	private String sourceDetail;
	
	/**
	 * The JSON constructor sets this to false, so loaded variants start with auto-assignment off.
	 */
	private boolean mayAutoAssignWeapons = true; 
	
	private boolean goalVariant = false;
	private String originalVariant = null;
	
	private transient String sourcePath = null;
	
	
	 /**
	  * Null whenever empty. removeTag, clearTags and writeReplace all collapse an empty set back
	  * to null.
	  */
	 private LinkedHashSet<String> tags = null;
	 
	 // indices into the feature vectors used for automatic weapon grouping
	 public static int RANGE = 0;
	 public static int FRONT = 1;
	 public static int HARDPOINT = 2;
	 public static int KINETIC = 3;
	 public static int PD = 4;
	 public static int ROCKET = 5;
	 public static int MISSILE = 6;
	 public static int LINKED = 7;
	 public static int ALT = 8;
	 public static int BEAM = 9;
	 public static int BIGGEST = 10;
	 /**
	  * Gives the length of WeaponCluster's feature and WEIGHTS arrays, so it must stay one more
	  * than the highest index above.
	  */
	 public static int NUM_DIMENSIONS = 11;
	    
	    /**
	     * Serialization hook that runs after an object is read. It fills collections that may be
	     * absent in older data, reattaches the hull spec by id, and moves saved module variants
	     * into the transient field.
	     */
	    Object readResolve() {
	    	if (wings == null) wings = new ArrayList<String>();
	    	if (permaMods == null) permaMods = new LinkedHashSet<String>();
	    	if (sMods == null) sMods = new LinkedHashSet<String>();
	    	if (sModdedBuiltIns == null) sModdedBuiltIns = new LinkedHashSet<String>();
			if (suppressedMods == null) suppressedMods = new LinkedHashSet<String>();
			if (stationModules == null) stationModules = new LinkedHashMap<String, String>();
	    	// setHullSpec re-adds the built-in weapons, mods and wings. addMod skips duplicates
	    	// and weapons.put overwrites, so mods and weapons already read from the stream are not
	    	// doubled.
	    	setHullSpec(SpecStore.getSpec(HullSpec.class, hullId));
	    	// moduleVariants is transient, so only savedModuleVariants carries overrides across a
	    	// save. Clearing it afterwards keeps a single live copy.
	    	moduleVariants = savedModuleVariants;
	    	savedModuleVariants = null;
	    	
	    	return this;
	    }
	    
	    /**
	     * Serialization hook that runs before the object is written. It drops an empty tag set and
	     * prepares savedModuleVariants from the transient module map.
	     */
	    Object writeReplace() {
	    	if (tags != null && tags.isEmpty()) tags = null;

	    	// only non-stock module variants need to be saved
	    	if (moduleVariants != null) {
	    		boolean writeModuleVariants = false;
	    		// The copy starts with every entry. It is kept only if at least one entry is
	    		// non-stock, and otherwise it is set back to null below.
	    		savedModuleVariants = new HashMap<String, HullVariantSpec>(moduleVariants);
	    		int i = 0;
	    		for (String key : moduleVariants.keySet()) {
	    			HullVariantSpec v = moduleVariants.get(key);
	    			if (v != null && !v.isStockVariant()) {
    					writeModuleVariants = true;
    					savedModuleVariants.put(key, v);
    				}
	    			i++;
	    		}
	    		if (!writeModuleVariants) {
	    			savedModuleVariants = null;
	    		}
	    	}
	    	return this;
	    }
	    
	    
	    public boolean hasTag(String tag) {
	    	if (tags == null) return false;
	    	return tags.contains(tag);
	    }
	    
	    public void addTag(String tag) {
	    	if (tags == null) {
	    		tags = new LinkedHashSet<String>();
	    	}
	    	tags.add(tag);
	    }
	    
	    public void removeTag(String tag) {
	    	if (tags == null) return;
	    	tags.remove(tag);
	    	if (tags.isEmpty()) tags = null;
	    }
	    
	    /**
	     * When no tags exist this returns a fresh empty list, so adding to the result does not
	     * create tags. Otherwise it returns the live set.
	     */
	    public Collection<String> getTags() {
	    	if (tags == null) return new ArrayList<String>();
	    	return tags;
	    }
	    
	    public void clearTags() {
	    	if (tags != null) tags.clear();
	    	tags = null;
	    }
	
		/**
		 * The result is negative when the fit is over budget. For example, a hull with 100 OP and
		 * a fit costing 110 gives -10.
		 */
		public int getUnusedOP(MutableCharacterStatsAPI stats) {
			int opCost = computeOPCost(stats);
			int available = getHullSpec().getOrdnancePoints(stats);
			return available - opCost;
		}
		
		public Set<String> getSuppressedMods() {
			return suppressedMods;
		}
		/**
		 * The id is recorded before removeMod runs because removeMod only skips its built-in and
		 * permanent guard for suppressed ids. With the calls in the other order, a built-in mod
		 * would stay.
		 */
		public void addSuppressedMod(String modId) {
			suppressedMods.add(modId);
			removeMod(modId);
		}
		/**
		 * The id leaves the suppressed set first so that addMod will accept it. Only built-in or
		 * permanent mods come back, and any other suppressed mod stays removed.
		 */
		public void removeSuppressedMod(String modId) {
			suppressedMods.remove(modId);
			if (hullSpec.isBuiltInMod(modId) ||
				permaMods.contains(modId)) {
				addMod(modId);
			}
		}
		public void clearSuppressedMods() {
			// Iterates over a copy because removeSuppressedMod changes suppressedMods, and
			// iterating the live set would throw ConcurrentModificationException.
			List<String> temp = new ArrayList<String>(suppressedMods);
			for (String id : temp) {
				removeSuppressedMod(id);
			}
		}
		
		public Set<String> getPermaMods() {
			return permaMods;
		}
		public void addPermaMod(String modId) {
			addPermaMod(modId, false);
		}

		/**
		 * The cache is reset here as well because addMod returns early, without resetting it, when
		 * the id is already in hullMods.
		 */
		public void addPermaMod(String modId, boolean sMod) {
			permaMods.add(modId);
			if (sMod) sMods.add(modId);
			addMod(modId);
			hasOpAffectingMods = null;
		}
		/**
		 * Permanent status is dropped before removeMod so its guard lets the mod go. A mod that is
		 * also built into the hull still stays.
		 */
		public void removePermaMod(String modId) {
			permaMods.remove(modId);
			sMods.remove(modId);
			removeMod(modId);
		}
		
		public LinkedHashSet<String> getSMods() {
			return sMods;
		}
		public void clearPermaMods() {
			// Copies for the same reason as clearSuppressedMods, since removePermaMod changes
			// permaMods.
			List<String> temp = new ArrayList<String>(permaMods);
			for (String id : temp) {
				removePermaMod(id);
			}
		}
		
		public String getVariantFilePath() {
			return this.sourcePath;
		}
		
		public void setSourcePath(String sourcePath) {
			this.sourcePath = sourcePath;
		}
		
		public EnumSet<ShipTypeHints> getHints() {
			return hullSpec.getHints();
		}
		
		/**
		 * True for a carrier or civilian hull that does not also carry the COMBAT hint.
		 */
		public boolean isNonCombat() {
			if ((isCarrier() || isCivilian()) && !isCombat()) {
				return true;
			}
			return false;
		}
		public boolean isCarrier() {
			return getHints().contains(ShipTypeHints.CARRIER);
		}
		
		public boolean isCombat() {
			return getHints().contains(ShipTypeHints.COMBAT);
		}
		/**
		 * With no module slots this returns the hull's own sprite spec object. Otherwise it builds
		 * a new box in hull sprite coordinates around the hull, grows it to cover each module, and
		 * returns that size with a shifted center.
		 */
		public SpriteSpec getSizeWithModules() {
			if (getModuleSlots().isEmpty()) {
				return hullSpec.getSpriteSpec();
			}

			SpriteSpec result = new SpriteSpec();
			float centerX = hullSpec.getSpriteSpec().getCenterX();
			float centerY = hullSpec.getSpriteSpec().getCenterY();
			result.setCenter(centerX, centerY);
			
			// Bounds are measured from the sprite center. For example, width 100 with center x 40
			// gives minX0 = -40 and maxX0 = 60.
			float minX0 = -centerX;
			float minY0 = -centerY;
			float maxX0 = hullSpec.getSpriteSpec().getWidth() - centerX;
			float maxY0 = hullSpec.getSpriteSpec().getHeight() - centerY;
			float minX = minX0;
			float minY = minY0;
			float maxX = maxX0;
			float maxY = maxY0;
			
			// grow the bounds to include every module's sprite
			for (String slotId : getModuleSlots()) {
				WeaponSlot slot = (WeaponSlot) getSlot(slotId);
				HullVariantSpec v = getModuleVariant(slotId);
				SpriteSpec moduleSprite = v.getHullSpec().getSpriteSpec();
				Vector2f anchor = v.getHullSpec().getModuleAnchor();
				// Gives the slot's position relative to the hull, as computed by WeaponSlot for
				// angle 90 and the module's anchor.
				Vector2f pos = slot.computeRelativePosition(90, anchor);
				
				Vector2f p;
				if (anchor == null) {
					p = new Vector2f(moduleSprite.getCenterX() - moduleSprite.getWidth()/2f, moduleSprite.getCenterY() - moduleSprite.getHeight()/2f);
				} else {
					p = new Vector2f(-anchor.y, anchor.x);
				}
				p.set(0, 0);
				
				// Because p is zero at this point, max is the larger half-extent of the module
				// sprite, so each module counts as a square of side 2 * max centered on its slot
				// position.
				float max = Math.max(moduleSprite.getWidth() / 2f + Math.abs(p.x), moduleSprite.getHeight() / 2f + Math.abs(p.y));
				
				float x = pos.x;
				float y = pos.y;
				
				// Each side only grows, so the final box covers the hull and every module.
				float nextX = x + max;
				if (nextX > maxX) {
					maxX = nextX;
				}
				nextX = x - max;
				if (nextX < minX) {
					minX = nextX;
				}
				
				float nextY = y + max;
				if (nextY > maxY) {
					maxY = nextY;
				}
				nextY = y - max;
				if (nextY < minY) {
					minY = nextY;
				}
			}
			
			// These values measure how far the modules reach past the hull sprite on each side.
			// For example, minX0 = -40 and minX = -70 give extraMinX = 30.
			float extraMinX = minX0 - minX;
			float extraMaxX = maxX - maxX0;
			float extraMinY = minY0 - minY;
			float extraMaxY = maxY - maxY0;
			float growMult = 1.2f;
			float halfMult = 0.5f;
			float sizeMult = 1.0f;
			float padding = 0.0f;
			
			// With sizeMult 1 and padding 0, the size is the hull size plus the overhang on both
			// sides. The center moves by the low-side overhang, so the hull's center stays at the
			// same point in the larger box.
			result.setSize(maxX0 - minX0 + (extraMinX + extraMaxX) * sizeMult + padding,
					maxY0 - minY0 + (extraMinY + extraMaxY) * sizeMult + padding);
			result.setCenter(centerX + extraMinX, centerY + extraMinY);
			return result;
		}
		public boolean isTransport() {
			return getHints().contains(ShipTypeHints.TRANSPORT);
		}
		public boolean isLiner() {
			return getHints().contains(ShipTypeHints.LINER);
		}
		public boolean isFreighter() {
			return getHints().contains(ShipTypeHints.FREIGHTER);
		}
		public boolean isTanker() {
			return getHints().contains(ShipTypeHints.TANKER);
		}
		
		/**
		 * The checks run in order. The CIVILIAN hint wins, and stations, modular ships and
		 * fighters are never civilian. Any other hull is civilian only when the weapons map is
		 * empty and no wing is fitted, so built-in or decorative weapons also count as weapons
		 * here.
		 */
		public boolean isCivilian() {
			if (getHints().contains(ShipTypeHints.CIVILIAN)) return true;
			if (getHints().contains(ShipTypeHints.STATION)) return false;
			if (getHints().contains(ShipTypeHints.SHIP_WITH_MODULES)) return false;
			if (isFighter()) return false;
			if (weapons.isEmpty() && getFittedWings().isEmpty()) return true;
			
			return false;
		}
		
		/**
		 * Keeps only the stationModules keys whose hull slot has type STATION_MODULE, in insertion
		 * order. It throws when stationModules or the hull spec is missing.
		 */
		public List<String> getModuleSlots() {
			List<String> result = new ArrayList<String>();
			if (getStationModules() == null) {
				throw new RuntimeException("stationModules is null for variant [" + getHullVariantId() + "]");
			}
			if (getHullSpec() == null) {
				throw new RuntimeException("hullSpec is null for variant [" + getHullVariantId() + "]");
			}
			for (String id : getStationModules().keySet()) {
				if (getHullSpec().getWeaponSlot(id).getWeaponType() == WeaponType.STATION_MODULE) {
					if (getStationModules().containsKey(id)) {
						result.add(id);
					}
				}
			}
			return result;
		}

		/**
		 * Lists launch bay slots in the order the hull spec returns them.
		 */
		public List<String> getLaunchBaysSlotIds() {
			List<String> result = new ArrayList<String>();
			for (WeaponSlotAPI slot : getHullSpec().getAllWeaponSlots()) {
				if (slot.getWeaponType() != WeaponType.LAUNCH_BAY) continue;
				result.add(slot.getId());
			}
			return result;
		}
		
		public FighterWingSpec getWing(int index) {
			String id = getWingId(index);
			if (id == null) return null;
			FighterWingSpec spec = (FighterWingSpec) SpecStore.getSpec(FighterWingSpec.class, id);
			return spec;
		}
		/**
		 * Returns null for an index that is negative or past the list end, and for an entry that
		 * is null or empty.
		 */
		public String getWingId(int index) {
			if (index >= wings.size()) return null;
			
			if (index < 0) return null;
			
			String id = wings.get(index);
			if (id == null || id.isEmpty()) return null;
			
			return id;
		}
		/**
		 * A built-in bay always gets the hull's wing, whatever id was passed. Null is stored as an
		 * empty string, and the list is padded with empty strings. For example, a size-1 list with
		 * setWingId(3, "x") becomes [w, "", "", "x"].
		 */
		public void setWingId(int index, String id) {
			if (hullSpec.isBuiltInWing(index)) {
				id = hullSpec.getBuiltInWings().get(index);
			}

			if (id == null) id = "";
			while (wings.size() < (index + 1)) wings.add("");
			wings.set(index, id);
		}
		public List<String> getWings() {
			return wings;
		}
		public List<String> getFittedWings() {
			List<String> result = new ArrayList<String>();
			for (String id : wings) {
				if (id != null && !id.isEmpty()) {
					result.add(id);
				}
			}
			return result;
		}
		
		/**
		 * The index++ only runs for non-empty ids because of short-circuit evaluation, so it
		 * counts fitted wings. The first N fitted wings are skipped, where N is the hull's
		 * built-in wing count. For example, with one built-in and ["b", "", "c"], the result is
		 * ["c"].
		 */
		public List<String> getNonBuiltInWings() {
			List<String> result = new ArrayList<String>();
			int index = 0;
			for (String id : wings) {
				if (id != null && !id.isEmpty() && index++ >= getHullSpec().getBuiltInWings().size()) { 
					result.add(id);
				}
			}
			return result;
		}
		
		public void clear() {
			clear(true);
		}
		/**
		 * Empties weapons, wings and optionally hullMods, then setHullSpec restores the built-ins.
		 * Vents and capacitors reset to zero, and each module variant is cleared too.
		 */
		public void clear(boolean includeHullMods) {
			weapons.clear();
			if (includeHullMods) hullMods.clear();
			wings.clear();
			
			setHullSpec(hullSpec);
			
			// When hullmods were kept, built-in and permanent mods are added again, and addMod
			// skips any already present. Otherwise clearHullMods resets the set to exactly those
			// mods.
			if (!includeHullMods) {
				for (String id : hullSpec.getBuiltInMods()) {
					addMod(id);
				}
				
				for (String id : permaMods) {
					addMod(id);
				}
			} else {
				clearHullMods();
			}
			
			
			numFluxVents = 0;
			numFluxCapacitors = 0;
			int i = 0;
			// i counts only slots that have a module variant, and it is used to build ids for the
			// converted stock copies.
			for (String id : getStationModules().keySet()) {
				HullVariantSpec v = getModuleVariant(id);
				if (v == null) continue;
				
				if (v.isStockVariant()) {
					// A stock module variant is the shared instance from SpecStore, so it is
					// cloned and marked REFIT before clearing. That keeps the stock spec
					// unchanged, and setModuleVariant stores the copy as an override.
					v = v.clone();
					v.setSource(VariantSource.REFIT);
					// For example, a hull id "h" on the second counted module gives the variant id
					// "h_1".
					v.setHullVariantId(v.getHullSpec().getHullId() + "_" + i);
					setModuleVariant(id, v);
				}
				i++;
				v.clear();
			}
		}

		/**
		 * Writes the JSON form that the JSON constructor reads back. Weapons are written only
		 * through their groups, so a weapon outside every group is not saved.
		 */
		public JSONObject toJSONObject() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("displayName", variantDisplayName);
			json.put("hullId", hullSpec.getHullId());
			json.put("variantId", hullVariantId);
			json.put("fluxVents", numFluxVents);
			json.put("fluxCapacitors", numFluxCapacitors);
			
			if (goalVariant) json.put("goalVariant", goalVariant);
			
			JSONArray groups = new JSONArray();
			for (WeaponGroupSpec group : weaponGroups) {
				JSONObject groupJson = new JSONObject();
				groupJson.put("mode", group.getType().name());
				groupJson.put("autofire", group.isAutofireOnByDefault());
				
				JSONObject weaponsJson = new JSONObject();
				for (String slot : group.getSlots()) {
					// Slots with no weapon spec found are skipped, so the group keeps only real
					// weapon entries.
					BaseWeaponSpec weapon = SpecStore.getSpec(BaseWeaponSpec.class, weapons.get(slot));
					if (weapon == null) continue;
					weaponsJson.put(slot, weapon.getWeaponId());
				}
				groupJson.put("weapons", weaponsJson);
				groups.put(groupJson);
			}
			
			// Modules are written as an array of single-entry objects, which is one of the two
			// shapes the constructor accepts.
			if (!stationModules.isEmpty()) {
				JSONArray modules = new JSONArray();
				for (String id : stationModules.keySet()) {
					JSONObject mod = new JSONObject();
					mod.put(id, stationModules.get(id));
					modules.put(mod);
				}
				json.put("modules", modules);
			}
			
			json.put("weaponGroups", groups);
			
			if (!wings.isEmpty()) {
				JSONArray wingsJson = new JSONArray();
				int i = 0;
				// This mutates the variant: when every bay is empty the list is cleared, and an
				// empty wings array is written.
				if (getFittedWings().isEmpty()) wings.clear();
				for (String wing : wings) {
					// Built-in bays are skipped because setHullSpec restores them on load, and the
					// constructor offsets the saved list by the built-in count. i counts every
					// entry, empty ones included.
					if (hullSpec.isBuiltInWing(i++)) continue;
					if (wing != null) wingsJson.put(wing);
				}
				json.put("wings", wingsJson);
			}
			
			JSONArray mods = new JSONArray();
			for (String mod : hullMods) {
				// Built-in mods are left out because setHullSpec restores them. Permanent mods are
				// also in hullMods, so they appear here and in permaMods, and addMod drops the
				// duplicate on load.
				if (hullSpec.isBuiltInMod(mod)) continue;
				mods.put(mod);
			}
			json.put("hullMods", mods);
			
			JSONArray perma = new JSONArray();
			for (String id : permaMods) {
				perma.put(id);
			}
			json.put("permaMods", perma);
			
			JSONArray smod = new JSONArray();
			for (String id : sMods) {
				smod.put(id);
			}
			json.put("sMods", smod);
			
			JSONArray suppressed = new JSONArray();
			for (String id : suppressedMods) {
				suppressed.put(id);
			}
			json.put("suppressedMods", suppressed);
			
			return json;
		}
		
		public boolean isMayAutoAssignWeapons() {
			return mayAutoAssignWeapons;
		}
		
		public void setMayAutoAssignWeapons(boolean mayAutoAssignWeapons) {
			this.mayAutoAssignWeapons = mayAutoAssignWeapons;
		}
		
		/**
		 * Walks the group slot by slot. PD weapons never block autofire, while a STRIKE hint or a
		 * missile turns it off. On a hardpoint only non-burst beams are allowed. A group with only
		 * PD weapons, or with no slots, returns true.
		 */
		private boolean shouldTurnAutofireOn(WeaponGroupSpec group) {
			for (String slot : group.getSlots()) {
				BaseWeaponSpec spec = getWeaponSpec(slot);
				if (spec.getAIHints().contains(AIHints.PD)) continue;
				if (spec.getAIHints().contains(AIHints.STRIKE)) return false;
				if (getHullSpec().getWeaponSlot(slot).isHardpoint()) {
					if (spec instanceof BeamWeaponSpec && !((BeamWeaponSpec)spec).isBurstBeam()) {
						continue;
					}
					return false;
				}
				if (spec.getType() == WeaponType.MISSILE) return false;
			}
			return true;
		}
		
		public void autoGenerateWeaponGroups() {
			autoGenerateWeaponGroupsV2();
		}
		
	
		/**
		 * Replaces all weapon groups. A first pass finds the largest weapon size among
		 * non-decorative fitted slots. A second pass clusters weapons by weighted feature distance
		 * into at most 7 clusters, which are then sorted and turned into groups.
		 */
		public void autoGenerateWeaponGroupsV2() {

			WeaponAPI.WeaponSize biggest = WeaponAPI.WeaponSize.SMALL;
			// weapons is a HashMap, so slots are visited in hash order, and that order decides
			// ties and which clusters form first.
			for (String slotId : weapons.keySet()) {
				BaseWeaponSpec spec = getWeaponSpec(slotId);
				if (spec == null) continue;
				
				WeaponSlot slot = getHullSpec().getWeaponSlot(slotId);
				if (slot == null) continue;
				if (slot.isDecorative()) continue;
				// Compares by the declaration order of WeaponSize, starting from SMALL.
				if (spec.getSize().ordinal() > biggest.ordinal()) {
					biggest = spec.getSize();
				}
			}
			
			// cluster the weapons by feature similarity into at most 7 groups
			List<WeaponCluster> clusters = new ArrayList<WeaponCluster>();
			for (String slotId : weapons.keySet()) {
				BaseWeaponSpec spec = getWeaponSpec(slotId);
				if (spec == null) continue;
				
				WeaponSlot slot = getHullSpec().getWeaponSlot(slotId);
				if (slot == null) continue;
				if (slot.isDecorative()) continue;
				
				WeaponCluster cluster = new WeaponCluster(slot, spec, biggest);
				if (clusters.isEmpty()) {
					clusters.add(cluster);
					continue;
				}
				
				WeaponCluster closest = null;
				float dist = Float.MAX_VALUE;
				for (WeaponCluster c : clusters) {
					float curr = c.distanceTo(cluster);
					if (curr < dist) {
						dist = curr;
						closest = c;
					}
				}
				
				// A distance of zero means the same group tag and identical features, so the
				// weapon joins that cluster.
				if (closest != null && dist == 0) {
					closest.merge(cluster);
				} else if (clusters.size() < 7) {
					clusters.add(cluster);
				} else {
					// With 7 clusters already present, this finds the closest pair of existing
					// clusters, checking all 21 pairs.
					WeaponCluster toMergeI = null;
					WeaponCluster toMergeJ = null;
					float closestAncestors = Float.MAX_VALUE;
					for (int i = 0; i < clusters.size(); i++) {
						WeaponCluster c1 = clusters.get(i);
						for (int j = i + 1; j < clusters.size(); j++) {
							WeaponCluster c2 = clusters.get(j);
							float curr = c1.distanceTo(c2);
							if (curr < closestAncestors) {
								closestAncestors = curr;
								toMergeI = c1;
								toMergeJ = c2;
							}
						}
					}
					// If the new weapon is closer to its nearest cluster than any two clusters are
					// to each other, it joins that cluster. Otherwise the closest pair merges to
					// free a place for it. For example, a nearest distance of 5 against a closest
					// pair at 3 merges the pair.
					if (dist < closestAncestors || toMergeI == null || toMergeJ == null) {
						closest.merge(cluster);
					} else {
						toMergeI.merge(toMergeJ);
						clusters.remove(toMergeJ);
						clusters.add(cluster);
					}
				}
		
			}
			
			// Sorts ascending by PD * 1000 minus (2 * (missile + rocket) + hardpoint + biggest),
			// less 100 for a tagged cluster. Non-PD clusters come first, and heavier missile,
			// hardpoint and biggest-weapon clusters come earlier. A full PD cluster scores about
			// 1000 and sorts near the end.
			Collections.sort(clusters, new Comparator<WeaponCluster>() {
				public int compare(WeaponCluster o1, WeaponCluster o2) {
					float c1 = o1.features[PD] * 1000 - ((o1.features[MISSILE] + o1.features[ROCKET]) * 2 + o1.features[HARDPOINT] + o1.features[BIGGEST]);
					float c2 = o2.features[PD] * 1000 - ((o2.features[MISSILE] + o2.features[ROCKET]) * 2 + o2.features[HARDPOINT] + o2.features[BIGGEST]);
					if (!o1.groupTag.isEmpty()) {
						c1 -= 100f;
					}
					if (!o2.groupTag.isEmpty()) {
						c2 -= 100f;
					}
					int sign = (int) Math.signum(c1 - c2);
					return sign;
				}
			});

			// Moves a missile cluster out of first place when the second cluster has no missiles.
			if (clusters.size() >= 2) {
				WeaponCluster first = clusters.get(0);
				WeaponCluster second = clusters.get(1);
				if (second.features[MISSILE] + second.features[ROCKET] <= 0 &&
					first.features[MISSILE] + first.features[ROCKET] > 0) {
					clusters.set(0, second);
					clusters.set(1, first);
				}
			}
			// Pulls a missile cluster into second place. For example, [G1, G2, M] becomes [G1, M,
			// G2], while [M, G, X] first became [G, M, X] and stays that way.
			if (clusters.size() >= 3) {
				WeaponCluster third = clusters.get(2);
				WeaponCluster second = clusters.get(1);
				if (second.features[MISSILE] + second.features[ROCKET] <= 0 &&
					third.features[MISSILE] + third.features[ROCKET] > 0) {
					clusters.set(2, second);
					clusters.set(1, third);
				}
			}
			
			weaponGroups.clear();
			for (WeaponCluster c : clusters) {
				// Each cluster chooses alternating or linked firing through prefersAlternating,
				// which also reads this variant's flux stats.
				WeaponGroupSpec group = new WeaponGroupSpec(c.prefersAlternating(this) ?
									 WeaponGroupType.ALTERNATING : WeaponGroupType.LINKED);
				
				for (WeaponSlot slot : c.slots) {
					group.addSlot(slot.getId());
				}
				
				// addWeaponGroup drops empty groups, but every cluster here holds at least one
				// slot.
				group.setAutofireOnByDefault(shouldTurnAutofireOn(group));
				addWeaponGroup(group);
			}
		}
		
		/**
		 * Decorative slots are exempt, while a fitted slot missing from the hull still counts as
		 * unassigned.
		 */
		public boolean hasUnassignedWeapons() {
			for (String slotId : weapons.keySet()) {
				WeaponSlot slot = hullSpec.getWeaponSlot(slotId);
				if (slot != null && slot.isDecorative()) continue;
				
				boolean found = false;
				for (WeaponGroupSpec group : weaponGroups) {
					if (group.getSlots().contains(slotId)) {
						found = true;
						break;
					}
				}
				if (!found) return true;
			}
			return false;
		}
		
		
		/**
		 * With no groups at all, this regenerates everything. Otherwise each ungrouped,
		 * non-decorative slot gets its own new linked group, or joins the seventh group once there
		 * are 7. Last, groups whose slots hold no fitted weapon are removed.
		 */
		public void assignUnassignedWeapons() {
			if (weaponGroups.isEmpty()) {
				autoGenerateWeaponGroups();
				return;
			}
			
			for (String slotId : weapons.keySet()) {
				boolean found = false;
				for (WeaponGroupSpec group : weaponGroups) {
					if (group.getSlots().contains(slotId)) {
						found = true;
						break;
					}
				}
				WeaponSlot slot = hullSpec.getWeaponSlot(slotId);
				if (slot != null && slot.isDecorative()) found = true;
				if (!found) {
					WeaponGroupSpec group = null;
					boolean createdNew = false;
					// New groups raise the count as the loop runs, so later slots may land in the
					// seventh group.
					if (weaponGroups.size() == 7) {
						group = weaponGroups.get(6);
					} else {
						group = new WeaponGroupSpec(WeaponGroupType.LINKED);
						createdNew = true;
					}
					group.addSlot(slotId);
					if (createdNew) addWeaponGroup(group);
				}
			}
			
			Iterator<WeaponGroupSpec> iter = weaponGroups.iterator();
			while (iter.hasNext()) {
				WeaponGroupSpec group = iter.next();
				boolean found = false;
				for (String slotId : weapons.keySet()) {
					if (group.getSlots().contains(slotId)) {
						found = true;
						break;
					}
				}
				if (group.getSlots().isEmpty() || !found) {
					iter.remove();
				}
			}

		}
	
		/**
		 * An index past the end appends one new empty group and returns it. That group sits at the
		 * current size, not at the index asked for, and it skips addWeaponGroup's empty check.
		 */
		public WeaponGroupSpec getGroup(int index) {
			WeaponGroupSpec group = null;
			if (weaponGroups.size() > index) {
				group = weaponGroups.get(index);
			} else {
				group = new WeaponGroupSpec(WeaponGroupType.LINKED);
				weaponGroups.add(group);
			}
			return group;
		}

		/**
		 * Holds ship stats with the OP-cost effects of mods applied. It is null when no fitted mod
		 * affects OP costs.
		 */
		transient private ShipStats statsForOpCosts = null;
		/**
		 * A three-state cache flag: null means stale, false means no mod affects OP costs, and
		 * true means statsForOpCosts is built. Any change to the mod set sets it back to null.
		 */
		transient private Boolean hasOpAffectingMods = null;
		
		/**
		 * Each vent and each capacitor costs 1 OP. For example, weapons 40 + mods 15 + 10 vents +
		 * 5 capacitors gives 70.
		 */
		public int computeOPCost(MutableCharacterStatsAPI stats) {
			return computeWeaponOPCost(stats) + computeHullModOPCost(stats) + numFluxVents + numFluxCapacitors;
		}
		
		public int computeWeaponOPCost(MutableCharacterStatsAPI stats) {
			int result = 0;
			for (String slotId : weapons.keySet()) {
					// Weapons in hull built-in slots cost nothing, and neither do built-in wing
					// bays below.
					if (hullSpec.isBuiltIn(slotId)) continue;
					String specId = weapons.get(slotId);
					if (specId == null || specId.isEmpty()) continue;
					
					BaseWeaponSpec spec = SpecStore.getSpec(BaseWeaponSpec.class, specId);
					if (spec == null) {
						throw new RuntimeException("Weapon spec with id [" + specId + " not found");
					}
						
					// After the first call the flag is set, so repeated calls inside the loop do
					// not rebuild the stats.
					updateStatsForOpCosts();
					result += spec.getOrdnancePointCost(stats, statsForOpCosts);
			}
			
			int i = 0;
			for (String id : wings) {
				if (hullSpec.isBuiltInWing(i++)) continue;
				if (id != null && !id.isEmpty()) {
					FighterWingSpec spec = (FighterWingSpec) SpecStore.getSpec(FighterWingSpec.class, id);
					if (spec == null) {
						throw new RuntimeException("Fighter wing spec with id [" + id + " not found");
					}
					updateStatsForOpCosts();
					result += spec.getOpCost(statsForOpCosts);
				}
			}
			
			return result;
		}
		
		public MutableShipStatsAPI getStatsForOpCosts() {
			updateStatsForOpCosts();
			return statsForOpCosts;
		}
		
		/**
		 * Builds fresh ship stats and applies the before-creation effect of each mod that reports
		 * affectsOPCosts. If no such mod exists, the stats are dropped and cost lookups receive
		 * null.
		 */
		private void updateStatsForOpCosts() {
			if (hasOpAffectingMods == null) {
				statsForOpCosts = ShipStats.create(this);
				hasOpAffectingMods = false;
				for (String id : getHullMods()) {
					HullModSpec mod = SpecStore.getSpec(HullModSpec.class, id);
					if (mod.getEffect().affectsOPCosts()) {
						hasOpAffectingMods = true;
						mod.getEffect().applyEffectsBeforeShipCreation(hullSpec.getHullSize(), statsForOpCosts, mod.getId());
					}
				}
				if (!hasOpAffectingMods) statsForOpCosts = null;
			}
		}
		
		public int computeHullModOPCost() {
			return computeHullModOPCost(null);
		}
		
		/**
		 * Built-in and permanent mods are free. Every other mod is charged by
		 * HullModSpec.getCostFor for this variant. The stats argument is not read here.
		 */
		public int computeHullModOPCost(MutableCharacterStatsAPI stats) {
			int result = 0;
			for (String id : hullMods) {
				if (hullSpec.isBuiltInMod(id) || permaMods.contains(id)) continue;
				
				result += SpecStore.getSpec(HullModSpec.class, id).getCostFor(this);
			}
			return result;
		}
		
		@Override
		public HullVariantSpec clone() {
			HullVariantSpec result = null;
			try {
				result = (HullVariantSpec) super.clone();
				result.weapons = new HashMap<String, String>();
				result.weapons.putAll(weapons);
				result.weaponGroups = new ArrayList<WeaponGroupSpec>();
				for (WeaponGroupSpec group : weaponGroups) {
					result.weaponGroups.add(group.clone());
				}
				result.hullMods = new LinkedHashSet<String>();
				result.hullMods.addAll(hullMods);
				result.permaMods = new LinkedHashSet<String>();
				result.permaMods.addAll(permaMods);
				result.sMods = new LinkedHashSet<String>();
				result.sMods.addAll(sMods);
				result.sModdedBuiltIns = new LinkedHashSet<String>();
				result.sModdedBuiltIns.addAll(sModdedBuiltIns);
				result.suppressedMods = new LinkedHashSet<String>();
				result.suppressedMods.addAll(suppressedMods);
				result.stationModules = new LinkedHashMap<String, String>();
				result.stationModules.putAll(stationModules);
				result.wings = new ArrayList<String>();
				result.wings.addAll(wings);
				// After super.clone both fields hold the same reference, so they are null together
				// or non-null together. A non-null set gets its own copy.
				if (result.tags != null && this.tags != null) {
					result.tags = new LinkedHashSet<String>();
					result.tags.addAll(this.tags);
				}
				if (moduleVariants != null) {
					result.moduleVariants = new HashMap<String, HullVariantSpec>();
					for (String slotId : moduleVariants.keySet()) {
						// Module overrides are deep-copied recursively, so editing a cloned module
						// does not change the original.
						result.moduleVariants.put(slotId, moduleVariants.get(slotId).clone());
					}
				}
			} catch (CloneNotSupportedException e) {
			}
			return result;
		}
	
	/*
	 * Adds the mod with the provided id, unless it is suppressed or already present.
	 */
	public void addMod(String id) {
		if (suppressedMods.contains(id)) return;
		
		if (hullMods.contains(id)) return;
		
		// A new mod may change OP costs, so the cached stats are marked stale.
		hasOpAffectingMods = null;
		hullMods.add(id);
	}
	

	
	/**
	 * Throws when a listed id has no hullmod spec.
	 */
	public List<HullModSpec> getAllSortedMods() {
		List<HullModSpec> result = new ArrayList<HullModSpec>();
		for (String id : getSortedMods()) {
			HullModSpec mod = SpecStore.getSpec(HullModSpec.class, id);
			if (mod == null) {
				throw new RuntimeException("Hullmod " + id + " not found!");
			}
			result.add(mod);
		}
		return result;
	}
	
	/*
	 * Returns the visible hullmods stored in this variant, sorted in the order
	 * in which they should be displayed, so that built-ins and perma-s
	 * are always first, and d-mods are always last
	 */
	public List<String> getSortedMods() {
		List<String> temp = new ArrayList<String>(getVisibleHullMods());
		
		List<String> first = new ArrayList<String>();
		List<String> last = new ArrayList<String>();
		
		// The dmod check wins, so a built-in dmod goes last. For example, [a (dmod), b (built-in),
		// c] gives first = [b] and last = [a], and the result is [b, c, a].
		for (String id : temp) {
			boolean builtIn = getHullSpec().isBuiltInMod(id);
			boolean perma = getPermaMods().contains(id);
			boolean dmod = SpecStore.getSpec(HullModSpec.class, id).hasTag("dmod");
			if ((builtIn && !dmod) || perma && !dmod) {
				first.add(id);
			} else if (dmod) {
				last.add(id);
			}
		}
		
		// removeAll followed by addAll keeps the relative order inside each of the three parts.
		temp.removeAll(first);
		temp.addAll(0, first);
		
		temp.removeAll(last);
		temp.addAll(last);
		
		return temp;
	}
	
	/**
	 * Built-in and permanent mods are protected unless suppressed. The cache is reset only when
	 * something was actually removed.
	 */
	public void removeMod(String id) {
		if (!suppressedMods.contains(id)) {
			if (hullSpec.isBuiltInMod(id)) return;
			if (permaMods.contains(id)) return;
		}
		
		if (hullMods.remove(id)) {
			hasOpAffectingMods = null;
		}
	}
	
	/**
	 * Returns the same mods that computeHullModOPCost charges for, meaning neither built-in nor
	 * permanent.
	 */
	public Collection<String> getNonBuiltInHullmods() {
		List<String> result = new ArrayList<String>();
		for (String mod : getHullMods()) {
			if (getHullSpec().isBuiltInMod(mod) || getPermaMods().contains(mod)) continue;
			result.add(mod);
		}
		return result;
	}
	
	/*
	 * Gets the ids of the hullmods associated with this ship
	 */
	public Collection<String> getHullMods() {
		// Returns the live set. Adding through it skips the suppressed check and leaves the OP
		// cache stale.
		return hullMods;
	}
	
	/**
	 * Leaves out mods whose spec is marked hidden everywhere.
	 */
	public Collection<String> getVisibleHullMods() {
		List<String> result = new ArrayList<String>();
		for (String id : hullMods) {
			if (SpecStore.getSpec(HullModSpec.class, id).isHiddenEverywhere()) continue;
			result.add(id);
		}
		return result;
	}
	
	public boolean hasHullMod(String id) {
		return getHullMods().contains(id);
	}
	
	/**
	 * Resets the set to built-in mods followed by permanent mods. Suppressed ids among them are
	 * refused by addMod.
	 */
	public void clearHullMods() {
		hullMods.clear();
		hasOpAffectingMods = null;
		for (String id : hullSpec.getBuiltInMods()) {
			addMod(id);
		}
		
		for (String id : permaMods) {
			addMod(id);
		}
	}
	
	
	public List<HullModSpec> getAllVisibleMods() {
		List<HullModSpec> result = new ArrayList<HullModSpec>();
		for (String id : getVisibleHullMods()) {
			HullModSpec mod = SpecStore.getSpec(HullModSpec.class, id);
			if (mod == null) {
				throw new RuntimeException("Hullmod " + id + " not found!");
			}
			result.add(mod);
		}
		return result;
	}
	
	public List<HullModSpec> getAllMods() {
		List<HullModSpec> result = new ArrayList<HullModSpec>();
		for (String id : hullMods) {
			HullModSpec mod = SpecStore.getSpec(HullModSpec.class, id);
			if (mod == null) {
				throw new RuntimeException("Hullmod " + id + " not found!");
			}
			result.add(mod);
		}
		return result;
	}
	
	/**
	 * The variant id is "empty_" plus the hull id. Source is left null.
	 */
	public static HullVariantSpec createEmptyVariant(String hullId) {
		HullSpec spec = SpecStore.getSpec(HullSpec.class, hullId);
		return new HullVariantSpec("empty_" + hullId, spec);
	}
	
	public HullVariantSpec(String variantId, HullSpec hullSpec) {
		hullVariantId = variantId;
		
		// setHullSpec fills in the hull's built-in weapons, mods and wings.
		setHullSpec(hullSpec);
	}
	
	/**
	 * Reads the JSON form written by toJSONObject. displayName, hullId, variantId, fluxVents,
	 * fluxCapacitors and weaponGroups are required, and reading throws JSONException without them.
	 * The hull spec is set first so built-in checks work for everything read after it.
	 */
	public HullVariantSpec(JSONObject json) throws JSONException {
		variantDisplayName = json.getString("displayName");
		String hullId = json.getString("hullId");
		setHullSpec((HullSpec) SpecStore.getSpec(HullSpec.class, hullId));
		hullVariantId = json.getString("variantId");
		numFluxVents = json.getInt("fluxVents");
		numFluxCapacitors = json.getInt("fluxCapacitors");
		
		JSONArray mods = json.optJSONArray("hullMods");
		if (mods != null) {
			for (int i = 0; i < mods.length(); i++) {
				addMod(mods.getString(i));
			}
		}
		
		JSONArray permaMods = json.optJSONArray("permaMods");
		if (permaMods != null) {
			for (int i = 0; i < permaMods.length(); i++) {
				String id = permaMods.getString(i);
				this.permaMods.add(id);
				addMod(id);
			}
		}
		
		JSONArray sMods = json.optJSONArray("sMods");
		if (sMods != null) {
			for (int i = 0; i < sMods.length(); i++) {
				// addPermaMod with true records the id as permanent, as an s-mod, and as an active
				// mod.
				addPermaMod(sMods.getString(i), true);
			}
		}
		
		JSONArray suppressedMods = json.optJSONArray("suppressedMods");
		if (suppressedMods != null) {
			for (int i = 0; i < suppressedMods.length(); i++) {
				// Suppression is applied after all mod lists, so it can strip built-in and listed
				// mods alike.
				addSuppressedMod(suppressedMods.getString(i));
			}
		}
		
		JSONArray wings = null;
		if (json.has("wings")) {
			wings = json.getJSONArray("wings");
			for (int i = 0; i < wings.length(); i++) {
				String id = wings.optString(i, "");
				// Saved wings exclude built-in bays, so indices are shifted by the built-in count.
				// For example, with 2 built-ins the saved entry ["a"] lands at index 2.
				setWingId(i + hullSpec.getBuiltInWings().size(), id);
				if (!id.isEmpty()) {
					FighterWingSpec spec = (FighterWingSpec) SpecStore.getSpec(FighterWingSpec.class, id);
				}
			}
		}
		
		goalVariant = json.optBoolean("goalVariant", false);
		
		JSONArray groups = json.getJSONArray("weaponGroups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject groupJson = groups.getJSONObject(i);
			
			// The fallback is null when mode is missing.
			WeaponGroupType mode = JsonSpecs.readEnum(groupJson, "mode", WeaponGroupType.class, null);
			WeaponGroupSpec group = new WeaponGroupSpec(mode);
			
			group.setAutofireOnByDefault(groupJson.optBoolean("autofire", false));
			JSONObject weaponsJson = groupJson.getJSONObject("weapons");
			if (JSONObject.getNames(weaponsJson) != null) {
				for (String slotId : JSONObject.getNames(weaponsJson)) {
					String weaponId = weaponsJson.getString(slotId);
					WeaponSlot slot = (WeaponSlot) getSlot(slotId);
					// addWeapon ignores hull built-in slots, but the slot is still added to the
					// group.
					addWeapon(slotId, (BaseWeaponSpec) SpecStore.getSpec(BaseWeaponSpec.class, weaponId));
					group.addSlot(slotId);
				}
			}
			// Groups whose weapons object has no names are dropped.
			if (!group.getSlots().isEmpty()) {
				addWeaponGroup(group);
			}
		}
		
		// "modules" may be either an object or an array of single-entry objects
		if (json.has("modules")) {
			// optJSONObject returns null when "modules" is an array, and that null sends reading
			// to the array branch below.
			JSONObject modulesJson = json.optJSONObject("modules");
			if (modulesJson != null && JSONObject.getNames(modulesJson) != null) {
				for (String key : JSONObject.getNames(modulesJson)) {
					String id = modulesJson.getString(key);
					stationModules.put(key, id);
				}
			}
			if (modulesJson == null) {
				JSONArray modulesJson2 = json.getJSONArray("modules");
				for (int i = 0; i < modulesJson2.length(); i++) {
					JSONObject module = modulesJson2.getJSONObject(i);
					// Each array entry is a single-key object, so its first name is the slot id.
					String key = JSONObject.getNames(module)[0];
					String value = module.getString(key);
					stationModules.put(key, value);
				}
			}
		}
		
		// Loaded variants do not auto-assign weapons.
		mayAutoAssignWeapons = false;
	}
	
	public Map<String, String> getStationModules() {
		return stationModules;
	}
	public String getStationModuleId(String slotId) {
		return stationModules.get(slotId);
	}
	
	public boolean isGoalVariant() {
		return goalVariant;
	}
	
	public void setGoalVariant(boolean goalVariant) {
		this.goalVariant = goalVariant;
	}
	
	public VariantSource getSource() {
		return source;
	}
	public void setSource(VariantSource source) {
		this.source = source;
	}
	
	public String getSourceDetail() {
		return sourceDetail;
	}
	public void setSourceDetail(String sourceDetail) {
		this.sourceDetail = sourceDetail;
	}
	
	public boolean isStockVariant() {
		if (source == VariantSource.STOCK) return true;
		return false;
	}
	/**
	 * Permanent mods count as non-built-in here. Any wing entry past the built-in bays counts,
	 * empty ones included. Source must also be HULL.
	 */
	public boolean isEmptyHullVariant() {
		boolean nonBuiltInHulmods = false;
		for (String id : hullMods) {
			if (hullSpec.isBuiltInMod(id)) continue;
			nonBuiltInHulmods = true;
		}
		
		boolean nonBuiltInWings = false;
		for (int i = 0; i < wings.size(); i++) {
			if (hullSpec.isBuiltInWing(i)) continue;
			nonBuiltInWings = true;
		}
		
		if (!nonBuiltInHulmods && !nonBuiltInWings &&
				getNonBuiltInWeaponSlots().isEmpty() && source == VariantSource.HULL) {
			return true;
		}
		return false;
	}
	
	public boolean isCommonMissionVariant() {
		if (source == VariantSource.MISSION_DESIGN) return true;
		return false;
	}
	
	public void setHullSpecAPI(ShipHullSpecAPI hullSpec) {
		setHullSpec((HullSpec) hullSpec);
	}
	/**
	 * Records the hull id for readResolve and clears the OP cache. It then adds the hull's
	 * built-in weapons, mods and wings. Content from a previous hull is not removed here, and
	 * clear empties the collections first.
	 */
	public void setHullSpec(HullSpec hullSpec) {
		this.hullSpec = hullSpec;
		this.hullId = hullSpec.getHullId();
		hasOpAffectingMods = null;
		for (String slot : this.hullSpec.getBuiltInWeapons().keySet()) {
			String weaponId = this.hullSpec.getBuiltInWeapons().get(slot);
			addWeapon(slot, 
					  (BaseWeaponSpec) SpecStore.getSpec(BaseWeaponSpec.class, weaponId),
					  true);
		}
		
		for (String id : this.hullSpec.getBuiltInMods()) {
			addMod(id);
		}
		
		int i = 0;
		for (String wingId : this.hullSpec.getBuiltInWings()) {
			this.setWingId(i++, wingId);
		}
	}
	
	/**
	 * Re-forces the hull's built-in wings into their bays through setWingId.
	 */
	public void refreshBuiltInWings() {
		int i = 0;
		for (String wingId : hullSpec.getBuiltInWings()) {
			this.setWingId(i++, wingId);
		}
		
	}
	
	public void setHullVariantId(String variantId) {
		this.hullVariantId = variantId;
	}
	
	/**
	 * Without a designation, this uses the display name alone or followed by the hull name. A
	 * designation that starts with one of the listed prefix words gets the display name inserted
	 * after that word. For example, display "Strike" with designation "Dextral X" gives "Dextral
	 * Strike X".
	 */
	public String getFullDesignationForShip() {
		if (!getHullSpec().hasDesignation()) {
			if (!getHullSpec().hasHullName()) {
				return variantDisplayName;
			}
			return variantDisplayName + " " + getHullSpec().getHullName();
		}
		
		String d = getHullSpec().getDesignation();
		// Display names with these prefixes are checked first, so they always come before the full
		// designation and skip the prefix split.
		if (variantDisplayName.startsWith("damaged") || variantDisplayName.startsWith("破损"))  {
			return variantDisplayName + " " + d;
		} else if (d.startsWith("重型 ") ||
				   d.startsWith("相位 ") || 
				   d.startsWith("Dextral ") ||
				   d.startsWith("Sinistral ") ||
				   d.startsWith("先进 ")  ||
				   d.startsWith("较快 ")  ||
				   d.startsWith("轻型 ")) {

			int index = d.indexOf(' ');
			return d.substring(0, index) + " " + variantDisplayName + " " + d.substring(index + 1);
		}

		return variantDisplayName + " " + d;
	}
	
	/**
	 * Fighters use the wing format. A hull with no hull name falls back to the ship designation,
	 * and one with no designation gets the display name plus the hull name.
	 */
	public String getFullDesignationWithHullName() {
		if (isFighter()) {
			return getFullDesignationForFighter();
		}
		
		
		if (!getHullSpec().hasHullName()) {
			return getFullDesignationForShip();
		}
		
		if (!getHullSpec().hasDesignation()) {
			return variantDisplayName + " " + getHullSpec().getHullName();
		}
		return getFullDesignationWithHullNameForShip();
	}
	
	/**
	 * Returns the leading prefix word without its trailing space, or null when the designation has
	 * none of these prefixes.
	 */
	public String getFirstPartOfDesignation() {
		if (!getHullSpec().hasDesignation()) return null;
		
		String d = getHullSpec().getDesignation();
		if (d.startsWith("重型 ")) return "重型";
		if (d.startsWith("轻型 ")) return "轻型";
		if (d.startsWith("相位 ")) return "相位";
		if (d.startsWith("Dextral ")) return "Dextral";
		if (d.startsWith("Sinistral ")) return "Sinistral";
		if (d.startsWith("先进 ")) return "先进";
		
		return null;
	}
	
	public String getDesignation() {
		return getHullSpec().getDesignation();
	}
	
	/**
	 * Drops the first word when it is one of the listed prefixes. For example, "Sinistral X Y"
	 * gives "X Y".
	 */
	public String getLastPartOfDesignation() {
		if (!getHullSpec().hasDesignation()) return null;
		
		String d = getHullSpec().getDesignation();
		if (d.startsWith("重型 ") || 
				   d.startsWith("轻型 ") ||
				   d.startsWith("Dextral ") ||
				   d.startsWith("Sinistral ") ||
				   d.startsWith("先进 ") ||
				   d.startsWith("相位 ")) {
			int index = d.indexOf(' ');
			return d.substring(index + 1);
		}		
		
		return d;
	}
	
	/**
	 * Stations show only the designation. An empty hull variant shows the dashed hull name and
	 * designation followed by a fixed suffix word.
	 */
	public String getFullDesignationWithHullNameForShip() {
		if (isStation()) {
			return getHullSpec().getDesignation();
		}
		
		if (!getHullSpec().hasHullName()) {
			return getFullDesignationForShip();
		}

		String hullName = getHullSpec().getHullNameWithDashClass();
		if (isEmptyHullVariant()) {
			return hullName + " " + getHullSpec().getDesignation() + " 船体";
		}
		
		return hullName  + " " + getFullDesignationForShip();
	}

	/**
	 * Both branches build the same string from the hull name and the display name.
	 */
	public String getFullDesignationForFighter() {
		if (!getHullSpec().hasDesignation()) {
			return getHullSpec().getHullName() + " " + variantDisplayName + " 联队";
		}
		
		return hullSpec.getHullName() + " " + variantDisplayName + " 联队";
	}
	
	
	public String getWingTypeDesignationForFighter() {
		return variantDisplayName + " 联队";
	}
	

	public String getHullVariantId() {
		return hullVariantId;
	}
	public List<WeaponGroupSpec> getWeaponGroups() {
		return weaponGroups;
	}
	/**
	 * Empty groups are dropped without notice, so callers must add slots before adding a group.
	 */
	public void addWeaponGroup(WeaponGroupSpec group) {
		if (group.getSlots().isEmpty()) return;
		weaponGroups.add(group);
	}
	
	public void addWeapon(String slotId, String weaponSpecId) {
		addWeapon(slotId, SpecStore.getSpec(BaseWeaponSpec.class, weaponSpecId));
	}
		
	public void addWeapon(String slotId, BaseWeaponSpec spec) {
		addWeapon(slotId, spec, false);
	}
	
	/**
	 * Hull built-in slots cannot be overwritten unless addBuiltIn is true, which setHullSpec uses.
	 * Only the weapon id is stored.
	 */
	public void addWeapon(String slotId, BaseWeaponSpec spec, boolean addBuiltIn) {
		if (!addBuiltIn && hullSpec.isBuiltIn(slotId)) return;
		
		weapons.put(slotId, spec.getWeaponId());
	}
	
	/**
	 * Removes the entry even for a built-in slot.
	 */
	public void clearSlot(String slotId) {
		weapons.remove(slotId);
	}
	
	public HullSpec getHullSpec() {
		return hullSpec;
	}
	
	public BaseWeaponSpec getWeaponSpec(String slotId) {
		if (slotId == null) return null;
		return SpecStore.getSpec(BaseWeaponSpec.class, weapons.get(slotId));
	}
	
	public String getWeaponId(String slotId) {
		if (slotId == null) return null;
		if (!weapons.containsKey(slotId)) return null;
		
		return weapons.get(slotId);
	}
	
	/**
	 * Slots not found on the hull are kept. Only known decorative slots are skipped.
	 */
	public Collection<String> getFittedWeaponSlots() {
		List<String> result = new ArrayList<String>();
		for (String slotId : weapons.keySet()) {
			WeaponSlot slot = 
				(WeaponSlot) hullSpec.getWeaponSlot(slotId);
			if (slot != null && slot.isDecorative()) continue;
			result.add(slotId);
		}
		return result;
	}
	
	public WeaponSlotAPI getSlot(String slotId) {
		return hullSpec.getWeaponSlot(slotId);
	}
	
	/**
	 * Returns the live key set of weapons, so removing from it removes the weapon.
	 */
	public Collection<String> getAllFittedSlots() {
		return weapons.keySet();
	}
	
	/**
	 * Subtracts the hull's built-in weapon slots from the fitted slots.
	 */
	public List<String> getNonBuiltInWeaponSlots() {
		List<String> result = new ArrayList<String>(weapons.keySet());
		result.removeAll(hullSpec.getBuiltInWeapons().keySet());
		return result;
	}
	
	public int getNumFluxVents() {
		return numFluxVents;
	}
	
	public void setNumFluxVents(int numFluxVents) {
		this.numFluxVents = numFluxVents;
	}
	
	public int getNumFluxCapacitors() {
		return numFluxCapacitors;
	}
	
	public void setNumFluxCapacitors(int numFluxCapacitors) {
		this.numFluxCapacitors = numFluxCapacitors;
	}
	
	public String getDisplayName() {
		return variantDisplayName;
	}
	
	public void setVariantDisplayName(String displayName) {
		this.variantDisplayName = displayName;
	}
	
	public HullSize getHullSize() {
		return hullSpec.getHullSize();
	}
	
	public boolean isFighter() {
		if (hullSpec.getHullSize() == HullSize.FIGHTER) return true;
		return false;
	}
	
	
	/**
	 * Converts refit loss into a fraction of hull OP. The full-penalty fraction is always charged.
	 * The larger fraction, which also counts additions, is charged only up to the CR headroom
	 * above the malfunction threshold. It returns 0 when the hull has no OP, which avoids dividing
	 * by zero.
	 */
	public static float computeVariantDiffCRImpact(CharacterStats stats, MutableShipStatsAPI shipStats,
			  float crLevel, HullVariantSpec current, HullVariantSpec target) {
		
		float malfunction = StarfarerSettings.getCRPlugin().getMalfunctionThreshold(null);
		
		float headroom = Math.max(0, crLevel - malfunction);
		
		float crLossFull = computeVariantDiff(stats, current, target, true);
		float crLossWithHeadRoom = computeVariantDiff(stats, current, target, false);
		
		float result = 1f;
		
		float totalOP = target.getHullSpec().getOrdnancePoints(stats);
		if (totalOP <= 0) return 0f;
		
		float fullPercent = crLossFull / totalOP;
		float headroomPercent = crLossWithHeadRoom / totalOP;
		
		// For example, CR 0.7 with threshold 0.2 gives headroom 0.5. With 100 OP, full loss 10 and
		// headroom loss 30, the result is max(0.1, min(0.5, 0.3)) = 0.3. With CR 0.25 it is
		// max(0.1, 0.05) = 0.1.
		result = Math.min(headroom, headroomPercent);
		
		result = Math.max(fullPercent, result);
		
		return result * 1f;
	}
	
	/**
	 * Sums the OP-weighted cost of refitting current into target. Removed or replaced weapons,
	 * wings and mods are always charged. Additions into empty slots and new mods are charged only
	 * when fullPenalties is false. Vent and capacitor decreases always count, and increases count
	 * only without full penalties. The total is scaled by crLossMultForRefit.
	 */
	public static float computeVariantDiff(CharacterStats stats, 
			  HullVariantSpec current, HullVariantSpec target, boolean fullPenalties) {
		float crMult = StarfarerSettings.getFloat("crLossMultForRefit");
		float weaponMult = StarfarerSettings.getFloat("crLossMultForRefitWeapons");
		float modMult = StarfarerSettings.getFloat("crLossMultForRefitHullmods");
		
		float result = 0;
		
		for (WeaponSlot slot : current.getHullSpec().getAllWeaponSlots()) {
			String slotId = slot.getId();
			BaseWeaponSpec currWeapon = current.getWeaponSpec(slotId);
			BaseWeaponSpec targetWeapon = target.getWeaponSpec(slotId);
			
			// Compares spec objects by reference, so any differing spec counts as a change, and
			// the current weapon is charged at its OP cost.
			if (currWeapon != targetWeapon) {
				if (currWeapon != null) {
					result += currWeapon.getOrdnancePointCost(stats, current.getStatsForOpCosts()) * weaponMult;
				} else {
					if (!fullPenalties) {
						result += targetWeapon.getOrdnancePointCost(stats) * weaponMult;
					}
				}
			}
		}
		
		// Checks bays 0 to 19. getWingId returns null past either list's end.
		for (int i = 0; i < 20; i++) {
			String currId = current.getWingId(i);
			String targetId = target.getWingId(i);
			FighterWingSpec currWing = null;
			if (currId != null && !currId.isEmpty()) {
				currWing = (FighterWingSpec) SpecStore.getSpec(FighterWingSpec.class, currId);
			}
			FighterWingSpec targetWing = null;
			if (targetId != null && !targetId.isEmpty()) {
				targetWing = (FighterWingSpec) SpecStore.getSpec(FighterWingSpec.class, targetId);
			}
			
			// Compares the ids with null-aware equality.
			if (currId == null ? targetId != null : !currId.equals(targetId)) {
				if (currId != null) {
					result += currWing.getOpCost(current.getStatsForOpCosts()) * weaponMult;
				} else {
					if (!fullPenalties) {
						result += targetWing.getOpCost(target.getStatsForOpCosts()) * weaponMult;
					}
				}
			}
		}
		
		if (fullPenalties) {
			result += Math.max(0, current.getNumFluxCapacitors() - target.getNumFluxCapacitors());
			result += Math.max(0, current.getNumFluxVents() - target.getNumFluxVents());
		} else {
			result += Math.abs(current.getNumFluxCapacitors() - target.getNumFluxCapacitors());
			result += Math.abs(current.getNumFluxVents() - target.getNumFluxVents());
		}
		
		for (HullModSpec curr : current.getAllMods()) {
			if (!target.getHullMods().contains(curr.getId())) {
				// Removed mods are priced for the current hull size.
				result += curr.getCostFor(current.getHullSize()) * modMult;
			}
		}
		if (!fullPenalties) {
			for (HullModSpec targ : target.getAllMods()) {
				if (!current.getHullMods().contains(targ.getId())) {
					result += targ.getCostFor(current.getHullSize()) * modMult;
				}
			}
		}

		result *= crMult;
		
		return result;
	}
	
	/**
	 * Holds non-stock module variants by slot. It is transient, so savedModuleVariants carries
	 * them across serialization.
	 */
	private transient Map<String, HullVariantSpec> moduleVariants = null;
	private Map<String, HullVariantSpec> savedModuleVariants = null;
	
	public boolean isStation() {
		return this.hullSpec.getHints().contains(ShipTypeHints.STATION);
	}
	
	
	public String getFighterNameWithoutWing() {
		return getHullSpec().getHullName() + " " + getDisplayName();
	}
	
	public boolean hasDMods() {
		for (String id : hullMods) {
			HullModSpec mod = SpecStore.getSpec(HullModSpec.class, id);
			if (mod.hasTag("dmod")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True for a hull marked restore-to-base, or for any mod tagged "dmod".
	 */
	public boolean isDHull() {
		if (hullSpec.isRestoreToBase()) {
			return true;
		}
		
		for (String id : hullMods) {
			HullModSpec mod = SpecStore.getSpec(HullModSpec.class, id);
			if (mod.hasTag("dmod")) {
				return true;
			}
		}
		return false;
	}
	
	public String getOriginalVariant() {
		return originalVariant;
	}
	
	public void setOriginalVariant(String originalVariant) {
		this.originalVariant = originalVariant;
	}

	/**
	 * Null removes the override. A stock variant also removes the override, so getModuleVariant
	 * falls back to the SpecStore lookup by the id in stationModules, and that id is not changed
	 * here. A non-stock variant is stored, and its id is written into stationModules.
	 */
	public void setModuleVariant(String slot, ShipVariantAPI variant) {
		if (variant == null) {
			if (moduleVariants != null) {
				moduleVariants.remove(slot);
				if (moduleVariants.isEmpty()) {
					moduleVariants = null;
				}
			}
			return;
		}
		
		// stock module variants are not stored; they are looked up by id
		if (variant.isStockVariant()) {
			if (moduleVariants != null) {
				moduleVariants.remove(slot);
				boolean any = false;
				for (HullVariantSpec v : moduleVariants.values()) {
					if (v != null && !v.isStockVariant()) {
						any = true;
						break;
					}
				}
				if (!any) {
					moduleVariants = null;
				}
			}
			return;
		} 
		
		if (moduleVariants == null) {
			moduleVariants = new HashMap<String, HullVariantSpec>();
		}
		moduleVariants.put(slot, (HullVariantSpec) variant);
		stationModules.put(slot, variant.getHullVariantId());
	}
	
	/**
	 * An override is returned first. Otherwise only slots from getModuleSlots are looked up in
	 * SpecStore by stored variant id, which returns the shared stock instance, and that is why
	 * clear clones before editing.
	 */
	public HullVariantSpec getModuleVariant(String slot) {
		if (moduleVariants != null && moduleVariants.containsKey(slot)) {
			return moduleVariants.get(slot);
		}
		
		for (String slotId : getModuleSlots()) {
			if (!slotId.equals(slot)) continue;
			
			String stationModule = getStationModuleId(slot);
			
			if (stationModule == null) return null;
			
			HullVariantSpec variant = (HullVariantSpec) SpecStore.getSpec(HullVariantSpec.class, stationModule);
			return variant;
		}
		return null;
	}
	
	public Map<String, HullVariantSpec> getModuleVariants() {
		return moduleVariants;
	}
	
	public void setModuleVariants(Map<String, HullVariantSpec> moduleVariants) {
		this.moduleVariants = moduleVariants;
	}

	/**
	 * The index is 1-based in stationModules insertion order, and an unknown id gives 0.
	 */
	public int getModuleIndex(String id) {
		List<String> temp = new ArrayList<String>(stationModules.keySet());
		return temp.indexOf(id) + 1;
	}

	public Map<String, String> getWeapons() {
		return weapons;
	}

	public LinkedHashSet<String> getSModdedBuiltIns() {
		return sModdedBuiltIns;
	}
	
	/**
	 * Holds a group of weapons described by a feature vector averaged over its members. distanceTo
	 * is a weighted sum of absolute feature differences, with a very large penalty when group tags
	 * differ.
	 */
	public static class WeaponCluster {
		/**
		 * Sets the relative importance of each feature. Range is capped at 2000 with weight 0.025,
		 * so range alone adds at most 50. The 100000 tag penalty outweighs every feature together.
		 */
		static float[]  WEIGHTS = new float[NUM_DIMENSIONS];
		static {
			WEIGHTS[RANGE] = 0.025f;
			WEIGHTS[FRONT] = 3f;
			WEIGHTS[HARDPOINT] = 1f;
			WEIGHTS[KINETIC] = 1.1f;
			WEIGHTS[PD] = 7f;
			WEIGHTS[ROCKET] = 3;
			WEIGHTS[MISSILE] = 6;
			WEIGHTS[LINKED] = 20f;
			WEIGHTS[ALT] = 30f;
			WEIGHTS[BEAM] = 1f;
			WEIGHTS[BIGGEST] = 11f;
		}
		
		public float[] features = new float[NUM_DIMENSIONS];
		
		public List<WeaponSlot> slots = new ArrayList<WeaponSlot>();
		public List<BaseWeaponSpec> specs = new ArrayList<BaseWeaponSpec>();
		
		public String groupTag;
		
		public WeaponCluster() {}
		
		/**
		 * Builds a single-weapon cluster. FRONT means the slot's arc, narrowed to 95 percent,
		 * covers angle 0 and the weapon is not PD. Missiles with DO_NOT_AIM are forced to front.
		 * HARDPOINT requires FRONT.
		 */
		public WeaponCluster(WeaponSlot slot, BaseWeaponSpec spec, WeaponSize biggest) {
			slots.add(slot);
			specs.add(spec);
			EnumSet<AIHints> hints = spec.getAIHints();
			
			features[KINETIC] = spec.getDamageType() == DamageType.KINETIC ? 1 : 0;
			features[PD] = hints.contains(AIHints.PD) ? 1 : 0;
			features[FRONT] = Misc.isInArc(slot.getAngle(), slot.getArc() * 0.95f, 0) && features[PD] <= 0 ? 1 : 0;
			if (spec.getType() == WeaponType.MISSILE) {
				if (spec.getAIHints().contains(AIHints.DO_NOT_AIM)) {
					features[FRONT] = 1;
				}
			}
			features[HARDPOINT] = slot.isHardpoint() && features[FRONT] > 0 ? 1: 0;
			// Marks weapons at least as large as the biggest fitted size. A PD weapon keeps only
			// 0.05 of this.
			features[BIGGEST] = biggest.ordinal() <= spec.getSize().ordinal() ? 1 : 0;
			if (features[PD] > 0) {
				features[BIGGEST] *= 0.05f;
			}
			if (features[BIGGEST] > 0) {
				// A biggest front hardpoint scores 5 here. A PD weapon has FRONT 0, so its
				// HARDPOINT is already 0 despite the small BIGGEST value.
				features[HARDPOINT] *= 5f;
			}
			features[RANGE] = spec.getMaxRange();
			if (features[RANGE] > 2000) features[RANGE] = 2000;
			// Short-range PD is raised to 500 so PD weapons with different ranges stay close
			// together.
			if (features[PD] > 0 && spec.getMaxRange() <= 500) {
				features[RANGE] = 500f;
			}
			if (spec.getType() == WeaponType.MISSILE) {
				// A missile counts as a rocket when it has at least 20 ammo and none of STRIKE,
				// DO_NOT_AIM or GUIDED_POOR. Any other missile counts as MISSILE.
				if (spec.getMaxAmmo() >= 20 && !hints.contains(AIHints.STRIKE) &&
												!hints.contains(AIHints.DO_NOT_AIM) && 
												!hints.contains(AIHints.GUIDED_POOR)) {
					features[ROCKET] = 1;
				} else {
					features[MISSILE] = 1;
				}
			}
			features[LINKED] = hints.contains(AIHints.GROUP_LINKED) ? 1 :0;
			features[ALT] = hints.contains(AIHints.GROUP_ALTERNATING) ? 1 :0;
			features[BEAM] = spec.isBeam() ? 1 : 0;
			
			this.groupTag = spec.getWeaponGroupTag();
			if (this.groupTag == null) this.groupTag = "";
		}
		/**
		 * For example, two weapons that differ only in kinetic damage are 1.1 apart, and ranges of
		 * 500 and 700 add 5.
		 */
		public float distanceTo(WeaponCluster other) {
			float result = 0;
			if (!groupTag.equals(other.groupTag)) {
				result += 100000f;
			}
			
			for (int i = 0; i < features.length; i++) {
				result += Math.abs(features[i] - other.features[i]) * WEIGHTS[i];
			}
			
			return result;
		}
		/**
		 * Features become a slot-count weighted average. For example, 3 PD slots merged with 1
		 * non-PD slot give PD 0.75. The larger cluster's tag wins, and a tag always replaces an
		 * empty one. The weight is bumped only after the averaging, so the average is unaffected.
		 */
		public void merge(WeaponCluster other) {
			float thisWeight = slots.size();
			float otherWeight = other.slots.size();
			
			slots.addAll(other.slots);
			specs.addAll(other.specs);
			for (int i = 0; i < features.length; i++) {
				features[i] = (features[i] * thisWeight + other.features[i] * otherWeight) / (thisWeight + otherWeight);
			}
			
			if (groupTag.isEmpty() && !other.groupTag.isEmpty()) {
				otherWeight = thisWeight + 1;
			}
			if (otherWeight > thisWeight) groupTag = other.groupTag;
		}

		/**
		 * A single weapon always fires linked. Next, ALT hints beating LINKED hints choose
		 * alternating, and so do missiles with no linked hint and no beam. Any linked hint, or any
		 * non-front member, since FRONT is an average, chooses linked. Otherwise alternating is
		 * chosen when one volley uses too much flux.
		 */
		public boolean prefersAlternating(HullVariantSpec variant) {
			if (specs.size() == 1) return false;
			
			if (features[ALT] > features[LINKED]) return true;
			
			boolean allMissilesNoBeam = (features[ROCKET] + features[MISSILE] > 0) && features[LINKED] <= 0 && features[BEAM] <= 0;
			if (allMissilesNoBeam) {
				return true;
			}
			
			if (features[LINKED] > 0) return false;
			
			if (features[FRONT] < 1) return false;
			
			// alternate if one volley of the group would use up a large part of the ship's flux
			float energy = 0;
			for (BaseWeaponSpec spec : specs) {
				if (spec instanceof MissileWeaponSpec) {
					MissileWeaponSpec mws = (MissileWeaponSpec) spec;
					int shots = mws.getBurstSize();
					// An interruptible burst is costed as a single shot.
					if (mws.isInterruptibleBurst()) shots = 1;
					energy += mws.getChargeTime() * mws.getEnergyPerSecond() +
							  mws.getEnergyPerShot() * shots;
				} else if (spec instanceof BeamWeaponSpec) {
					BeamWeaponSpec bws = (BeamWeaponSpec) spec;
					// Only burst beams add volley energy, and continuous beams add nothing.
					if (bws.isBurstBeam()) {
						float duration = bws.getBurstDuration() + bws.getChargeupTime();
						energy += bws.getEnergyPerSecond() *
								duration;
					}
				}
			}
			// The threshold is one third of total flux capacity plus one second of dissipation.
			// For example, capacity 1000 and dissipation 100 with no capacitors or vents gives
			// 430.
			if (energy >= (variant.getNumFluxCapacitors() * Ship.FLUX_PER_CAPACITOR + variant.getHullSpec().getFluxCapacity()) * 0.33f +
							(variant.getNumFluxVents() * Ship.DISSIPATION_PER_VENT + variant.getHullSpec().getFluxDissipation()) * 1f) {
				return true;
			}
			
			return false;
		}
	}

}
