/*
 * Draws a fading marker around a sector entity, either as textured rings in immediate-mode OpenGL
 * or, at small sizes, as RingRenderer arcs. Callers set state through the setters and call advance
 * each frame. advance steps the main and bounce faders and swaps in a queued shape once the marker
 * has fully faded out. render scales alpha by the main fader and passes it to draw. draw reads the
 * entity radius on every call and uses the pending radius and size overrides once each; setters
 * that change colour, radius, size or shape invalidate the display list held by listToken.
 */
package com.fs.starfarer.campaign.util;

import com.fs.graphics.DisplayList;
import com.fs.graphics.GraphicsFactory;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.GLListManager;
import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.renderers.IndicatorShape;
import com.fs.starfarer.renderers.RingRenderer;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class EntityIndicator {
	/**
	 * Main visibility fader: its brightness multiplies the alpha in render and, on the ring path,
	 * the drawing scale, so the marker shrinks as it dims.
	 */
	private Fader fader = new Fader(0, .25f, .25f);
	private Color color;
	private Color outlineColor = null;
	private IndicatorShape shape;
	/**
	 * A non-null value makes advance fade the marker out before applying this shape and
	 * pendingColor.
	 */
	private IndicatorShape pendingShape = null;
	private Color pendingColor;
	private float radius;
	private float size;
	/**
	 * The display-list handle and bound texture are transient and are rebuilt by readResolve after
	 * deserialization.
	 */
	private transient GLListManager.GLListToken listToken;
	private transient DisplayList displayList;

	/**
	 * Drives the additive white overlay; its brightness becomes ba in draw.
	 */
	private Fader bounceFader = new Fader(0, .25f, .5f);

	private final SectorEntityToken entity;

	/**
	 * A positive value replaces the entity radius for one draw and is then reset to zero; zero or
	 * less means no override.
	 */
	private float pendingRadius = 0f;

	private boolean outlined = false;
	private float scale = 1f;
	/**
	 * A positive value, times scale, replaces the default size for one draw and is then reset to
	 * zero.
	 */
	private float pendingSize = 0f;
	private boolean forceLarge = false;

	private int pattern;

	public EntityIndicator(SectorEntityToken entity) {
		this.entity = entity;
		this.size = 3f;
		this.shape = IndicatorShape.CIRCLE;
		color = new Color(255, 255, 255, 0);
		fader.fadeIn();

		displayList = GraphicsFactory.createTexture("graphics/hud/line8x8.png");
	}

	/**
	 * Java serialization hook: the transient fields are not restored, so the texture is reloaded
	 * and the list token cleared before use.
	 */
	Object readResolve() {
		displayList = GraphicsFactory.createTexture("graphics/hud/line8x8.png");
		listToken = null;
		return this;
	}

	public void setRadius(float radius) {
		// Returning early on an equal value keeps a still-valid display list.
		if (this.radius == radius) return;
		this.radius = radius;
		GLListManager.invalidateList(listToken);
	}

	public Color getColor() {
		return color;
	}

	public void setColors(Color color, Color outlineColor, int pattern) {
		// A null colour falls back to grey at alpha 155. Comparing before assigning keeps the list
		// when the colour is unchanged; outlineColor and pattern are stored without invalidating
		// it.
		if (color == null) {
			color = new Color(155, 155, 155, 155);
		}
		if (!color.equals(this.color)) {
			GLListManager.invalidateList(listToken);
			this.color = color;
		}
		this.outlineColor = outlineColor;
		this.pattern = pattern;
	}

	public Fader getFader() {
		return fader;
	}

	public Fader getBounceFader() {
		return bounceFader;
	}

	public void setSize(float size) {
		if (this.size == size) return;
		this.size = size;
		GLListManager.invalidateList(listToken);
	}

	public void advance(float amount) {

		// The shape swap takes two steps: while a shape is queued the fader is pushed out on each
		// call. Only once it reports fully faded out do the new shape and colour take effect and
		// the fade-in restart, so the change is never shown at full brightness.
		if (pendingShape != null && fader.isFadedOut()) {
			GLListManager.invalidateList(listToken);
			this.shape = pendingShape;
			this.color = pendingColor;
			this.pendingShape = null;
			fader.fadeIn();
		} else if (pendingShape != null) {
			fader.fadeOut();
		}

		// The faders step after the swap check, so a swap happens on the call after the fader
		// reaches zero.
		fader.advance(amount);
		bounceFader.advance(amount);
	}

	public void queueShape(IndicatorShape shape, Color color) {
		// Nothing is applied here; advance performs the swap.
		pendingShape = shape;
		pendingColor = color;
	}

	/**
	 * Sets the shape at once, without the fade that queueShape waits for; the outline colour and
	 * pattern are taken as setColors takes them, and the fill colour is kept.
	 */
	public void setShape(IndicatorShape shape, Color outlineColor, int pattern) {
		if (shape != this.shape) {
			GLListManager.invalidateList(listToken);
			this.shape = shape;
		}
		this.outlineColor = outlineColor;
		this.pattern = pattern;
	}

	public void restartFade() {
		// Forcing out first makes the fade-in start from zero even if the marker was already
		// visible.
		fader.forceOut();
		fader.fadeIn();
	}

	public void render(float x, float y, float alpha) {
		// The main fade is folded into alpha here, so a and ba in draw already include it.
		alpha *= fader.getBrightness();

		Profiler.begin("Rendering UI indicatorsV2");
		draw(x, y, alpha);
		Profiler.end();
	}

	public void startBounce() {
		this.bounceFader.setBounceDown(true);
		this.bounceFader.fadeIn();
	}

	public void setPendingRadius(float radius) {
		this.pendingRadius = radius;
	}


	/**
	 * draw uses this size whenever no pending size is set. At 1.75 it is below the ring threshold
	 * of 3, so the arc path runs unless forceLarge is set.
	 */
	public float getDefaultSize() {
		return 1.75f;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public void setOutlined(boolean outlined) {
		this.outlined = outlined;
	}


	/**
	 * draw applies scale only to pendingSize, not to the default size.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isForceLarge() {
		return forceLarge;
	}

	public void setForceLarge(boolean forceLarge) {
		this.forceLarge = forceLarge;
	}

	public void setPendingSize(float pendingSize) {
		this.pendingSize = pendingSize;

	}


	private void draw(float x, float y, float alpha) {

		// Example: colour alpha 200 with alpha 0.5 gives a = 100; a bounce brightness of 0.4 then
		// gives ba = 255 * 0.4 * 0.5 = 51.
		int a = (int) (color.getAlpha() * alpha);
		int ba = (int) (255 * bounceFader.getBrightness() * alpha * 1f);

		if (a <= 0 && ba <= 0) return;


		// size is recomputed on every call; pendingSize 2 with scale 2 gives 4, which takes the
		// ring path below.
		size = getDefaultSize();
		if (pendingSize > 0) {
			size = pendingSize * scale;
			pendingSize = 0f;
		}

		// Large indicators are drawn as textured rings; small ones as arcs
		if (size > 3f || forceLarge) {
			if (entity != null) {
				radius = entity.getRadius();
			}
			if (pendingRadius > 0) {
				radius = pendingRadius;
				pendingRadius = 0f;
			}

			GL11.glPushMatrix();
			GL11.glTranslatef(x, y, 0f);

			float brightness = fader.getBrightness();
			// Scaling by brightness around the marker centre makes it grow from a point as it
			// fades in.
			GL11.glScalef(brightness, brightness, 1f);

			GL11.glEnable(GL11.GL_TEXTURE_2D);
			displayList.bind();
			GL11.glEnable(GL11.GL_BLEND);


			// Three rings share one quad strip: two offset by half a unit at half alpha, then the
			// centre ring at full alpha. When outlined, drawRing sets the colour per vertex
			// instead.
			if (a > 0) {
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
				GL11.glBegin(GL11.GL_QUAD_STRIP);
				if (!outlined) {
					GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) (a * .5f));
					drawRing(radius - .5f, size);
					drawRing(radius + .5f, size);
					GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) a);
					drawRing(radius, size);
				} else {
					Color c = ColorUtil.withAlpha(color, (int) (a * .5f));
					drawRing(radius - .5f, size, c);
					drawRing(radius + .5f, size, c);
					c = ColorUtil.withAlpha(color, (int) a);
					drawRing(radius, size, c);
				}

				GL11.glEnd();
			}

			if (ba > 0) {
				// Additive blending only brightens what is underneath. The overlay alpha is 35% of
				// ba, so ba 51 gives a byte of 17. Outlined markers emit no vertices here.
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				GL11.glBegin(GL11.GL_QUAD_STRIP);
				GL11.glColor4ub((byte)0xff, (byte)0xff, (byte)0xff, (byte)(ba * .35f));
				if (!outlined) {
					drawRing(radius, size);
					drawRing(radius - .25f, size - .5f);
				}
				GL11.glEnd();

			}
			// Pops the matrix pushed above; the return keeps the arc path from also drawing.
			GL11.glPopMatrix();
			return;
		}


		// Arc path: RingRenderer gets the full 0 to 360 degree sweep at width 6, with alpha scaled
		// to 75%. The bounce call passes full channel alphas and (ba / 255) * 0.35 instead; for
		// example, ba 51 gives 0.07.
		float ca = alpha * .75f;
		float width = 6f;

		if (entity != null) {
			radius = entity.getRadius();
		}
		if (pendingRadius > 0) {
			radius = pendingRadius;
			pendingRadius = 0f;
		}

		// A non-null outline colour selects the patterned ring, the only path that reads
		// outlineColor and pattern.
		if (outlineColor != null) {
			RingRenderer.drawPatternedRing(x, y, 0f, 360f, width, radius, size, color, outlineColor, pattern, color.getAlpha(), color.getAlpha(), ca, false);
			if (ba > 0) {
				RingRenderer.drawPatternedRing(x, y, 0f, 360f, width, radius, size, color, outlineColor, pattern, 0xff, 0xff, (ba / 255f) * .35f, true);
			}
		} else {
			RingRenderer.drawRing(null, x, y, 0f, 360f, width, radius, size, color, color.getAlpha(), color.getAlpha(), ca, false);
			if (ba > 0) {
				RingRenderer.drawRing(null, x, y, 0f, 360f, width, radius, size, color, 0xff, 0xff, (ba / 255f) * .35f, true);
			}
		}
	}

	private void drawDiamondShape(float x, float y, float alpha) {
		// beginCachedDraw pushes a matrix that finishList pops, so the two must be called as a
		// pair. When the list is replayed the vertices are skipped; otherwise they are recorded
		// into a new list that finishList ends.
		boolean listReady = beginCachedDraw(x, y, alpha, 0, false);
		boolean drewList = true;

		if (!listReady) {
			drewList = false;
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			// Three nested outlines, each a quarter unit smaller in radius and half a unit
			// thinner.
			drawDiamond(radius, size);
			drawDiamond(radius - .25f, size - .5f);
			drawDiamond(radius - .5f, size - 1f);
			GL11.glEnd();
		}

		finishList(drewList);
	}

	private void drawSquareShape(float x, float y, float alpha) {
		boolean listReady = beginCachedDraw(x, y, alpha, 0, false);
		boolean drewList = true;

		if (!listReady) {
			drewList = false;
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			drawSquare(radius, size);
			drawSquare(radius - .25f, size - .5f);
			drawSquare(radius - .5f, size - 1f);
			GL11.glEnd();
		}

		finishList(drewList);
	}

	private void drawCircleShape(float x, float y, float alpha) {
		boolean listReady = beginCachedDraw(x, y, alpha, 0, false);
		boolean drewList = true;

		if (!listReady) {
			drewList = false;
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			drawRing(radius, size);
			drawRing(radius - .25f, size - .5f);
			drawRing(radius - .5f, size - 1f);
			GL11.glEnd();
		}

		finishList(drewList);
	}

	private void drawRing(float radius, float thickness) {
		drawRing(radius, thickness, null);
	}
	private void drawRing(float radius, float thickness, Color c) {
		final int MIN_SIZE = 36; // fewest possible sides of the shape
		final float PIXELS_PER_SIDE = 15f; // sides of the circle will be at most this many pixels long

		// Scale the number of sides of the circle according to the circle's radius, within limits
		int numSlices = (int) Math.max((int) ((float) Math.PI * radius * 2f / PIXELS_PER_SIDE), MIN_SIZE);
		// Example: radius 100 gives 2π·100/15 ≈ 41.9, so 41 slices (82 when outlined); radius 50
		// gives 20, which is raised to the minimum of 36.
		if (outlined) numSlices *= 2;

		float radIncrement = (2f * (float) Math.PI / (float) numSlices);
		// Runs numSlices + 1 times so the last pair returns to angle 0 and closes the strip. Each
		// step emits the outer point at texture v = 0 and the inner point, thickness closer in, at
		// v = 1.
		for (float rad = 0; rad < numSlices + 1; rad+=1f) {
			float t = radIncrement * rad;
			float sx = (float) Math.cos(t);
			float sy = (float) Math.sin(t);
			float tx = radius * sx;
			float ty = radius * sy;
			float ix = (radius - thickness) * sx;
			float iy = (radius - thickness) * sy;

			// Only an outlined ring given a colour sets per-vertex colours, with alpha 0 outside
			// and the colour's alpha inside; otherwise the current GL colour applies.
			if (c != null && outlined) {
				GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(), (byte) 0);
				GL11.glTexCoord2f(0f, 0f);
				GL11.glVertex2f(tx, ty);
				GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(), (byte) c.getAlpha());
				GL11.glTexCoord2f(0f, 1f);
				GL11.glVertex2f(ix, iy);
			} else {
				GL11.glTexCoord2f(0f, 0f);
				GL11.glVertex2f(tx, ty);
				GL11.glTexCoord2f(0f, 1f);
				GL11.glVertex2f(ix, iy);
			}
		}
	}


	private void drawDiamond(float size, float width) {
		// Diamond points sit on the axes at 1.3 times size. Moving the inner points in by
		// width·1.414 (about √2) insets each 45-degree edge by width, measured perpendicular to
		// it. The first pair is repeated to close the strip.
		float x1 = -size * 1.3f;
		float x2 = -x1;
		float y1 = size * 1.3f;
		float y2 = -y1;

		float i = width * 1.414f;

		GL11.glVertex2f(x1, 0f);
		GL11.glVertex2f(x1 + i, 0f);
		GL11.glVertex2f(0f, y1);
		GL11.glVertex2f(0f, y1 - i);
		GL11.glVertex2f(x2, 0f);
		GL11.glVertex2f(x2 - i, 0f);
		GL11.glVertex2f(0f, y2);
		GL11.glVertex2f(0f, y2 + i);
		GL11.glVertex2f(x1, 0f);
		GL11.glVertex2f(x1 + i, 0f);
	}

	private void drawSquare(float size, float width) {
		// The outer square spans -size to +size, each inner corner is inset by width on both axes,
		// and the first pair is repeated to close the strip.
		float x1 = -size;
		float y1 = -size;

		float s = size * 2f;

		GL11.glVertex2f(x1, y1);
		GL11.glVertex2f(x1 + width, y1 + width);
		GL11.glVertex2f(x1, y1 + s);
		GL11.glVertex2f(x1 + width, y1 + s - width);
		GL11.glVertex2f(x1 + s, y1 + s);
		GL11.glVertex2f(x1 + s - width, y1 + s - width);
		GL11.glVertex2f(x1 + s, y1);
		GL11.glVertex2f(x1 + s - width, y1 + width);
		GL11.glVertex2f(x1, y1);
		GL11.glVertex2f(x1 + width, y1 + width);
	}

	private void finishList(boolean listReady) {
		// False means a list was being recorded, so it is ended before the matrix is popped.
		if (!listReady) {
			GLListManager.endList();
		}
		GL11.glPopMatrix();
	}

	// Returns true if the cached display list was replayed; otherwise starts recording a new one
	private boolean beginCachedDraw(float x, float y, float alpha, float angle, boolean support) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0f);

		float brightness = fader.getBrightness();
		GL11.glScalef(brightness, brightness, 1f);

		if (true) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			displayList.bind();
		} else {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// The colour is set before the list call because the recorded vertices carry no colour of
		// their own, so a replay uses the current colour and alpha.
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) (color.getAlpha() * alpha));

		// A true result means the cached list was replayed. Otherwise a new token is taken and
		// recording starts, and the caller must emit the vertices.
		if (GLListManager.callList(listToken)) {
			return true;
		}
		listToken = GLListManager.beginList();
		return false;
	}
}
