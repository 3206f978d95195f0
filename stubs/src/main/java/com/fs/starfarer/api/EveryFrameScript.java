/* Stand-in for the maker's modding API: a script advanced every frame until it is done. */
package com.fs.starfarer.api;

public interface EveryFrameScript {
	boolean isDone();
	boolean runWhilePaused();
	void advance(float amount);
}
