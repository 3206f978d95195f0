/* Stand-in for the maker's drawing library: a particle that moves by its velocity, brightens over
   its ramp-up period and then fades until its maximum age. */
package com.fs.graphics.particle;

public abstract class BaseParticle {
	protected float x, y;
	protected float vx, vy;
	protected float age = 0;
	protected float maxAge = 1f;
	protected float rampUp = 0;

	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setVel(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public void setMaxAge(float maxAge) {
		this.maxAge = maxAge;
	}

	public void setRampUpPeriod(float rampUp) {
		this.rampUp = rampUp;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void advance(float amount) {
		x += vx * amount;
		y += vy * amount;
		age += amount;
	}

	public boolean isDead() {
		return age >= maxAge;
	}

	/** 0 to 1: up through the ramp-up period, then down to 0 at the maximum age. */
	public float getBrightness() {
		if (age < rampUp) return age / rampUp;
		if (maxAge <= rampUp) return 1f;
		return Math.max(0f, 1f - (age - rampUp) / (maxAge - rampUp));
	}

	public abstract void render();
}
