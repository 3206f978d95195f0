package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;

/**
 * Draws a sprite several times around a point, each copy shifted at random by up to the jitter
 * distance, so it seems to shimmer.
 */
public class JitterRenderer {

	public static void renderWithJitter(Sprite sprite, float x, float y, float jitter, int copies) {
		for (int i = 0; i < copies; i++) {
			// Offsets are uniform in -jitter..jitter on each axis, so copies fall in a square.
			// With copies 0 nothing is drawn.
			float dx = ((float) Math.random() * 2f - 1f) * jitter;
			float dy = ((float) Math.random() * 2f - 1f) * jitter;
			sprite.renderAtCenter(x + dx, y + dy);
		}
	}
}
