/* Stand-in for the maker's modding API: a value with flat, percent and multiplier modifiers, each kept by source. */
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
	private LinkedHashMap<String, StatMod> flatMods = new LinkedHashMap<String, StatMod>();
	private LinkedHashMap<String, StatMod> percentMods = new LinkedHashMap<String, StatMod>();
	private LinkedHashMap<String, StatMod> multMods = new LinkedHashMap<String, StatMod>();

	public MutableStat(float base) {
		this.base = base;
	}

	public void modifyFlat(String source, float value) {
		modifyFlat(source, value, null);
	}

	public void modifyFlat(String source, float value, String desc) {
		flatMods.put(source, new StatMod(source, value, desc));
	}

	public void modifyPercent(String source, float value) {
		modifyPercent(source, value, null);
	}

	public void modifyPercent(String source, float value, String desc) {
		percentMods.put(source, new StatMod(source, value, desc));
	}

	public void modifyMult(String source, float value) {
		modifyMult(source, value, null);
	}

	public void modifyMult(String source, float value, String desc) {
		multMods.put(source, new StatMod(source, value, desc));
	}

	public void unmodify(String source) {
		flatMods.remove(source);
		percentMods.remove(source);
		multMods.remove(source);
	}

	public void unmodifyMult(String source) {
		multMods.remove(source);
	}

	public float getBaseValue() {
		return base;
	}

	/** (base * (1 + percent / 100) + flat) * mult */
	public float getModifiedValue() {
		float percent = 0f, flat = 0f, mult = 1f;
		for (StatMod m : percentMods.values()) percent += m.value;
		for (StatMod m : flatMods.values()) flat += m.value;
		for (StatMod m : multMods.values()) mult *= m.value;
		return (base * (1f + percent / 100f) + flat) * mult;
	}

	public LinkedHashMap<String, StatMod> getFlatMods() {
		return flatMods;
	}

	public LinkedHashMap<String, StatMod> getPercentMods() {
		return percentMods;
	}

	public LinkedHashMap<String, StatMod> getMultMods() {
		return multMods;
	}
}
