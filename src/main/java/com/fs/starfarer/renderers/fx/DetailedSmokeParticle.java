package com.fs.starfarer.renderers.fx;

import com.fs.graphics.particle.BaseParticle;

import java.awt.Color;

/**
 * A puff of smoke that grows from its start size to its end size over its life, turning as it
 * goes, and fades like any particle.
 */
public class DetailedSmokeParticle extends BaseParticle {
	/**
	 * Sides of the soft disc; more segments draw a rounder puff at more cost.
	 */
	private static final int SEGMENTS = 12;

	private Color color;
	private float startSize;
	private float endSize;
	private float angle = 0f;
	private float rotationSpeed = 0f;

	public DetailedSmokeParticle(Color color, float startSize, float endSize) {
		this.color = color;
		this.startSize = startSize;
		this.endSize = endSize;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		angle += rotationSpeed * amount;
	}

	public float getSize() {
		// Share of life passed, capped at 1 so the size stops at endSize; a maxAge of 0 or less
		// gives endSize at once.
		float f = maxAge <= 0 ? 1f : Math.min(1f, age / maxAge);
		// E.g. startSize 10, endSize 30, halfway through its life: 20.
		return startSize + (endSize - startSize) * f;
	}

	public void render() {
		float r = getSize() / 2f;
		// Alpha 200 at brightness 0.5 gives 100.
		byte alpha = (byte) Math.round(color.getAlpha() * getBrightness());
		renderSoftDisc(color, alpha, r, angle, SEGMENTS);
	}
}
