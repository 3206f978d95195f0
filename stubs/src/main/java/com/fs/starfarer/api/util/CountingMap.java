/* Stand-in for the maker's modding API: a map that counts how often each key was added. */
package com.fs.starfarer.api.util;

import java.util.HashMap;

public class CountingMap<K> extends HashMap<K, Integer> {

	public void add(K key) {
		put(key, getCount(key) + 1);
	}

	public int getCount(K key) {
		Integer count = get(key);
		if (count == null) return 0;
		return count;
	}
}
