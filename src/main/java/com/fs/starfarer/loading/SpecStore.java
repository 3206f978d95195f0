package com.fs.starfarer.loading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All loaded specs, by spec class and id. An unknown id gives null (callers check), except
 * through findSpec without nullIfMissing, which throws.
 */
public class SpecStore {

	/**
	 * Linked maps keep the order specs were added, and getAllSpecs and getSpecIds return them in
	 * that order.
	 */
	private static Map<Class<?>, Map<String, Object>> specs = new LinkedHashMap<Class<?>, Map<String, Object>>();
	/**
	 * Keys are "<class name>:<id>", so the same id can be disabled under one spec class and stay
	 * enabled under another.
	 */
	private static Set<String> disabled = new HashSet<String>();

	private static Map<String, Object> getMap(Class<?> specClass) {
		// A lookup for an unseen class registers an empty map, so it gives an empty list or null,
		// never an exception.
		Map<String, Object> map = specs.get(specClass);
		if (map == null) {
			map = new LinkedHashMap<String, Object>();
			specs.put(specClass, map);
		}
		return map;
	}

	public static void addSpec(Class<?> specClass, String id, Object spec) {
		// Adding an id that is already present replaces the old spec but keeps its original place
		// in the order.
		getMap(specClass).put(id, spec);
	}

	/** Null for an unknown id. */
	@SuppressWarnings("unchecked")
	public static <T> T getSpec(Class<T> specClass, String id) {
		// The cast is unchecked, so a spec stored as another type fails only where the caller uses
		// it.
		return (T) getMap(specClass).get(id);
	}

	/** Without nullIfMissing, an unknown id throws. */
	public static <T> T findSpec(Class<T> specClass, String id, boolean nullIfMissing) {
		T spec = getSpec(specClass, id);
		if (spec == null && !nullIfMissing) {
			throw new RuntimeException("Spec of class [" + specClass.getSimpleName() + "] with id [" + id + "] not found");
		}
		return spec;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getAllSpecs(Class<T> specClass) {
		// Returns a copy, so changing the list leaves the store unchanged.
		return new ArrayList<T>((Collection<T>) getMap(specClass).values());
	}

	public static List<String> getSpecIds(Class<?> specClass) {
		return new ArrayList<String>(getMap(specClass).keySet());
	}

	/** A disabled spec stays in the store; isSpecEnabled tells callers that filter. */
	public static void setSpecEnabled(Class<?> specClass, String id, boolean enabled) {
		String key = specClass.getName() + ":" + id;
		if (enabled) disabled.remove(key);
		else disabled.add(key);
	}

	public static boolean isSpecEnabled(Class<?> specClass, String id) {
		return !disabled.contains(specClass.getName() + ":" + id);
	}

	public static void clear() {
		specs.clear();
		// Clears the enabled state along with the specs.
		disabled.clear();
	}
}
