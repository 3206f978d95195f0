package com.fs.starfarer.renderers;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Untextured shapes written straight into the frame, without blending, so they can also lay
 * down alpha or stencil masks.
 */
public class ShapeRenderer {

	/**
	 * Clear colour for mask passes: with only alpha writes on, it sets alpha to 0.
	 */
	public static final Color MASK_BLEND = new Color(0, 0, 0, 0);

	/**
	 * Fills the rectangle from its lower left corner with the colour, its alpha times alphaMult.
	 */
	public static void drawRect(float x, float y, float width, float height, Color color, float alphaMult) {
		// Both bits are restored by the glPopAttrib below.
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		// With blending off, the colour and its alpha are written as they are, which is what lets
		// this lay down masks.
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) Math.max(0, Math.min(255, Math.round(color.getAlpha() * alphaMult))));
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x + width, y);
		GL11.glVertex2f(x + width, y + height);
		GL11.glVertex2f(x, y + height);
		GL11.glEnd();
		GL11.glPopAttrib();
	}
}
