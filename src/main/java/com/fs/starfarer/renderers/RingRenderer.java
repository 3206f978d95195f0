package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Rings and arcs drawn as quad strips around a centre.
 */
public class RingRenderer {

	/**
	 * Draws the arc from startAngle to endAngle (degrees) of a ring whose outer edge is at radius
	 * and which is thickness wide, in steps of about segmentLength along the edge. The outer edge
	 * gets outerAlpha and the inner edge innerAlpha, both times alphaMult. A texture, if given, runs
	 * across the ring's thickness.
	 */
	public static void drawRing(Texture texture, float x, float y, float startAngle, float endAngle,
								float segmentLength, float radius, float thickness, Color color,
								int outerAlpha, int innerAlpha, float alphaMult, boolean additive) {
		// begin pushes attributes that the glPopAttrib below restores, so the two must stay
		// paired.
		begin(texture, additive);
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		strip(x, y, startAngle, endAngle, segmentLength, radius, thickness, color, outerAlpha, innerAlpha, alphaMult);
		GL11.glEnd();
		GL11.glPopAttrib();
	}

	/**
	 * A ring in color broken by pattern evenly spaced arcs in patternColor, each a quarter of the
	 * space between two arcs. With pattern 0 it is a plain ring.
	 */
	public static void drawPatternedRing(float x, float y, float startAngle, float endAngle, float segmentLength,
										 float radius, float thickness, Color color, Color patternColor, int pattern,
										 int outerAlpha, int innerAlpha, float alphaMult, boolean additive) {
		begin(null, additive);
		// Zero or a negative pattern draws a plain ring.
		if (pattern <= 0) {
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			strip(x, y, startAngle, endAngle, segmentLength, radius, thickness, color, outerAlpha, innerAlpha, alphaMult);
			GL11.glEnd();
		} else {
			// For 0..360 with pattern 4, each step is 90: 0..67.5 is drawn in color and 67.5..90
			// in patternColor.
			float step = (endAngle - startAngle) / pattern;
			for (int i = 0; i < pattern; i++) {
				float a = startAngle + step * i;
				GL11.glBegin(GL11.GL_QUAD_STRIP);
				strip(x, y, a, a + step * 0.75f, segmentLength, radius, thickness, color, outerAlpha, innerAlpha, alphaMult);
				GL11.glEnd();
				GL11.glBegin(GL11.GL_QUAD_STRIP);
				strip(x, y, a + step * 0.75f, a + step, segmentLength, radius, thickness, patternColor, outerAlpha, innerAlpha, alphaMult);
				GL11.glEnd();
			}
		}
		GL11.glPopAttrib();
	}

	private static void begin(Texture texture, boolean additive) {
		// Saves the enables, the blend function, the current colour and the texture binding, so
		// the caller's state returns at the pop.
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_CURRENT_BIT | GL11.GL_TEXTURE_BIT);
		if (texture != null) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			texture.bind();
		} else {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		GL11.glEnable(GL11.GL_BLEND);
		if (additive) {
			// Additive blending only brightens what is already there.
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		} else {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	private static void strip(float x, float y, float startAngle, float endAngle, float segmentLength,
							  float radius, float thickness, Color color, int outerAlpha, int innerAlpha, float alphaMult) {
		float arc = (float) Math.toRadians(endAngle - startAngle);
		// Number of steps is arc length over segmentLength, at least 4; a segmentLength below 1
		// counts as 1. A 90 degree arc at radius 100 with length 10 gives ceil(15.7) = 16.
		int segments = Math.max(4, (int) Math.ceil(Math.abs(arc) * radius / Math.max(1f, segmentLength)));
		// Clamped before the byte cast; values 128..255 become negative bytes, which glColor4ub
		// reads back as unsigned.
		byte outer = (byte) Math.max(0, Math.min(255, Math.round(outerAlpha * alphaMult)));
		byte inner = (byte) Math.max(0, Math.min(255, Math.round(innerAlpha * alphaMult)));
		// Using <= gives segments + 1 vertex pairs, so the strip ends exactly at endAngle.
		for (int i = 0; i <= segments; i++) {
			double t = Math.toRadians(startAngle) + arc * i / segments;
			float c = (float) Math.cos(t);
			float s = (float) Math.sin(t);
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), outer);
			// t = 0 is the outer edge and t = 1 the inner edge; with Textures.gradient the ring
			// fades inward.
			GL11.glTexCoord2f(0f, 0f);
			GL11.glVertex2f(x + c * radius, y + s * radius);
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), inner);
			GL11.glTexCoord2f(0f, 1f);
			GL11.glVertex2f(x + c * (radius - thickness), y + s * (radius - thickness));
		}
	}
}
