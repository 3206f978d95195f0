/* Stand-in for the maker's modding API: lists of values kept by string key. */
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ListMap<V> extends LinkedHashMap<String, List<V>> {
	private static final long serialVersionUID = 1L;

	/** The list for the key, created empty on first use. */
	public List<V> getList(String key) {
		List<V> list = get(key);
		if (list == null) {
			list = new ArrayList<V>();
			put(key, list);
		}
		return list;
	}

	public void add(String key, V value) {
		getList(key).add(value);
	}
}
