package com.fs.starfarer.settings;

import java.awt.Color;

import org.json.JSONObject;

import com.fs.graphics.Sprite;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.combat.CombatReadinessPlugin;
import com.fs.starfarer.api.impl.combat.CRPluginImpl;
import com.fs.starfarer.loading.LoadingUtils;

/**
 * The game's settings, read once from data/config/settings.json. Values are looked up by key;
 * sprites by category and key under "graphics".
 */
public class StarfarerSettings {

	public static final String SETTINGS_PATH = "data/config/settings.json";

	private static JSONObject settings;

	/**
	 * Loads on the first call and keeps the result. Synchronized so threads racing on that call
	 * load the file once. A failed load is rethrown unchecked and leaves settings null, so the
	 * next call tries again.
	 */
	public static synchronized JSONObject getSettingsJson() {
		if (settings == null) {
			try {
				settings = LoadingUtils.loadJSON(SETTINGS_PATH);
			} catch (Exception e) {
				throw new RuntimeException("Error loading " + SETTINGS_PATH, e);
			}
		}
		return settings;
	}

	/** Reads the settings file again (or for the first time). */
	public static synchronized void reload() {
		// Cleared first, else getSettingsJson would hand back the cached object; if the new load
		// fails, settings stays null and the next read retries.
		settings = null;
		getSettingsJson();
	}

	private static Object get(String key) {
		// opt gives null for an absent key, so a missing setting fails here with its name in the
		// message.
		Object value = getSettingsJson().opt(key);
		if (value == null) throw new RuntimeException("Setting [" + key + "] not found in " + SETTINGS_PATH);
		return value;
	}

	public static float getFloat(String key) {
		Object value = get(key);
		if (value instanceof Number) return ((Number) value).floatValue();
		// Text is parsed too, so "1.5" and 1.5 both give 1.5; text that is no number throws
		// NumberFormatException.
		return Float.parseFloat(value.toString());
	}

	public static boolean getBoolean(String key) {
		Object value = get(key);
		if (value instanceof Boolean) return (Boolean) value;
		// Any text other than "true", in any case, reads as false.
		return Boolean.parseBoolean(value.toString());
	}

	public static String getString(String key) {
		return get(key).toString();
	}

	/** A colour written as [r, g, b] or [r, g, b, a], 0 to 255. */
	public static Color getColor(String key) {
		return LoadingUtils.getColor(getSettingsJson(), key);
	}

	public static boolean isDevMode() {
		// devMode and debugChecks are optional and read as false when absent; the flags read
		// through getBoolean throw instead.
		return getSettingsJson().optBoolean("devMode", false);
	}

	public static boolean isSoundEnabled() {
		return getBoolean("enableSound");
	}

	public static boolean areParticlesEnabled() {
		return getBoolean("enableParticles");
	}

	/** Whether specs marked disabled in their data are left out. */
	public static boolean isSpecFilterEnabled() {
		return getBoolean("enableSpecFilter");
	}

	public static boolean isDebugChecksEnabled() {
		return getSettingsJson().optBoolean("debugChecks", false);
	}

	/** The file path of the sprite named by category and key in "graphics". */
	public static String getSpriteName(String category, String key) {
		// getJSONObject throws if "graphics" itself is absent; a missing category or key throws
		// with the pair named.
		JSONObject graphics = getSettingsJson().getJSONObject("graphics");
		JSONObject cat = graphics.optJSONObject(category);
		if (cat == null || !cat.has(key)) {
			throw new RuntimeException("Sprite [" + category + ":" + key + "] not found in " + SETTINGS_PATH);
		}
		return cat.getString(key);
	}

	public static Texture getTexture(String category, String key) {
		return TextureLoader.load(getSpriteName(category, key));
	}

	public static Sprite getSprite(String category, String key) {
		return new Sprite(getSpriteName(category, key));
	}

	private static CombatReadinessPlugin crPlugin;

	public static synchronized CombatReadinessPlugin getCRPlugin() {
		// Made on first use and shared after; synchronized so only one is made.
		if (crPlugin == null) crPlugin = new CRPluginImpl();
		return crPlugin;
	}

	public static float getMothballedSuppliesMult() {
		return getFloat("mothballedSuppliesMult");
	}

	public static float getTravelSpeedPerBurnLevel() {
		return getFloat("travelSpeedPerBurnLevel");
	}

	public static float getBaseTravelSpeed() {
		return getFloat("baseTravelSpeed");
	}

	public static float getUnitsPerLightYear() {
		return getFloat("unitsPerLightYear");
	}

	/** Scales the campaign's distance rules (ranges of event assets and the like). */
	public static float getDistanceMult() {
		return getFloat("distanceMult");
	}

	/** Whether projectiles other than ballistic ones push what they hit. */
	public static boolean isImpactPhysicsEnabled() {
		return getBoolean("impactPhysics");
	}

	/** Whether hits change the target's velocity (else only the impact speed is measured). */
	public static boolean isProjectileImpulseEnabled() {
		return getBoolean("projectileImpulse");
	}

	/** A ship's top speed in a nebula is multiplied by this, per hull size. */
	public static float getNebulaSpeedMultiplier(com.fs.starfarer.api.combat.ShipAPI.HullSize size) {
		// Looked up by the hull size's enum name; a size with no entry, or no "nebulaSpeedMult"
		// object, throws.
		return (float) getSettingsJson().getJSONObject("nebulaSpeedMult").getDouble(size.name());
	}
}
