/* Stand-in for the maker's modding API: a key/value memory whose entries may expire after a
 * number of days. */
package com.fs.starfarer.api.campaign.rules;

public interface MemoryAPI {
	void set(String key, Object value);
	void set(String key, Object value, float expire);
	void unset(String key);
	void expire(String key, float days);
	boolean contains(String key);
	boolean is(String key, Object value);
	Object get(String key);
	String getString(String key);
	float getFloat(String key);
	boolean getBoolean(String key);
	long getLong(String key);
	int getInt(String key);
	boolean isEmpty();
}
