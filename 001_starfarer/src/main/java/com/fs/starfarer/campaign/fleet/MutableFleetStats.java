/*
 * Holds the fleet-wide stats for acceleration, movement speed, fuel use, max burn, sensors and
 * detected range, along with a DynamicStats, and layers timed modifiers on top of them. A timed
 * modifier is keyed by its source string and applied right away to exactly one StatBonus or
 * MutableStat under that source id. advance counts the modifiers down and unmodifies them when
 * they expire, and removeTemporaryMod removes one early. When saving, writeReplace writes a clone
 * in which stats without modifiers are null, and readResolve recreates any missing stats with
 * their default bases after loading.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;
import com.fs.starfarer.util.DynamicStats;
import com.fs.util.DoNotObfuscate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// Fleet stats that also support temporary, time-limited modifiers.
public class MutableFleetStats implements DoNotObfuscate, MutableFleetStatsAPI, Cloneable {

	

	/**
	 * Keyed by source id, so each source has at most one timed modifier. LinkedHashMap keeps
	 * insertion order for advance, and readResolve converts any other map type it finds.
	 */
	private Map<String, TemporaryStatMod> tempMods = new LinkedHashMap<String, TemporaryStatMod>();
	
	private DynamicStats dynamic = new DynamicStats();
	
	/**
	 * Links a source to a single target: either stat or mStat is set, and the other stays null.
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
	 * A shallow copy. The clone gets its own map, but it shares the TemporaryStatMod entries,
	 * every stat object and dynamic with this instance. The catch returns null, although the class
	 * implements Cloneable.
	 */
	@Override
	public MutableFleetStats clone() {
		try {
			MutableFleetStats other = (MutableFleetStats) super.clone();
			other.tempMods = new LinkedHashMap<String, TemporaryStatMod>();
			other.tempMods.putAll(tempMods);
			return other;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Does nothing for an unknown source. Otherwise it removes the entry from the map and then
	 * unmodifies the target under the stored source id.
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

	

	/**
	 * Each of these adders resets the timer to the given duration before it applies the value
	 * under the source id.
	 */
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
	 * The first call for a source records the target stat. Later calls replace timeRemaining with
	 * the new duration rather than adding to it. It throws when the same source is used with a
	 * different StatBonus, or with a source first registered against a MutableStat, because its
	 * stat field is null. The timer is reset before that check runs.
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
	 * The MutableStat counterpart of the method above; it throws when the source was first
	 * registered against a StatBonus, because mStat is then null.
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
	 * Subtracts the elapsed time and expires a modifier at zero or below. For example, with 1.0
	 * remaining and steps of 0.4, the values go 0.6, 0.2, -0.2, and the modifier is removed and
	 * unmodified on the third call. Removing through the iterator avoids
	 * ConcurrentModificationException.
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
	 * Fields that writeReplace nulled come back null after loading. They are recreated here with
	 * the same bases as the field initializers: 1 for acceleration and hyperspace fuel use, and 0
	 * for normal fuel use.
	 */
	protected Object readResolve() {
		if (dynamic == null) dynamic = new DynamicStats();
		if (tempMods == null) tempMods = new LinkedHashMap<String, TemporaryStatMod>();
		if (!(tempMods instanceof LinkedHashMap)) {
			tempMods = new LinkedHashMap<String, TemporaryStatMod>(tempMods);
		}
		if (this.fleetwideMaxBurnMod == null) this.fleetwideMaxBurnMod = new StatBonus();
		if (this.sensorStrengthMod == null) this.sensorStrengthMod = new StatBonus();
		if (this.sensorProfileMod == null) this.sensorProfileMod = new StatBonus();
		if (this.sensorRangeMod == null) this.sensorRangeMod = new StatBonus();
		if (this.detectedRangeMod == null) this.detectedRangeMod = new StatBonus();
		
		if (this.accelerationMult == null) this.accelerationMult = new MutableStat(1);
		if (this.fuelUseHyperMult == null) this.fuelUseHyperMult = new MutableStat(1);
		if (this.fuelUseNormalMult == null) this.fuelUseNormalMult = new MutableStat(0);
		if (this.movementSpeedMod == null) this.movementSpeedMod = new StatBonus();
		
		return this;
	}
	
	// Unmodified stats are left out of the saved copy and recreated in readResolve.
	Object writeReplace() {
		// Cloning first means the nulling below touches only the saved copy. The copy still shares
		// dynamic, so removeUmodified trims the live object's DynamicStats as well.
		MutableFleetStats copy = clone();
		dynamic.removeUmodified();
		// The copy shares these stat objects with the live instance, so checking the live fields
		// tells whether the copy's fields carry any modifiers.
		if (isUnmodified(accelerationMult)) copy.accelerationMult = null;
		if (isUnmodified(fuelUseHyperMult)) copy.fuelUseHyperMult = null;
		if (isUnmodified(fuelUseNormalMult)) copy.fuelUseNormalMult = null;
		if (isUnmodified(movementSpeedMod)) copy.movementSpeedMod = null;
		if (isUnmodified(sensorStrengthMod)) copy.sensorStrengthMod = null;
		if (isUnmodified(sensorProfileMod)) copy.sensorProfileMod = null;
		if (isUnmodified(sensorRangeMod)) copy.sensorRangeMod = null;
		if (isUnmodified(detectedRangeMod)) copy.detectedRangeMod = null;
		return copy;
	}
	
	/**
	 * A stat counts as unmodified when its flat, mult and percent entries are all empty.
	 */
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

	/**
	 * These defaults have to match the ones readResolve uses for stats that were left out of a
	 * save.
	 */
	private MutableStat fuelUseHyperMult = new MutableStat(1f);
	private MutableStat fuelUseNormalMult = new MutableStat(0f);
	private MutableStat accelerationMult = new MutableStat(1); // rate of acceleration
	private StatBonus movementSpeedMod = new StatBonus();
	private StatBonus fleetwideMaxBurnMod = new StatBonus();
	private StatBonus sensorStrengthMod = new StatBonus();
	private StatBonus sensorProfileMod = new StatBonus();
	private StatBonus sensorRangeMod = new StatBonus();
	private StatBonus detectedRangeMod = new StatBonus();
	
	
	public MutableStat getFuelUseHyperMult() {
		return fuelUseHyperMult;
	}

	public MutableStat getFuelUseNormalMult() {
		return fuelUseNormalMult;
	}

	public MutableStat getAccelerationMult() {
		return accelerationMult;
	}

	public StatBonus getMovementSpeedMod() {
		return movementSpeedMod;
	}

	public StatBonus getFleetwideMaxBurnMod() {
		return fleetwideMaxBurnMod;
	}

	public StatBonus getSensorStrengthMod() {
		return sensorStrengthMod;
	}

	public StatBonus getSensorProfileMod() {
		return sensorProfileMod;
	}

	public StatBonus getSensorRangeMod() {
		return sensorRangeMod;
	}

	public StatBonus getDetectedRangeMod() {
		return detectedRangeMod;
	}

	
}
