/* Stand-in for the maker's drawing library: a fader counts a brightness between 0 and 1 up or
   down over its fade-in and fade-out times; bouncing turns it round at the top or bottom. */
package com.fs.graphics.util;

public class Fader {
	private static enum State { IN, OUT, IDLE }

	private float brightness;
	private float durationIn;
	private float durationOut;
	private boolean bounceUp;
	private boolean bounceDown;
	private State state = State.IDLE;

	public Fader(float brightness, float duration) {
		this(brightness, duration, duration);
	}

	public Fader(float brightness, float durationIn, float durationOut) {
		this(brightness, durationIn, durationOut, false, false);
	}

	/** bounceUp: at zero it turns to fading in; bounceDown: at full it turns to fading out. */
	public Fader(float brightness, float durationIn, float durationOut, boolean bounceUp, boolean bounceDown) {
		this.brightness = brightness;
		this.durationIn = durationIn;
		this.durationOut = durationOut;
		this.bounceUp = bounceUp;
		this.bounceDown = bounceDown;
	}

	public void advance(float amount) {
		if (state == State.IN) {
			brightness = durationIn <= 0 ? 1f : brightness + amount / durationIn;
			if (brightness >= 1f) {
				brightness = 1f;
				state = bounceDown ? State.OUT : State.IDLE;
			}
		} else if (state == State.OUT) {
			brightness = durationOut <= 0 ? 0f : brightness - amount / durationOut;
			if (brightness <= 0f) {
				brightness = 0f;
				state = bounceUp ? State.IN : State.IDLE;
			}
		} else if (brightness <= 0f && bounceUp) {
			state = State.IN;
		} else if (brightness >= 1f && bounceDown) {
			state = State.OUT;
		}
	}

	public float getBrightness() {
		return brightness;
	}

	public void fadeIn() {
		state = State.IN;
	}

	public void fadeOut() {
		state = State.OUT;
	}

	public void forceIn() {
		brightness = 1f;
		state = State.IDLE;
	}

	public void forceOut() {
		brightness = 0f;
		state = State.IDLE;
	}

	public boolean isFadedIn() {
		return brightness >= 1f && state != State.OUT;
	}

	public boolean isFadedOut() {
		return brightness <= 0f && state != State.IN;
	}

	public boolean isFadingIn() {
		return state == State.IN;
	}

	public boolean isIdle() {
		return state == State.IDLE;
	}

	public void setBounce(boolean bounceUp, boolean bounceDown) {
		this.bounceUp = bounceUp;
		this.bounceDown = bounceDown;
	}

	public void setBounceDown(boolean bounceDown) {
		this.bounceDown = bounceDown;
	}

	public boolean isBounceUp() {
		return bounceUp;
	}
}
