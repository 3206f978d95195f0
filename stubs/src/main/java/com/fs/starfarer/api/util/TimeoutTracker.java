/* Stand-in for the maker's modding API: a set of items that each drop out after their own timeout. */
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimeoutTracker<T> {

	private Map<T, Float> remaining = new LinkedHashMap<T, Float>();

	/** Puts the item in with this timeout; an item already in gets the new timeout. */
	public void set(T item, float timeout) {
		remaining.put(item, timeout);
	}

	public boolean contains(T item) {
		return remaining.containsKey(item);
	}

	public void remove(T item) {
		remaining.remove(item);
	}

	public List<T> getItems() {
		return new ArrayList<T>(remaining.keySet());
	}

	/** Counts every timeout down and drops the items whose time ran out. */
	public void advance(float amount) {
		Iterator<Map.Entry<T, Float>> iter = remaining.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<T, Float> e = iter.next();
			float left = e.getValue() - amount;
			if (left <= 0) {
				iter.remove();
			} else {
				e.setValue(left);
			}
		}
	}
}
