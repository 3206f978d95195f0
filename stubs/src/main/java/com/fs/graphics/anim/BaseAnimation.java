/* Stand-in for the maker's drawing library: an animation that runs for its duration, then calls
   finished and is done. */
package com.fs.graphics.anim;

public abstract class BaseAnimation {
	private float duration = 0;
	private float elapsed = 0;
	private boolean finished = false;

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public void advance(float amount) {
		if (finished) return;
		elapsed += amount;
		if (elapsed >= duration) {
			finished = true;
			finished();
		}
	}

	public boolean isDone() {
		return finished;
	}

	/** Called once when the duration has run out. */
	public void finished() {
	}
}
