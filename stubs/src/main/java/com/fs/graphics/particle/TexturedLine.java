/* Stand-in for the maker's drawing library: a line of a width whose colour runs from one end to
   the other and fades out to its sides; drawn additively between preBatch and postBatch. */
package com.fs.graphics.particle;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class TexturedLine {
	private float fromX, fromY, toX, toY;
	private Color colorFrom = Color.white;
	private Color colorTo = Color.white;
	private float width = 1f;

	public void setFrom(float x, float y) {
		fromX = x;
		fromY = y;
	}

	public void setTo(float x, float y) {
		toX = x;
		toY = y;
	}

	public void setColorFrom(Color colorFrom) {
		this.colorFrom = colorFrom;
	}

	public void setColorTo(Color colorTo) {
		this.colorTo = colorTo;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void preBatch() {
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_CURRENT_BIT);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}

	public void postBatch() {
		GL11.glPopAttrib();
	}

	/** Draws the line as it is set now. */
	public void renderFixed() {
		float dx = toX - fromX;
		float dy = toY - fromY;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		if (len == 0) return;
		// half the width across the line
		float nx = -dy / len * width / 2f;
		float ny = dx / len * width / 2f;
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		color(colorFrom, 0);
		GL11.glVertex2f(fromX + nx, fromY + ny);
		color(colorTo, 0);
		GL11.glVertex2f(toX + nx, toY + ny);
		color(colorFrom, colorFrom.getAlpha());
		GL11.glVertex2f(fromX, fromY);
		color(colorTo, colorTo.getAlpha());
		GL11.glVertex2f(toX, toY);
		color(colorFrom, 0);
		GL11.glVertex2f(fromX - nx, fromY - ny);
		color(colorTo, 0);
		GL11.glVertex2f(toX - nx, toY - ny);
		GL11.glEnd();
	}

	private static void color(Color c, int alpha) {
		GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(), (byte) alpha);
	}
}
