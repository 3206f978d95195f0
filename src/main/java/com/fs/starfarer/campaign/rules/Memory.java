package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.util.DoNotObfuscate;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value memory of an entity, fleet, person or the sector. An entry may be given a number of
 * days to live; advance counts them down on campaign time and drops the entry when they run out.
 */
public class Memory implements MemoryAPI, DoNotObfuscate {

	private Map<String, Object> data = new HashMap<String, Object>();
	/**
	 * Holds only keys that are also in data: set, unset, expire and advance keep the two maps in
	 * step.
	 */
	private Map<String, Float> expire = new HashMap<String, Float>();

	/**
	 * Parses the text of a number, as rules.csv writes it ("10", "-2.5", "+3"); throws
	 * NumberFormatException for anything else.
	 */
	public static float parseFloat(String str) {
		return Float.parseFloat(str.trim());
	}

	/**
	 * A plain set keeps the value until it is unset: any earlier expiry is dropped.
	 */
	public void set(String key, Object value) {
		data.put(key, value);
		// Without this, an expiry left by an earlier timed set would still remove the new value.
		expire.remove(key);
	}

	public void set(String key, Object value, float days) {
		data.put(key, value);
		expire.put(key, days);
	}

	public void unset(String key) {
		data.remove(key);
		expire.remove(key);
	}

	public void expire(String key, float days) {
		// An unset key gets no expiry; it is ignored, not stored for a later set.
		if (!data.containsKey(key)) return;
		expire.put(key, days);
	}

	public boolean contains(String key) {
		return data.containsKey(key);
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object value = data.get(key);
		if (value == null) return null;
		return value.toString();
	}

	/**
	 * Numbers give their value; text is parsed; unset or not a number gives 0.
	 */
	public float getFloat(String key) {
		Object value = data.get(key);
		if (value instanceof Number) return ((Number) value).floatValue();
		if (value instanceof String) {
			try {
				return parseFloat((String) value);
			} catch (NumberFormatException e) {
				return 0f;
			}
		}
		return 0f;
	}

	public int getInt(String key) {
		Object value = data.get(key);
		if (value instanceof Number) return ((Number) value).intValue();
		// Text and unset values go through getFloat and are cut toward zero: "7.9" gives 7, "-2.5"
		// gives -2, junk gives 0.
		return (int) getFloat(key);
	}

	public long getLong(String key) {
		Object value = data.get(key);
		if (value instanceof Number) return ((Number) value).longValue();
		return (long) getFloat(key);
	}

	/**
	 * True for Boolean.TRUE and for the text "true" (any case); unset is false.
	 */
	public boolean getBoolean(String key) {
		Object value = data.get(key);
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof String) return ((String) value).trim().equalsIgnoreCase("true");
		return false;
	}

	/**
	 * Whether the key is set to this value; numbers compare by value and anything else by its
	 * text, so is(key, true) holds for Boolean.TRUE and for "true".
	 */
	public boolean is(String key, Object value) {
		Object curr = data.get(key);
		// Null equals only null; this also keeps toString below from being called on null.
		if (curr == null || value == null) return curr == value;
		if (curr instanceof Number && value instanceof Number) {
			// Compared as floats, so Integer 3 and Float 3.0 match.
			return ((Number) curr).floatValue() == ((Number) value).floatValue();
		}
		// Case is ignored. A number against text compares text, so 3 against "3.0" is false.
		return curr.toString().equalsIgnoreCase(value.toString());
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public String toString() {
		return data.toString();
	}

	/**
	 * Counts expiring entries down by the campaign days in the amount (seconds of game time).
	 */
	public void advance(float amount) {
		if (expire.isEmpty()) return;
		float days = Global.getSector().getClock().convertToDays(amount);
		// The keys are copied first because unset removes from expire inside the loop.
		for (String key : expire.keySet().toArray(new String[0])) {
			// With 2 days left and a step of 0.5 days, 1.5 remain; with 0.5 left, the entry is
			// removed.
			float left = expire.get(key) - days;
			if (left <= 0) {
				unset(key);
			} else {
				expire.put(key, left);
			}
		}
	}
}
