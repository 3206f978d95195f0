/*
 * Reads a planet or star type from JSON, filling missing colours with white, missing textures with
 * null (the corona with a default image) and missing numbers with 0 or 1. clone gives a working
 * copy whose light vector is its own. createDiff and updateFromDiff use reflection over every
 * instance field: the first records how a changed spec differs from the stock spec in SpecStore,
 * and the second lays those differences back onto a spec.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.PlanetSpecAPI;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector3f;

/**
 * A planet or star type: its textures (surface, clouds, shield shells, glow, corona), colours,
 * tilt and pitch, spin, atmosphere and corona sizes, and where its light comes from.
 */
public class PlanetSpec implements PlanetSpecAPI, Cloneable {

	/**
	 * The fields of a changed spec that differ from the stock spec of its type, by name.
	 */
	public static class PlanetSpecDiff {
		/**
		 * Maps a field name to its value; fields equal to stock are absent, so applying the diff
		 * touches only changed fields.
		 */
		public Map<String, Object> data = new HashMap<String, Object>();
	}

	private String planetType;
	private String texture, cloudTexture, shieldTexture, shieldTexture2, glowTexture, coronaTexture;
	private Color planetColor, cloudColor, shieldColor, shieldColor2, glowColor, atmosphereColor, coronaColor;
	private float tilt, pitch, rotation, cloudRotation;
	private float atmosphereThickness, atmosphereThicknessMin, coronaSize;
	private float shieldThickness, shieldThickness2;
	/**
	 * Stays (0, 0, 0) when "lightPosition" is absent; otherwise it takes the first three numbers
	 * of that array.
	 */
	private Vector3f lightPosition = new Vector3f();
	private boolean star, gasGiant, useReverseLightForGlow;
	private String name, descriptionId;
	private Color iconColor;
	private boolean pulsar, blackHole, nebulaCenter;

	public PlanetSpec(JSONObject json) throws JSONException {
		planetType = json.getString("id");
		texture = json.getString("texture");
		cloudTexture = json.optString("cloudTexture", null);
		shieldTexture = json.optString("shieldTexture", null);
		shieldTexture2 = json.optString("shieldTexture2", null);
		glowTexture = json.optString("glowTexture", null);
		coronaTexture = json.optString("coronaTexture", "graphics/fx/hit_glow.png");
		planetColor = color(json, "planetColor");
		cloudColor = color(json, "cloudColor");
		shieldColor = color(json, "shieldColor");
		shieldColor2 = color(json, "shieldColor2");
		glowColor = color(json, "glowColor");
		atmosphereColor = color(json, "atmosphereColor");
		coronaColor = color(json, "coronaColor");
		tilt = (float) json.optDouble("tilt", 0);
		pitch = (float) json.optDouble("pitch", 0);
		rotation = (float) json.optDouble("rotation", 0);
		cloudRotation = (float) json.optDouble("cloudRotation", 0);
		atmosphereThickness = (float) json.optDouble("atmosphereThickness", 0);
		atmosphereThicknessMin = (float) json.optDouble("atmosphereThicknessMin", 0);
		coronaSize = (float) json.optDouble("coronaSize", 1);
		shieldThickness = (float) json.optDouble("shieldThickness", 0);
		shieldThickness2 = (float) json.optDouble("shieldThickness2", 0);
		if (json.has("lightPosition")) {
			lightPosition.set((float) json.getJSONArray("lightPosition").getDouble(0),
					(float) json.getJSONArray("lightPosition").getDouble(1),
					(float) json.getJSONArray("lightPosition").getDouble(2));
		}
		star = json.optBoolean("isStar", false);
		gasGiant = json.optBoolean("isGasGiant", false);
		useReverseLightForGlow = json.optBoolean("useReverseLightForGlow", false);
		name = json.optString("name", planetType);
		descriptionId = json.optString("descriptionId", planetType);
		// A missing "iconColor" reuses planetColor, which is itself white when unset.
		iconColor = json.has("iconColor") ? color(json, "iconColor") : planetColor;
		pulsar = json.optBoolean("isPulsar", false);
		blackHole = json.optBoolean("isBlackHole", false);
		nebulaCenter = json.optBoolean("isNebulaCenter", false);
	}

	@Override
	public PlanetSpec clone() {
		try {
			// Object.clone copies field values as they are. Strings and Colors are immutable and
			// can be shared, but the Vector3f is mutable, so it is copied, and a change to the
			// copy's light position leaves the original's alone.
			PlanetSpec copy = (PlanetSpec) super.clone();
			copy.lightPosition = new Vector3f(lightPosition);
			return copy;
		} catch (CloneNotSupportedException e) {
			// PlanetSpec implements Cloneable, so this only wraps the checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The fields of spec that differ from the stock spec of the type.
	 */
	public static PlanetSpecDiff createDiff(String type, PlanetSpec spec) throws IllegalAccessException {
		// The type's stock spec from SpecStore is the baseline that every field is compared with.
		PlanetSpec stock = SpecStore.getSpec(PlanetSpec.class, type);
		PlanetSpecDiff diff = new PlanetSpecDiff();
		// Walks every field declared on PlanetSpec, private ones included; reading them needs no
		// setAccessible because the call is made from PlanetSpec itself.
		for (Field f : PlanetSpec.class.getDeclaredFields()) {
			// Static fields belong to no instance and are skipped.
			if (Modifier.isStatic(f.getModifiers())) continue;
			Object value = f.get(spec);
			Object stockValue = f.get(stock);
			if (value instanceof Vector3f) {
				// The copy is made first, so the diff holds its own vector that later edits to
				// spec's vector cannot change.
				value = new Vector3f((Vector3f) value);
				// Vectors are compared by their text form; the same text counts as unchanged, and
				// the field is skipped.
				if (value.toString().equals(String.valueOf(stockValue))) continue;
			}
			// Null-aware comparison: both null counts as equal, one null counts as a change, and
			// otherwise equals decides. For example, tilt 15 on spec against 0 on stock stores
			// "tilt" with a boxed 15.0.
			if (value == null ? stockValue != null : !value.equals(stockValue)) {
				diff.data.put(f.getName(), value);
			}
		}
		return diff;
	}

	/**
	 * Lays the fields of the diff over the spec.
	 */
	public static void updateFromDiff(PlanetSpec spec, PlanetSpecDiff diff) throws ReflectiveOperationException {
		for (Map.Entry<String, Object> e : diff.data.entrySet()) {
			// Each key must name a declared field, or getDeclaredField throws
			// NoSuchFieldException. The value must suit the field's type, or set throws
			// IllegalArgumentException; a float field accepts a Float, and a vector is set as the
			// very object held in the diff.
			PlanetSpec.class.getDeclaredField(e.getKey()).set(spec, e.getValue());
		}
	}

	public String getName() {
		return name;
	}

	public String getDescriptionId() {
		return descriptionId;
	}

	/**
	 * The colour the type shows as on maps.
	 */
	public Color getIconColor() {
		return iconColor;
	}

	public boolean isPulsar() {
		return pulsar;
	}

	public boolean isBlackHole() {
		return blackHole;
	}

	public boolean isNebulaCenter() {
		return nebulaCenter;
	}

	public void setPlanetColor(Color planetColor) {
		this.planetColor = planetColor;
	}

	public void setAtmosphereColor(Color atmosphereColor) {
		this.atmosphereColor = atmosphereColor;
	}

	public void setCloudColor(Color cloudColor) {
		this.cloudColor = cloudColor;
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	private static Color color(JSONObject json, String key) {
		// A missing key gives white rather than null.
		if (!json.has(key)) return Color.white;
		return LoadingUtils.getColor(json, key);
	}

	public String getPlanetType() {
		return planetType;
	}

	public String getTexture() {
		return texture;
	}

	public String getCloudTexture() {
		return cloudTexture;
	}

	public String getShieldTexture() {
		return shieldTexture;
	}

	public String getShieldTexture2() {
		return shieldTexture2;
	}

	public String getGlowTexture() {
		return glowTexture;
	}

	public String getCoronaTexture() {
		return coronaTexture;
	}

	public Color getPlanetColor() {
		return planetColor;
	}

	public Color getCloudColor() {
		return cloudColor;
	}

	public Color getShieldColor() {
		return shieldColor;
	}

	public Color getShieldColor2() {
		return shieldColor2;
	}

	public Color getGlowColor() {
		return glowColor;
	}

	public Color getAtmosphereColor() {
		return atmosphereColor;
	}

	public Color getCoronaColor() {
		return coronaColor;
	}

	public float getTilt() {
		return tilt;
	}

	public float getPitch() {
		return pitch;
	}

	/**
	 * Degrees per second of spin, of the surface and of the clouds.
	 */
	public float getRotation() {
		return rotation;
	}

	public float getCloudRotation() {
		return cloudRotation;
	}

	/**
	 * Atmosphere thickness as a fraction of the radius, and its least size.
	 */
	public float getAtmosphereThickness() {
		return atmosphereThickness;
	}

	public float getAtmosphereThicknessMin() {
		return atmosphereThicknessMin;
	}

	/**
	 * A star's corona radius as a multiple of its radius.
	 */
	public float getCoronaSize() {
		return coronaSize;
	}

	public float getShieldThickness() {
		return shieldThickness;
	}

	public float getShieldThickness2() {
		return shieldThickness2;
	}

	public Vector3f getLightPosition() {
		return lightPosition;
	}

	public boolean isStar() {
		return star;
	}

	public boolean isGasGiant() {
		return gasGiant;
	}

	public boolean isUseReverseLightForGlow() {
		return useReverseLightForGlow;
	}
}
