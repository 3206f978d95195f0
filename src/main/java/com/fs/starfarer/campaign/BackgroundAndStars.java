package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;

import java.util.Random;

import org.lwjgl.opengl.GL11;

/**
 * A location's backdrop: the background image behind everything, and a field of stars in front
 * of it that drifts a little against the view (parallax) and twinkles.
 */
public class BackgroundAndStars {

	private static final int NUM_STARS = 300;

	private Sprite sprite;
	private float offsetX;
	private float offsetY;
	/**
	 * Sizes start at 1 so the star positions have a nonzero span until the first updateStarfield.
	 */
	private float viewportWidth = 1;
	private float viewportHeight = 1;
	private float zoom = 1;
	private float elapsed = 0;

	private float[] starX = new float[NUM_STARS];
	private float[] starY = new float[NUM_STARS];
	private float[] starDepth = new float[NUM_STARS];
	private float[] starPhase = new float[NUM_STARS];

	public BackgroundAndStars(boolean hyperspaceMode) {
		sprite = new Sprite(hyperspaceMode ? "graphics/backgrounds/hyperspace1.jpg" : "graphics/backgrounds/background1.jpg");
		Random random = new Random();
		for (int i = 0; i < NUM_STARS; i++) {
			starX[i] = random.nextFloat();
			starY[i] = random.nextFloat();
			// Depth 0.02 to 0.12: a star shifts 2 to 12 pixels for every 100 world units of
			// offset.
			starDepth[i] = 0.02f + random.nextFloat() * 0.1f;
			// Anywhere in the full cycle, so the stars do not twinkle in step.
			starPhase[i] = random.nextFloat() * (float) Math.PI * 2f;
		}
	}

	public Sprite getSprite() {
		return sprite;
	}

	public void replaceBackground(String filename) {
		sprite = new Sprite(filename);
	}

	/**
	 * Where the view is in the world; the background and stars shift against it.
	 */
	public void setBackgroundOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Takes the size of the view on screen and its zoom, and lets the stars twinkle on by amount.
	 */
	public void updateStarfield(float viewportWidth, float viewportHeight, float zoomFactor, float amount) {
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
		this.zoom = zoomFactor;
		advance(amount);
	}

	public void advance(float amount) {
		elapsed += amount;
	}

	/**
	 * Fills the view (screen coordinates, lower left at 0, 0) with the background image, shifted a
	 * little by the offset and scaled up with the zoom.
	 */
	public void renderBG(float viewMult, float zoom) {
		// Grows with the zoom: zoom 3 gives 1.15.
		float scale = 1f + 0.05f * zoom;
		// The image keeps its aspect and covers the view in both directions, scaled by scale; the
		// max with 1 keeps a zero-sized sprite from dividing by zero.
		float w = Math.max(viewportWidth, viewportHeight * sprite.getWidth() / Math.max(1f, sprite.getHeight())) * scale;
		float h = w * sprite.getHeight() / Math.max(1f, sprite.getWidth());
		if (h < viewportHeight * scale) {
			h = viewportHeight * scale;
			w = h * sprite.getWidth() / Math.max(1f, sprite.getHeight());
		}
		// The image shifts 1 pixel per 100 world units: an offset of 1000 moves it 10 pixels.
		renderBG(viewMult, -offsetX * 0.01f, -offsetY * 0.01f, w, h);
	}

	public void renderBG(float viewMult, float viewOffsetX, float viewOffsetY) {
		renderBG(viewMult, viewOffsetX, viewOffsetY, viewportWidth, viewportHeight);
	}

	private void renderBG(float viewMult, float dx, float dy, float w, float h) {
		sprite.setSize(w, h);
		sprite.setAngle(0);
		sprite.setAlphaMult(viewMult);
		// Replaces the pixels below, alpha included, rather than blending with them.
		sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
		sprite.renderAtCenter(viewportWidth / 2f + dx, viewportHeight / 2f + dy);
	}

	/**
	 * Draws the stars over the view in screen coordinates. Nearer stars move more with the
	 * offset; each twinkles on its own phase.
	 */
	public void renderStarfield(float alphaMult, float zoom) {
		// Texture, blend, colour and point size are restored on pop for whatever draws next.
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_CURRENT_BIT | GL11.GL_POINT_BIT);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Additive, so the stars only brighten what is behind them.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		// 2 pixels at zoom 1 or less, 1 pixel from zoom 2 up; zoom 3 gives 1.
		GL11.glPointSize(Math.max(1f, 2f / Math.max(1f, zoom)));
		GL11.glBegin(GL11.GL_POINTS);
		for (int i = 0; i < NUM_STARS; i++) {
			// Wrapping brings a star that scrolls off one edge back on the other.
			float x = wrap(starX[i] * viewportWidth - offsetX * starDepth[i], viewportWidth);
			float y = wrap(starY[i] * viewportHeight - offsetY * starDepth[i], viewportHeight);
			// Brightness swings between 0.2 and 1.0, one full cycle every pi units of elapsed.
			float twinkle = 0.6f + 0.4f * (float) Math.sin(elapsed * 2f + starPhase[i]);
			GL11.glColor4f(1f, 1f, 1f, alphaMult * twinkle);
			GL11.glVertex2f(x, y);
		}
		GL11.glEnd();
		GL11.glPopAttrib();
	}

	private static float wrap(float v, float size) {
		if (size <= 0) return v;
		// Java's % keeps the sign of v, so negative results are moved up by one size.
		v %= size;
		if (v < 0) v += size;
		return v;
	}
}
