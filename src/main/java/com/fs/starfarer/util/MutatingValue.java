package com.fs.starfarer.util;

/**
 * A value that moves between min and max at rate per second, turning round at either end.
 */
public class MutatingValue {

	private float min;
	private float max;
	private float rate;
	private float value;

	public MutatingValue(float min, float max, float rate) {
		this.min = min;
		this.max = max;
		this.rate = rate;
		// Starts at a random point in the range.
		this.value = min + (float) Math.random() * (max - min);
	}

	/** Starts the value moving up or down at random. */
	public void setRandomRateSign() {
		rate = Math.abs(rate) * (Math.random() < 0.5 ? -1f : 1f);
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	public void advance(float amount) {
		value += rate * amount;
		if (value > max) {
			// The overshoot is reflected: max 10 and value 12 give 8, now moving down.
			value = max - (value - max);
			rate = -Math.abs(rate);
		} else if (value < min) {
			value = min + (min - value);
			rate = Math.abs(rate);
		}
		// Clamps when one step overshoots by more than the whole range, e.g. after a long frame.
		if (value > max) value = max;
		if (value < min) value = min;
	}
}
