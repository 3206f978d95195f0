package com.fs.starfarer.loading;

import java.awt.Color;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packs the named fields of an object, as declared in the given class, into one string and
 * back. Handles numbers, booleans, strings and colours; used to save transient fields.
 */
public class FieldSerializer {

	public static String writeFields(Object o, Class<?> c, String[] names) {
		try {
			JSONObject json = new JSONObject();
			for (String name : names) {
				// Only fields declared in c itself are found, not inherited ones; pass the
				// declaring class. A wrong name throws NoSuchFieldException, wrapped below.
				Field f = c.getDeclaredField(name);
				// Lets private fields be read and written.
				f.setAccessible(true);
				Object value = f.get(o);
				if (value instanceof Color) {
					Color color = (Color) value;
					// Stored as [r, g, b, a], the order readFields reads back.
					value = new JSONArray(new int[] {color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()});
				}
				// Null fields are left out, so reading back leaves them as they are, not set to
				// null.
				if (value != null) json.put(name, value);
			}
			return json.toString();
		} catch (ReflectiveOperationException | JSONException e) {
			throw new RuntimeException("Could not write fields of " + c.getName(), e);
		}
	}

	/**
	 * Sets the named fields from a string written by writeFields. A null string, or a name not
	 * in it, leaves the field as it is.
	 */
	public static void readFields(Object o, Class<?> c, String data, String[] names) {
		if (data == null) return;
		try {
			JSONObject json = new JSONObject(data);
			for (String name : names) {
				if (!json.has(name)) continue;
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				Class<?> type = f.getType();
				if (type == float.class) {
					// JSON numbers come back as double and are narrowed to float.
					f.setFloat(o, (float) json.getDouble(name));
				} else if (type == int.class) {
					f.setInt(o, json.getInt(name));
				} else if (type == boolean.class) {
					f.setBoolean(o, json.getBoolean(name));
				} else if (type == Color.class) {
					JSONArray a = json.getJSONArray(name);
					f.set(o, new Color(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3)));
				} else {
					// Any other field type is set from a string, so it must be a String; only
					// float, int, boolean and Color get conversions.
					f.set(o, json.getString(name));
				}
			}
		} catch (ReflectiveOperationException | JSONException e) {
			throw new RuntimeException("Could not read fields of " + c.getName(), e);
		}
	}
}
