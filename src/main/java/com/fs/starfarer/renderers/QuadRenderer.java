package com.fs.starfarer.renderers;

import com.fs.graphics.util.ColorUtil;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Draws a flat coloured rectangle from its lower left corner.
 */
public class QuadRenderer {

	public static void renderQuad(float x, float y, float width, float height, Color color, float alphaMult) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		ColorUtil.glColor(color, alphaMult);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x, y + height);
		GL11.glVertex2f(x + width, y + height);
		GL11.glVertex2f(x + width, y);
		GL11.glEnd();
	}
}
