/*
 * Reads a hull from one JSON object in a single constructor pass. Required keys are read with get
 * calls and throw JSONException when absent; optional ones use opt calls with fixed defaults.
 * Nested objects become ShieldSpec, SystemSpec, WeaponSlot, LaunchPoint, EngineSlot, HullStyle and
 * CapacitySpec objects. After construction the class has no setters and only answers queries:
 * weapon slots keep file order and are found by id, built-in weapons are keyed by slot id, and the
 * base hull is looked up by id in SpecStore on each call.
 */
package com.fs.starfarer.loading.specs;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.combat.entity.ExactBounds;
import com.fs.starfarer.loading.JsonSpecs;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;

/**
 * A hull, read from its .ship file: size and type hints, sprite, armour, shield, flux, weapon and
 * engine slots, and the weapons, hull mods and wings built into it.
 */
public class HullSpec implements ShipHullSpecAPI {

	private String hullId;
	private String hullName;
	private String designation;
	private HullSize hullSize;
	/**
	 * Empty when "hints" is absent; each name must match a ShipTypeHints constant exactly, or
	 * valueOf throws IllegalArgumentException.
	 */
	private EnumSet<ShipTypeHints> hints = EnumSet.noneOf(ShipTypeHints.class);
	private SpriteSpec spriteSpec;
	private ArmorSpec armorSpec;
	private ShieldSpec shieldSpec;
	private SystemSpec systemSpec;
	private int ordnancePoints;
	private int fleetPoints;
	private float fluxCapacity;
	private float fluxDissipation;
	private float baseValue;
	private float maxViewOffset;
	private boolean restoreToBase;
	private Vector2f moduleAnchor;
	/**
	 * LinkedHashMap keeps slots in file order, which getAllWeaponSlots returns; a repeated slot id
	 * replaces the earlier slot but keeps its first position.
	 */
	private Map<String, WeaponSlot> weaponSlots = new LinkedHashMap<String, WeaponSlot>();
	private List<EngineSlot> engineSlots = new ArrayList<EngineSlot>();
	private HullStyle hullStyle;
	private Map<String, String> builtInWeapons = new LinkedHashMap<String, String>();
	private Set<String> builtInMods = new LinkedHashSet<String>();
	private List<String> builtInWings = new ArrayList<String>();
	private float maxSpeed;
	private float acceleration, deceleration, maxTurnRate, turnAcceleration;
	private float maxBurn;
	private float suppliesPerMonth;
	private float suppliesToRecover;
	private float crToDeploy;
	private float crRecoveryPercentPerDay;
	private int fighterBays;
	private boolean phase;
	private String baseHullId;
	private CapacitySpec capacity;

	public HullSpec(JSONObject json) throws JSONException {
		hullId = json.getString("hullId");
		hullName = json.optString("hullName", null);
		designation = json.optString("designation", null);
		// The string must be exactly a HullSize constant name, or valueOf throws
		// IllegalArgumentException.
		hullSize = HullSize.valueOf(json.getString("hullSize"));
		JSONArray hintsJson = json.optJSONArray("hints");
		for (int i = 0; hintsJson != null && i < hintsJson.length(); i++) {
			hints.add(ShipTypeHints.valueOf(hintsJson.getString(i)));
		}
		// A missing "center" gives (0, 0), which becomes the sprite's centre.
		Vector2f center = JsonSpecs.readVector(json, "center", new Vector2f());
		spriteSpec = new SpriteSpec(json.getString("spriteName"), (float) json.getDouble("width"), (float) json.getDouble("height"),
				center.x, center.y, (float) json.getDouble("collisionRadius"));
		JSONArray outline = json.optJSONArray("bounds");
		// Six numbers are the fewest that make three points; with fewer, or with no "bounds", the
		// sprite gets no exact bounds.
		if (outline != null && outline.length() >= 6) {
			// [x1, y1, x2, y2, ...] around the hull, closed back to the first point
			ExactBounds bounds = new ExactBounds();
			// Integer division drops an odd trailing number, so 7 values give n = 3 points.
			int n = outline.length() / 2;
			for (int i = 0; i < n; i++) {
				// The last point wraps to the first, so 8 values give n = 4 and segments 0-1, 1-2,
				// 2-3 and 3-0.
				int j = (i + 1) % n;
				bounds.addSegment((float) outline.getDouble(i * 2), (float) outline.getDouble(i * 2 + 1),
						(float) outline.getDouble(j * 2), (float) outline.getDouble(j * 2 + 1));
			}
			spriteSpec.setBounds(bounds);
		}
		// "hitpoints" is required; a missing "armorRating" means 0.
		armorSpec = new ArmorSpec((float) json.getDouble("hitpoints"), (float) json.optDouble("armorRating", 0));
		JSONObject shield = json.optJSONObject("shield");
		// Without a "shield" object shieldSpec stays null. Inside it, "type", "arc", "radius",
		// "upkeep" and "fluxPerDamageAbsorbed" are required, and a missing "center" gives (0, 0).
		if (shield != null) {
			Vector2f shieldCenter = JsonSpecs.readVector(shield, "center", new Vector2f());
			shieldSpec = new ShieldSpec(ShieldType.valueOf(shield.getString("type")),
					(float) shield.getDouble("arc"), (float) shield.getDouble("radius"),
					(float) shield.getDouble("upkeep"), (float) shield.getDouble("fluxPerDamageAbsorbed"),
					shieldCenter.x, shieldCenter.y,
					LoadingUtils.getColor(shield, "innerColor"), LoadingUtils.getColor(shield, "ringColor"));
		}
		JSONObject system = json.optJSONObject("system");
		// Only "id" is required in "system"; every timing, flux and ammo value falls back to 0,
		// and "toggle" falls back to false.
		if (system != null) {
			systemSpec = new SystemSpec(system.getString("id"), (float) system.optDouble("chargeUp", 0),
					(float) system.optDouble("active", 0), (float) system.optDouble("chargeDown", 0),
					(float) system.optDouble("cooldown", 0), (float) system.optDouble("fluxPerSecond", 0),
					(float) system.optDouble("activationFlux", 0), system.optInt("maxAmmo", 0),
					(float) system.optDouble("ammoPerSecond", 0), system.optBoolean("toggle", false));
		}
		ordnancePoints = json.getInt("ordnancePoints");
		fleetPoints = json.getInt("fleetPoints");
		fluxCapacity = (float) json.getDouble("fluxCapacity");
		fluxDissipation = (float) json.getDouble("fluxDissipation");
		baseValue = (float) json.optDouble("baseValue", 0);
		maxViewOffset = (float) json.optDouble("maxViewOffset", 0);
		restoreToBase = json.optBoolean("restoreToBase", false);
		moduleAnchor = JsonSpecs.readVector(json, "moduleAnchor", null);
		maxSpeed = (float) json.optDouble("maxSpeed", 0);
		// maxSpeed must be read first because a missing acceleration or deceleration copies it:
		// maxSpeed 100 with neither key gives both 100.
		acceleration = (float) json.optDouble("acceleration", maxSpeed);
		deceleration = (float) json.optDouble("deceleration", maxSpeed);
		maxTurnRate = (float) json.optDouble("maxTurnRate", 30);
		// With neither turn key set, maxTurnRate is 30 and turnAcceleration is 60; with
		// maxTurnRate 45 alone, turnAcceleration is 90.
		turnAcceleration = (float) json.optDouble("turnAcceleration", maxTurnRate * 2);
		maxBurn = (float) json.optDouble("maxBurn", 0);
		suppliesPerMonth = (float) json.optDouble("suppliesPerMonth", 0);
		suppliesToRecover = (float) json.optDouble("suppliesToRecover", 0);
		crToDeploy = (float) json.optDouble("crToDeploy", 0);
		crRecoveryPercentPerDay = (float) json.optDouble("crRecoveryPercentPerDay", 0);
		fighterBays = json.optInt("fighterBays", 0);
		phase = json.optBoolean("phase", false);
		baseHullId = json.optString("baseHullId", null);
		// A missing "capacity" object reaches CapacitySpec as null.
		capacity = new CapacitySpec(json.optJSONObject("capacity"));

		JSONArray slots = json.optJSONArray("weaponSlots");
		for (int i = 0; slots != null && i < slots.length(); i++) {
			JSONObject s = slots.getJSONObject(i);
			// The "type", "size" and "mount" strings must be exact enum constant names; "id",
			// "angle" and "arc" are required.
			WeaponSlot slot = new WeaponSlot(s.getString("id"),
					WeaponType.valueOf(s.getString("type")),
					WeaponSize.valueOf(s.getString("size")),
					WeaponSlot.SlotType.valueOf(s.getString("mount")),
					JsonSpecs.readVector(s, "location", new Vector2f()),
					null,
					(float) s.getDouble("angle"),
					(float) s.getDouble("arc"));
			JSONArray points = s.optJSONArray("launchPoints");
			for (int j = 0; points != null && j < points.length(); j++) {
				JSONArray p = points.getJSONArray(j);
				// Launch point ids are the slot id, an underscore and the point's index, so slot
				// "A" gets "A_0", "A_1" and so on; each point is an [x, y] pair.
				slot.addLaunchPoint(new LaunchPoint(slot.getId() + "_" + j, new Vector2f((float) p.getDouble(0), (float) p.getDouble(1))));
			}
			weaponSlots.put(slot.getId(), slot);
		}
		JSONArray engines = json.optJSONArray("engineSlots");
		for (int i = 0; engines != null && i < engines.length(); i++) {
			engineSlots.add(new EngineSlot(JsonSpecs.readVector(engines.getJSONObject(i), "location", new Vector2f())));
		}
		hullStyle = new HullStyle(json.optJSONObject("style"));
		JSONObject weapons = json.optJSONObject("builtInWeapons");
		// JSONObject.getNames returns null for an object with no keys, so this check skips both a
		// missing and an empty "builtInWeapons".
		if (weapons != null && JSONObject.getNames(weapons) != null) {
			for (String slotId : JSONObject.getNames(weapons)) {
				builtInWeapons.put(slotId, weapons.getString(slotId));
			}
		}
		JSONArray mods = json.optJSONArray("builtInMods");
		for (int i = 0; mods != null && i < mods.length(); i++) {
			// LinkedHashSet drops a repeated mod id and keeps the first-seen order.
			builtInMods.add(mods.getString(i));
		}
		JSONArray wings = json.optJSONArray("builtInWings");
		for (int i = 0; wings != null && i < wings.length(); i++) {
			builtInWings.add(wings.getString(i));
		}
	}

	public String getHullId() {
		return hullId;
	}

	public String getHullName() {
		return hullName;
	}

	public boolean hasHullName() {
		// False for both a missing and an empty name; hasDesignation applies the same rule.
		return hullName != null && !hullName.isEmpty();
	}

	/** The hull name as a ship class: "Wolf" gives "Wolf级". */
	public String getHullNameWithDashClass() {
		return hullName + "级";
	}

	public String getDesignation() {
		return designation;
	}

	public boolean hasDesignation() {
		return designation != null && !designation.isEmpty();
	}

	public HullSize getHullSize() {
		return hullSize;
	}

	public EnumSet<ShipTypeHints> getHints() {
		return hints;
	}

	public SpriteSpec getSpriteSpec() {
		return spriteSpec;
	}

	public ArmorSpec getArmorSpec() {
		return armorSpec;
	}

	/** Null for a hull without a shield. */
	public ShieldSpec getShieldSpec() {
		return shieldSpec;
	}

	/** Null for a hull without a ship system. */
	public SystemSpec getSystemSpec() {
		return systemSpec;
	}

	/** The hull's ordnance points; the character's stats add nothing to them here. */
	public int getOrdnancePoints(MutableCharacterStatsAPI stats) {
		return ordnancePoints;
	}

	public int getFleetPoints() {
		return fleetPoints;
	}

	public float getFluxCapacity() {
		return fluxCapacity;
	}

	public float getFluxDissipation() {
		return fluxDissipation;
	}

	public float getBaseValue() {
		return baseValue;
	}

	public float getMaxViewOffset() {
		return maxViewOffset;
	}

	public boolean isRestoreToBase() {
		return restoreToBase;
	}

	/** The point of a module hull that sits on its station's slot; null if not set. */
	public Vector2f getModuleAnchor() {
		return moduleAnchor;
	}

	/** Null for an unknown slot id. */
	public WeaponSlot getWeaponSlot(String slotId) {
		return weaponSlots.get(slotId);
	}

	public List<WeaponSlot> getAllWeaponSlots() {
		// Copies the slot references into a new list in file order, so adding or removing entries
		// in the list leaves the spec's map unchanged.
		return new ArrayList<WeaponSlot>(weaponSlots.values());
	}

	public HullStyle getHullStyle() {
		return hullStyle;
	}

	public List<EngineSlot> getEngineSlots() {
		return engineSlots;
	}

	/** Slot id to weapon id. */
	public Map<String, String> getBuiltInWeapons() {
		return builtInWeapons;
	}

	public boolean isBuiltIn(String slotId) {
		return builtInWeapons.containsKey(slotId);
	}

	public Set<String> getBuiltInMods() {
		return builtInMods;
	}

	public boolean isBuiltInMod(String modId) {
		return builtInMods.contains(modId);
	}

	/** Built-in wings fill the first wing bays, in order. */
	public List<String> getBuiltInWings() {
		return builtInWings;
	}

	public boolean isBuiltInWing(int index) {
		// True only for indices below the number of built-in wings: with two wings, 0 and 1 give
		// true, while 2 and -1 give false.
		return index >= 0 && index < builtInWings.size();
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	/** Combat drive: speed gained and lost per second, turn rate and its gain per second. */
	public float getAcceleration() {
		return acceleration;
	}

	public float getDeceleration() {
		return deceleration;
	}

	public float getMaxTurnRate() {
		return maxTurnRate;
	}

	public float getTurnAcceleration() {
		return turnAcceleration;
	}

	/** The hull's burn level in the campaign. */
	public float getMaxBurn() {
		return maxBurn;
	}

	public float getSuppliesPerMonth() {
		return suppliesPerMonth;
	}

	/** Supplies to recover the CR of one deployment. */
	public float getSuppliesToRecover() {
		return suppliesToRecover;
	}

	/** CR percent lost on each deployment. */
	public float getCRToDeploy() {
		return crToDeploy;
	}

	public float getCRRecoveryPercentPerDay() {
		return crRecoveryPercentPerDay;
	}

	public int getFighterBays() {
		return fighterBays;
	}

	public boolean isPhase() {
		return phase;
	}

	/** The hull a D-hull was made from; null for any other hull. */
	public HullSpec getBaseHull() {
		if (baseHullId == null) return null;
		// Looked up on every call rather than kept, so the result is whatever SpecStore returns
		// for that id at the time.
		return SpecStore.getSpec(HullSpec.class, baseHullId);
	}

	public CapacitySpec getCapacity() {
		return capacity;
	}
}
