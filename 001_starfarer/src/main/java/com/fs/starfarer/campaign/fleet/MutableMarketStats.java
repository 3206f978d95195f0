/*
 * Holds a market's DynamicStats and layers timed modifiers on StatBonus or MutableStat objects the
 * caller passes in. Each modifier is keyed by its source string, applied at once under that source
 * id, and unmodified when advance counts its time down to zero or removeTemporaryMod is called.
 * Saving writes a clone after removeUmodified trims the shared DynamicStats, and readResolve
 * restores missing fields after loading.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.MutableMarketStatsAPI;
import com.fs.starfarer.util.DynamicStats;
import com.fs.util.DoNotObfuscate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// Market stats that also support temporary, time-limited modifiers.
public class MutableMarketStats implements DoNotObfuscate, MutableMarketStatsAPI, Cloneable {

	/**
	 * Keyed by source id, one modifier per source, kept in insertion order; readResolve converts
	 * any other map type it finds.
	 */
	private Map<String, TemporaryStatMod> tempMods = new LinkedHashMap<String, TemporaryStatMod>();
	private DynamicStats dynamic = new DynamicStats();
	
	/**
	 * Only one of stat or mStat is set, and that is the stat the source modifies.
	 */
	public static class TemporaryStatMod implements DoNotObfuscate {
		float timeRemaining;
		String source;
		
		
		StatBonus stat = null;
		MutableStat mStat = null;
		
		public TemporaryStatMod(float timeRemaining, String source, StatBonus stat) {
			this.timeRemaining = timeRemaining;
			this.source = source;
			this.stat = stat;
		}
		
		public TemporaryStatMod(float timeRemaining, String source, MutableStat stat) {
			this.timeRemaining = timeRemaining;
			this.source = source;
			this.mStat = stat;
		}
	}
	
	/**
	 * Shallow: the clone gets its own map but shares the modifier entries, the target stats and
	 * dynamic.
	 */
	@Override
	public MutableMarketStats clone() {
		try {
			MutableMarketStats other = (MutableMarketStats) super.clone();
			other.tempMods = new LinkedHashMap<String, TemporaryStatMod>();
			other.tempMods.putAll(tempMods);
			return other;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Does nothing for an unknown source; otherwise it removes the entry first and then unmodifies
	 * the target.
	 */
	public void removeTemporaryMod(String source) {
		TemporaryStatMod mod = tempMods.remove(source);
		if (mod == null) return;
		if (mod.stat != null) {
			mod.stat.unmodify(mod.source);
		}
		if (mod.mStat != null) {
			mod.mStat.unmodify(mod.source);
		}
	}

	

	public void addTemporaryModFlat(float duration, String source, String desc, float value, StatBonus stat) {
		getMod(source, duration, stat).stat.modifyFlat(source, value, desc);
	}

	public void addTemporaryModMult(float duration, String source, String desc, float value, StatBonus stat) {
		getMod(source, duration, stat).stat.modifyMult(source, value, desc);
	}

	public void addTemporaryModFlat(float duration, String source, float value, StatBonus stat) {
		getMod(source, duration, stat).stat.modifyFlat(source, value);
	}

	public void addTemporaryModPercent(float duration, String source, String desc, float value, StatBonus stat) {
		getMod(source, duration, stat).stat.modifyPercent(source, value, desc);
	}

	public void addTemporaryModPercent(float duration, String source, float value, StatBonus stat) {
		getMod(source, duration, stat).stat.modifyPercent(source, value);
	}

	/**
	 * The first call for a source stores the target. Each later call replaces the remaining time
	 * with the new duration. It throws when the source is reused with a different StatBonus or was
	 * registered against a MutableStat.
	 */
	private TemporaryStatMod getMod(String source, float duration, StatBonus stat) {
		TemporaryStatMod mod = tempMods.get(source);
		if (mod == null) {
			mod = new TemporaryStatMod(duration, source, stat);
			tempMods.put(source, mod);
		}
		mod.timeRemaining = duration;
		if (mod.stat != stat) {
			throw new RuntimeException("Attempting to modify multiple stats with the same source [" + source + "]");
		}
		return mod;
	}
	

	public void addTemporaryModFlat(float duration, String source, String desc, float value, MutableStat stat) {
		getMod(source, duration, stat).mStat.modifyFlat(source, value, desc);
	}

	public void addTemporaryModMult(float duration, String source, String desc, float value, MutableStat stat) {
		getMod(source, duration, stat).mStat.modifyMult(source, value, desc);
	}

	public void addTemporaryModFlat(float duration, String source, float value, MutableStat stat) {
		getMod(source, duration, stat).mStat.modifyFlat(source, value);
	}

	public void addTemporaryModPercent(float duration, String source, String desc, float value, MutableStat stat) {
		getMod(source, duration, stat).mStat.modifyPercent(source, value, desc);
	}

	public void addTemporaryModPercent(float duration, String source, float value, MutableStat stat) {
		getMod(source, duration, stat).mStat.modifyPercent(source, value);
	}
	

	/**
	 * Works like the StatBonus version and throws when the source was first registered against a
	 * StatBonus.
	 */
	private TemporaryStatMod getMod(String source, float duration, MutableStat stat) {
		TemporaryStatMod mod = tempMods.get(source);
		if (mod == null) {
			mod = new TemporaryStatMod(duration, source, stat);
			tempMods.put(source, mod);
		}
		mod.timeRemaining = duration;
		if (mod.mStat != stat) {
			throw new RuntimeException("Attempting to modify multiple stats with the same source [" + source + "]");
		}
		return mod;
	}
	
	
	
	public boolean hasMod(String source) {
		return tempMods.containsKey(source);
	}
	
	/**
	 * For example, a 2.0 duration advanced by 1.5 and then by 0.5 reaches 0 on the second call, at
	 * which point it is removed and unmodified.
	 */
	public void advance(float amount) {
		Iterator<TemporaryStatMod> iter = tempMods.values().iterator();
		while (iter.hasNext()) {
			TemporaryStatMod mod = iter.next();
			mod.timeRemaining -= amount;
			if (mod.timeRemaining <= 0) {
				iter.remove();
				if (mod.stat != null) {
					mod.stat.unmodify(mod.source);
				}
				if (mod.mStat != null) {
					mod.mStat.unmodify(mod.source);
				}
			}
		}
	}

	public DynamicStats getDynamic() {
		return dynamic;
	}

	/**
	 * Recreates fields that are missing after loading and turns any other map type back into a
	 * LinkedHashMap so the order stays insertion-based.
	 */
	protected Object readResolve() {
		if (dynamic == null) dynamic = new DynamicStats();
		if (tempMods == null) tempMods = new LinkedHashMap<String, TemporaryStatMod>();
		if (!(tempMods instanceof LinkedHashMap)) {
			tempMods = new LinkedHashMap<String, TemporaryStatMod>(tempMods);
		}
		
		return this;
	}
	
	/**
	 * The copy shares dynamic with this instance, so removeUmodified trims entries from both.
	 */
	Object writeReplace() {
		MutableMarketStats copy = clone();
		dynamic.removeUmodified();
		return copy;
	}
	
	private boolean isUnmodified(StatBonus mod) {
		if (mod.getFlatBonuses().isEmpty() &&
			mod.getMultBonuses().isEmpty() &&
			mod.getPercentBonuses().isEmpty()) {
			return true;
		}
		return false;
	}
	private boolean isUnmodified(MutableStat mod) {
		if (mod.getFlatMods().isEmpty() &&
			mod.getMultMods().isEmpty() &&
			mod.getPercentMods().isEmpty()) {
			return true;
		}
		return false;
	}
	
}
