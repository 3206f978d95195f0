/* Stand-in for the maker's modding API: a base value with flat, percent and multiplier modifiers,
   each kept by source, applied as a StatBonus applies them. */
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;

public class MutableStat {

	public static class StatMod {
		public String source;
		public String desc;
		public float value;
		public StatMod(String source, float value, String desc) {
			this.source = source;
			this.value = value;
			this.desc = desc;
		}
	}

	private float base;
	private StatBonus mods = new StatBonus();

	public MutableStat(float base) {
		this.base = base;
	}

	public void modifyFlat(String source, float value) {
		mods.modifyFlat(source, value);
	}

	public void modifyFlat(String source, float value, String desc) {
		mods.modifyFlat(source, value, desc);
	}

	public void modifyPercent(String source, float value) {
		mods.modifyPercent(source, value);
	}

	public void modifyPercent(String source, float value, String desc) {
		mods.modifyPercent(source, value, desc);
	}

	public void modifyMult(String source, float value) {
		mods.modifyMult(source, value);
	}

	public void modifyMult(String source, float value, String desc) {
		mods.modifyMult(source, value, desc);
	}

	public void unmodify(String source) {
		mods.unmodify(source);
	}

	public void unmodifyMult(String source) {
		mods.getMultBonuses().remove(source);
	}

	public float getBaseValue() {
		return base;
	}

	/** (base * (1 + percent / 100) + flat) * mult */
	public float getModifiedValue() {
		return mods.computeEffective(base);
	}

	public LinkedHashMap<String, StatMod> getFlatMods() {
		return mods.getFlatBonuses();
	}

	public LinkedHashMap<String, StatMod> getPercentMods() {
		return mods.getPercentBonuses();
	}

	public LinkedHashMap<String, StatMod> getMultMods() {
		return mods.getMultBonuses();
	}
}
