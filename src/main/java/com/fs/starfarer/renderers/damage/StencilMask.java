package com.fs.starfarer.renderers.damage;

import org.lwjgl.opengl.GL11;

/**
 * Limits drawing to a shape: after beginMask, what is drawn marks the stencil buffer instead of
 * the screen; after useMask, drawing shows only where it was marked; endMask lifts the limit.
 */
public class StencilMask {
	/**
	 * Shared by all callers, so only one mask can be in use at a time; a second beginMask replaces
	 * the value.
	 */
	private static int value;

	/** Clears the mask in the rectangle and starts marking it with the given value. */
	public static void beginMask(int x, int y, int width, int height, int value) {
		StencilMask.value = value;
		GL11.glEnable(GL11.GL_STENCIL_TEST);
		// Colour writes are off, so marking does not show on screen.
		GL11.glColorMask(false, false, false, false);
		GL11.glStencilMask(0xff);
		// The rectangle is first written with reference 0, which clears the stencil inside it.
		GL11.glStencilFunc(GL11.GL_ALWAYS, 0, 0xff);
		GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
		// Texturing stays off after this returns.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x + width, y);
		GL11.glVertex2f(x + width, y + height);
		GL11.glVertex2f(x, y + height);
		GL11.glEnd();
		// From here, whatever is drawn writes value into the stencil.
		GL11.glStencilFunc(GL11.GL_ALWAYS, value, 0xff);
	}

	public static void useMask() {
		GL11.glColorMask(true, true, true, true);
		// Only pixels marked with value pass; with value 0 the whole cleared rectangle would pass.
		GL11.glStencilFunc(GL11.GL_EQUAL, value, 0xff);
		// KEEP stops drawing from changing the mask.
		GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
	}

	public static void endMask() {
		// Colour writes come back on only in useMask, so useMask must be called before this.
		GL11.glDisable(GL11.GL_STENCIL_TEST);
	}
}
