/* Stand-in for the maker's modding API: a MutableStat that is advanced by days (no caller gives it timed modifiers, so nothing expires). */
package com.fs.starfarer.api.combat;

public class MutableStatWithTempMods extends MutableStat {

	public MutableStatWithTempMods(float base) {
		super(base);
	}

	/**
	 * Empty here; the game's ages timed modifiers, dropping expired ones.
	 */
	public void advance(float days) {
	}
}
