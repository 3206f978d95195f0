package com.fs.starfarer.util;

import com.fs.starfarer.api.combat.StatBonus;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bonuses looked up by name and made on first use, for stats that have no field of their own.
 */
public class DynamicStats {

	/**
	 * Linked map, so iteration follows the order in which ids were first asked for.
	 */
	private Map<String, StatBonus> mods = new LinkedHashMap<String, StatBonus>();

	/**
	 * Never returns null: an unknown id gets an empty bonus, stored so later calls share it.
	 */
	public StatBonus getMod(String id) {
		StatBonus mod = mods.get(id);
		if (mod == null) {
			mod = new StatBonus();
			mods.put(id, mod);
		}
		return mod;
	}

	/**
	 * Drops the bonuses that hold no modifier; getMod makes them anew when asked.
	 */
	public void removeUmodified() {
		for (Iterator<StatBonus> iter = mods.values().iterator(); iter.hasNext();) {
			StatBonus mod = iter.next();
			if (mod.getFlatBonuses().isEmpty() && mod.getPercentBonuses().isEmpty() && mod.getMultBonuses().isEmpty()) {
				// Removing through the iterator lets entries go mid-loop without a
				// ConcurrentModificationException.
				iter.remove();
			}
		}
	}
}
