/* Stand-in for the maker's modding API: flat, percent and multiplier bonuses by source, applied to a value. */
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;

import com.fs.starfarer.api.combat.MutableStat.StatMod;

public class StatBonus {

	private LinkedHashMap<String, StatMod> flatBonuses = new LinkedHashMap<String, StatMod>();
	private LinkedHashMap<String, StatMod> percentBonuses = new LinkedHashMap<String, StatMod>();
	private LinkedHashMap<String, StatMod> multBonuses = new LinkedHashMap<String, StatMod>();

	public void modifyFlat(String source, float value) {
		modifyFlat(source, value, null);
	}

	public void modifyFlat(String source, float value, String desc) {
		flatBonuses.put(source, new StatMod(source, value, desc));
	}

	public void modifyPercent(String source, float value) {
		modifyPercent(source, value, null);
	}

	public void modifyPercent(String source, float value, String desc) {
		percentBonuses.put(source, new StatMod(source, value, desc));
	}

	public void modifyMult(String source, float value) {
		modifyMult(source, value, null);
	}

	public void modifyMult(String source, float value, String desc) {
		multBonuses.put(source, new StatMod(source, value, desc));
	}

	public void unmodifyFlat(String source) {
		flatBonuses.remove(source);
	}

	public void unmodify(String source) {
		flatBonuses.remove(source);
		percentBonuses.remove(source);
		multBonuses.remove(source);
	}

	public float getFlatBonus() {
		float flat = 0f;
		for (StatMod m : flatBonuses.values()) flat += m.value;
		return flat;
	}

	public float getBonusMult() {
		float mult = 1f;
		for (StatMod m : multBonuses.values()) mult *= m.value;
		return mult;
	}

	/** (value * (1 + percent / 100) + flat) * mult */
	public float computeEffective(float value) {
		float percent = 0f;
		for (StatMod m : percentBonuses.values()) percent += m.value;
		return (value * (1f + percent / 100f) + getFlatBonus()) * getBonusMult();
	}

	public LinkedHashMap<String, StatMod> getFlatBonuses() {
		return flatBonuses;
	}

	public LinkedHashMap<String, StatMod> getPercentBonuses() {
		return percentBonuses;
	}

	public LinkedHashMap<String, StatMod> getMultBonuses() {
		return multBonuses;
	}
}
