/* Stand-in for the maker's modding API: the standing between two factions, by ranges of their
 * relation value (-1 to 1). */
package com.fs.starfarer.api.campaign;

public enum RepLevel {
	HOSTILE(-1f, -0.5f),
	NEUTRAL(-0.5f, 0.5f),
	COOPERATIVE(0.5f, 1f);

	private final float min;
	private final float max;

	private RepLevel(float min, float max) {
		this.min = min;
		this.max = max;
	}

	/** The level whose range holds the value; a bound between two levels counts for the lower. */
	public static RepLevel getLevelFor(float value) {
		for (RepLevel level : values()) {
			if (value <= level.max) return level;
		}
		return COOPERATIVE;
	}
}
