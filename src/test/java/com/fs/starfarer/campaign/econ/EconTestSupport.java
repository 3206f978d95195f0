package com.fs.starfarer.campaign.econ;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.loading.ResourceLoaderState;

/**
 * Loads the data once, and makes markets on the campaign engine's economy. dropTransients does to
 * an object's fields what reading a save does: transient fields come back empty.
 */
public class EconTestSupport {

	/**
	 * Several test classes share one JVM, so the data is loaded only once.
	 */
	private static boolean loaded = false;

	public static void load() throws Exception {
		if (!loaded) ResourceLoaderState.loadAll();
		// Set only after loadAll returns, so a load that throws is tried again by the next caller.
		loaded = true;
	}

	public static Market market(String id, String factionId) {
		Market market = new Market(id, id, 3, CampaignEngine.getInstance().getEconomy());
		market.setFactionId(factionId);
		return market;
	}

	public static void dropTransients(Object o) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Static fields belong to the class, not to the saved object, so they are skipped.
				if (!Modifier.isTransient(f.getModifiers()) || Modifier.isStatic(f.getModifiers())) continue;
				f.setAccessible(true);
				// Field.set with null throws on a primitive field, so transient primitives keep
				// their current values.
				if (!f.getType().isPrimitive()) f.set(o, null);
			}
		}
	}
}
