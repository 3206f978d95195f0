/*
 * The constructor reads one .wpn JSON object into fields in a single pass. Required keys (id,
 * type, size, damageType, range, OPs) throw JSONException when absent, and enum names that match
 * no constant throw IllegalArgumentException, so a bad file stops construction; every other key
 * falls back to a default. readOffsets builds each barrel-offset list first, and readAngles is
 * then given that list's size, so each angle list always has the same length as its offset list,
 * which the indexed getters rely on. Getters hand out the stored lists, set and EnumSet
 * themselves, so a caller's changes alter the spec.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;
import com.fs.starfarer.loading.LoadingUtils;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

/**
 * What every weapon spec has, read from its .wpn file: id, type and size, damage type, range,
 * ammo, ordnance point cost, AI hints and weapon group tag.
 */
public abstract class BaseWeaponSpec implements WeaponSpecAPI {

	private String weaponId;
	private WeaponType type;
	private WeaponSize size;
	private DamageType damageType;
	private float maxRange;
	private int maxAmmo;
	private int ordnancePoints;
	private float baseValue;
	private EnumSet<AIHints> aiHints = EnumSet.noneOf(AIHints.class);
	private String weaponGroupTag;
	private String weaponName;
	private int tier;
	/**
	 * A set, so a tag listed twice in the file is kept once and hasTag is a hash lookup.
	 */
	private Set<String> tags = new HashSet<String>();
	private String hardpointSpriteName, turretSpriteName;
	private String hardpointUnderSpriteName, turretUnderSpriteName;
	private String hardpointGlowSpriteName, turretGlowSpriteName;
	private Color glowColor;
	/**
	 * Each offset list is paired index for index with the angle list of the same mount kind below.
	 */
	private List<Vector2f> hardpointFireOffsets, turretFireOffsets, hiddenFireOffsets;
	private List<Float> hardpointAngleOffsets, turretAngleOffsets, hiddenAngleOffsets;
	private float damagePerShot;
	private float refireDelay;
	private float projectileSpeed;
	private boolean noImpactSounds, noShieldImpactSounds, noNonShieldImpactSounds;

	public BaseWeaponSpec(JSONObject json) throws JSONException {
		weaponId = json.getString("id");
		type = WeaponType.valueOf(json.getString("type"));
		size = WeaponSize.valueOf(json.getString("size"));
		damageType = DamageType.valueOf(json.getString("damageType"));
		maxRange = (float) json.getDouble("range");
		maxAmmo = json.optInt("maxAmmo", -1);
		ordnancePoints = json.getInt("OPs");
		baseValue = (float) json.optDouble("baseValue", 0);
		JSONArray hints = json.optJSONArray("hints");
		// The null check sits in the loop condition, so a missing "hints" key leaves the set
		// empty; an unknown hint name throws and aborts construction.
		for (int i = 0; hints != null && i < hints.length(); i++) {
			aiHints.add(AIHints.valueOf(hints.getString(i)));
		}
		weaponGroupTag = json.optString("groupTag", null);
		weaponName = json.optString("name", weaponId);
		tier = json.optInt("tier", 0);
		JSONArray tagsJson = json.optJSONArray("tags");
		for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
			tags.add(tagsJson.getString(i));
		}
		hardpointSpriteName = json.optString("hardpointSprite", "graphics/weapons/none.png");
		turretSpriteName = json.optString("turretSprite", "graphics/weapons/none.png");
		hardpointUnderSpriteName = json.optString("hardpointUnderSprite", null);
		turretUnderSpriteName = json.optString("turretUnderSprite", null);
		hardpointGlowSpriteName = json.optString("hardpointGlowSprite", "graphics/fx/hit_glow_small.png");
		turretGlowSpriteName = json.optString("turretGlowSprite", "graphics/fx/hit_glow_small.png");
		// Only read when the key exists, since LoadingUtils.getColor is not reached otherwise; a
		// weapon without the key glows white.
		glowColor = json.has("glowColor") ? LoadingUtils.getColor(json, "glowColor") : Color.white;
		hardpointFireOffsets = readOffsets(json, "hardpointOffsets");
		turretFireOffsets = readOffsets(json, "turretOffsets");
		hiddenFireOffsets = readOffsets(json, "hiddenOffsets");
		// These must run after the offsets are read, because each angle list is sized from its
		// offset list's length.
		hardpointAngleOffsets = readAngles(json, "hardpointAngleOffsets", hardpointFireOffsets.size());
		turretAngleOffsets = readAngles(json, "turretAngleOffsets", turretFireOffsets.size());
		hiddenAngleOffsets = readAngles(json, "hiddenAngleOffsets", hiddenFireOffsets.size());
		damagePerShot = (float) json.optDouble("damage", 0);
		refireDelay = (float) json.optDouble("refire", 1);
		projectileSpeed = (float) json.optDouble("projectileSpeed", 600);
		noImpactSounds = json.optBoolean("noImpactSounds", false);
		noShieldImpactSounds = json.optBoolean("noShieldImpactSounds", false);
		noNonShieldImpactSounds = json.optBoolean("noNonShieldImpactSounds", false);
	}

	/** Barrel offsets as [x1, y1, x2, y2, ...]; one barrel at the origin if none are given. */
	private static List<Vector2f> readOffsets(JSONObject json, String key) throws JSONException {
		List<Vector2f> result = new ArrayList<Vector2f>();
		JSONArray a = json.optJSONArray(key);
		// The bound i + 1 < length reads whole pairs only, so a trailing odd value is dropped: [5,
		// 0, -5] gives the single offset (5, 0).
		for (int i = 0; a != null && i + 1 < a.length(); i += 2) {
			result.add(new Vector2f((float) a.getDouble(i), (float) a.getDouble(i + 1)));
		}
		// An empty or missing array still yields one barrel at (0, 0), so index 0 is always valid
		// for the getters.
		if (result.isEmpty()) result.add(new Vector2f());
		return result;
	}

	/** One angle per barrel, 0 where none is given. */
	private static List<Float> readAngles(JSONObject json, String key, int count) throws JSONException {
		List<Float> result = new ArrayList<Float>();
		JSONArray a = json.optJSONArray(key);
		for (int i = 0; i < count; i++) {
			// Pads with 0 or cuts to count: with count 2 and [10], the result is [10, 0]; with
			// count 1 and [10, 20], it is [10].
			result.add(a != null && i < a.length() ? (float) a.getDouble(i) : 0f);
		}
		return result;
	}

	public String getHardpointSpriteName() {
		return hardpointSpriteName;
	}

	public String getTurretSpriteName() {
		return turretSpriteName;
	}

	/** Null when the weapon has no sprite under its barrel. */
	public String getHardpointUnderSpriteName() {
		return hardpointUnderSpriteName;
	}

	public String getTurretUnderSpriteName() {
		return turretUnderSpriteName;
	}

	public String getHardpointGlowSpriteName() {
		return hardpointGlowSpriteName;
	}

	public String getTurretGlowSpriteName() {
		return turretGlowSpriteName;
	}

	public Color getGlowColor() {
		return glowColor;
	}

	public List<Vector2f> getHardpointFireOffsets() {
		return hardpointFireOffsets;
	}

	public List<Vector2f> getTurretFireOffsets() {
		return turretFireOffsets;
	}

	public List<Vector2f> getHiddenFireOffsets() {
		return hiddenFireOffsets;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index at or past the number of hardpoint barrels;
	 * the same holds for the other indexed offset and angle getters.
	 */
	public Vector2f getHardpointFireOffset(int i) {
		return hardpointFireOffsets.get(i);
	}

	public Vector2f getTurretFireOffset(int i) {
		return turretFireOffsets.get(i);
	}

	public Vector2f getHiddenFireOffset(int i) {
		return hiddenFireOffsets.get(i);
	}

	public float getHardpointAngleOffset(int i) {
		return hardpointAngleOffsets.get(i);
	}

	public float getTurretAngleOffset(int i) {
		return turretAngleOffsets.get(i);
	}

	public float getHiddenAngleOffset(int i) {
		return hiddenAngleOffsets.get(i);
	}

	/** Damage of one shot; for beams, damage per second. */
	public float getDamagePerShot() {
		return damagePerShot;
	}

	/** Seconds between shots. */
	public float getRefireDelay() {
		return refireDelay;
	}

	/** Speed of the weapon's shots (top speed for missiles). */
	public float getProjectileSpeed() {
		return projectileSpeed;
	}

	/** Shots per burst; 1 unless the weapon fires bursts. */
	public int getBurstSize() {
		// No JSON key is read for this; in this class the value is the constant 1.
		return 1;
	}

	public boolean isNoImpactSounds() {
		return noImpactSounds;
	}

	public boolean isNoShieldImpactSounds() {
		return noShieldImpactSounds;
	}

	public boolean isNoNonShieldImpactSounds() {
		return noNonShieldImpactSounds;
	}

	public String getWeaponId() {
		return weaponId;
	}

	public String getWeaponName() {
		return weaponName;
	}

	public int getTier() {
		return tier;
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	public WeaponType getType() {
		return type;
	}

	public WeaponSize getSize() {
		return size;
	}

	public DamageType getDamageType() {
		return damageType;
	}

	public float getMaxRange() {
		return maxRange;
	}

	/** -1 for a weapon without ammo. */
	public int getMaxAmmo() {
		return maxAmmo;
	}

	public float getBaseValue() {
		return baseValue;
	}

	/**
	 * Returns the spec's own EnumSet, so adding or removing hints here changes the spec for all
	 * users.
	 */
	public EnumSet<AIHints> getAIHints() {
		return aiHints;
	}

	/** Null when the weapon has no group tag. */
	public String getWeaponGroupTag() {
		return weaponGroupTag;
	}

	public boolean isBeam() {
		// Beam-ness comes from the class that was constructed, not from any key in the JSON.
		return this instanceof BeamWeaponSpec;
	}

	public int getOrdnancePointCost(MutableCharacterStatsAPI stats) {
		// Passes null ship stats, which the two-argument form accepts.
		return getOrdnancePointCost(stats, null);
	}

	/** The weapon's ordnance point cost; stats may be null. */
	public int getOrdnancePointCost(MutableCharacterStatsAPI stats, MutableShipStatsAPI shipStats) {
		// Both arguments are unused here, so the result is the file's OPs value whatever stats are
		// passed.
		return ordnancePoints;
	}
}
