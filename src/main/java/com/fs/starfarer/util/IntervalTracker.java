package com.fs.starfarer.util;

/**
 * Timer that fires after a random interval between min and max, then starts a new one.
 * Call advance() each frame, then intervalElapsed() to see if it fired on that advance.
 */
public class IntervalTracker {

	private float minInterval;
	private float maxInterval;
	private float interval;
	private float elapsed;
	private float duration;
	private boolean intervalElapsed;

	public IntervalTracker(float minInterval, float maxInterval) {
		setInterval(minInterval, maxInterval);
	}

	/** New bounds; the current interval is picked again from them. */
	public void setInterval(float minInterval, float maxInterval) {
		this.minInterval = minInterval;
		this.maxInterval = maxInterval;
		// E.g. min 2, max 4 picks a length from 2 up to just under 4; min equal to max always
		// gives that value.
		interval = minInterval + (float) Math.random() * (maxInterval - minInterval);
	}

	public void advance(float amount) {
		// Cleared every call, so the flag holds only for the one advance that finished the
		// interval.
		intervalElapsed = false;
		elapsed += amount;
		if (elapsed >= interval) {
			intervalElapsed = true;
			duration = elapsed;
			// Overshoot is not carried over: an interval of 2 reached at 2.3 records a duration of
			// 2.3 and starts the next count from 0.
			elapsed = 0f;
			setInterval(minInterval, maxInterval);
		}
	}

	/** True if the last advance() completed an interval. */
	public boolean intervalElapsed() {
		return intervalElapsed;
	}

	/** Makes the next advance() complete the interval, whatever its amount. */
	public void forceIntervalElapsed() {
		// advance adds before comparing, so even an amount of 0 then reaches the interval.
		elapsed = interval;
	}

	/** Time covered by the interval that last elapsed. */
	public float getIntervalDuration() {
		return duration;
	}
}
