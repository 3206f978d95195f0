/* Stand-in for the maker's utility library: a repository of objects that hands out, per class,
   the live list of the objects that are instances of it, and tells a listener of changes. */
package com.fs.util.container.repo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectRepository {

	public static interface ChangeListener {
		void objectAdded(Object object);
		void objectRemoved(Object object);
	}

	private List<Object> objects = new ArrayList<Object>();
	private transient Map<Class<?>, List<Object>> lists;
	private transient ChangeListener listener;

	public void add(Object object) {
		objects.add(object);
		if (lists != null) {
			for (Map.Entry<Class<?>, List<Object>> e : lists.entrySet()) {
				if (e.getKey().isInstance(object)) e.getValue().add(object);
			}
		}
		if (listener != null) listener.objectAdded(object);
	}

	public boolean remove(Object object) {
		if (!objects.remove(object)) return false;
		if (lists != null) {
			for (Map.Entry<Class<?>, List<Object>> e : lists.entrySet()) {
				if (e.getKey().isInstance(object)) e.getValue().remove(object);
			}
		}
		if (listener != null) listener.objectRemoved(object);
		return true;
	}

	public boolean contains(Object object) {
		return objects.contains(object);
	}

	public void clear() {
		for (Object object : new ArrayList<Object>(objects)) {
			remove(object);
		}
	}

	/**
	 * The objects that are instances of c, in the order added; the list follows later changes.
	 * Typed by c, as BaseLocation iterates it; a Class<?> argument needs a raw cast.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(Class<T> c) {
		if (lists == null) lists = new HashMap<Class<?>, List<Object>>();
		List<Object> list = lists.get(c);
		if (list == null) {
			list = new ArrayList<Object>();
			for (Object object : objects) {
				if (c.isInstance(object)) list.add(object);
			}
			lists.put(c, list);
		}
		return (List<T>) list;
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}
}
