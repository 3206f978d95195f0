/* Stand-in for the maker's modding API: values kept under keys for a while, each dropped when its
 * time runs out. */
package com.fs.starfarer.api.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TimeoutTrackerMap<K, V> {
	private static class Entry<V> {
		V item;
		float timeLeft;
	}

	private Map<K, Entry<V>> items = new LinkedHashMap<K, Entry<V>>();

	/**
	 * Keeps the item for a time between minTimeout and maxTimeout seconds.
	 */
	public void add(K key, V item, float minTimeout, float maxTimeout) {
		Entry<V> e = new Entry<V>();
		e.item = item;
		e.timeLeft = minTimeout + (float) Math.random() * (maxTimeout - minTimeout);
		items.put(key, e);
	}

	public boolean contains(K key) {
		return items.containsKey(key);
	}

	public V getItem(K key) {
		Entry<V> e = items.get(key);
		return e == null ? null : e.item;
	}

	public void advance(float amount) {
		for (Iterator<Entry<V>> iter = items.values().iterator(); iter.hasNext();) {
			Entry<V> e = iter.next();
			e.timeLeft -= amount;
			if (e.timeLeft <= 0) iter.remove();
		}
	}
}
