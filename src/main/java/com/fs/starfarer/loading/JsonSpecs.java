package com.fs.starfarer.loading;

import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * Small readers for values in spec JSON.
 */
public class JsonSpecs {

	/** The enum constant named by the key; the default when the key is absent. */
	public static <T extends Enum<T>> T readEnum(JSONObject json, String key, Class<T> enumClass, T defaultValue) throws JSONException {
		if (!json.has(key)) return defaultValue;
		// The name must match a constant exactly, case included, or valueOf throws
		// IllegalArgumentException.
		return Enum.valueOf(enumClass, json.getString(key));
	}

	/** A point written as [x, y]; the default when the key is absent. */
	public static Vector2f readVector(JSONObject json, String key, Vector2f defaultValue) throws JSONException {
		if (!json.has(key)) return defaultValue;
		// The array needs at least two numbers; more are ignored.
		return new Vector2f((float) json.getJSONArray(key).getDouble(0), (float) json.getJSONArray(key).getDouble(1));
	}
}
