/* Stand-in for the maker's modding API: a fleet's stats, with timed modifiers. */
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.StatBonus;

public interface MutableFleetStatsAPI {
	StatBonus getDetectedRangeMod();
	void addTemporaryModFlat(float duration, String source, String desc, float value, StatBonus stat);
	void addTemporaryModMult(float duration, String source, String desc, float value, StatBonus stat);
}
