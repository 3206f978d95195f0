package com.fs.starfarer.combat.ai;

/**
 * Something that thinks once per frame: a ship's, missile's, battle group's or fleet's AI.
 */
public interface AI {
	/**
	 * amount is the length of the frame being advanced.
	 */
	void advance(float amount);
	void render();
}
