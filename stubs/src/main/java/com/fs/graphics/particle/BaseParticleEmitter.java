/* Stand-in for the maker's drawing library: an animation that emits particles, first on its first
   frame and then once per interval, until it is done. */
package com.fs.graphics.particle;

import com.fs.graphics.anim.BaseAnimation;

public abstract class BaseParticleEmitter extends BaseAnimation {
	private float untilEmit = 0;

	public abstract void emit(float amount);

	public abstract float getInterval();

	public abstract void everyFrame(float amount);

	@Override
	public abstract boolean isDone();

	@Override
	public void advance(float amount) {
		everyFrame(amount);
		float interval = getInterval();
		untilEmit -= amount;
		while (untilEmit <= 0 && !isDone()) {
			emit(interval);
			if (interval <= 0) {
				untilEmit = 0;
				break;
			}
			untilEmit += interval;
		}
	}
}
