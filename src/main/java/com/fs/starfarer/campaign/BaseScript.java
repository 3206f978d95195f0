package com.fs.starfarer.campaign;

import com.fs.starfarer.api.EveryFrameScript;

/**
 * Base of the engine's own every-frame scripts; they stop while the game is paused.
 */
public abstract class BaseScript implements EveryFrameScript {

	/**
	 * Subclasses that must keep running while paused override this.
	 */
	public boolean runWhilePaused() {
		return false;
	}
}
