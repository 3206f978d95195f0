package com.fs.starfarer;

import java.awt.Color;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

/**
 * A GL window with alpha and stencil to draw in, one unit to a pixel from its lower left corner,
 * and the colours drawn in its back buffer.
 */
public class GLPixels {

	public static void open(int width, int height) throws LWJGLException {
		Display.setDisplayMode(new DisplayMode(width, height));
		// Alpha, depth and stencil of 8 bits each.
		Display.create(new PixelFormat(8, 8, 8));
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		// Ortho over 0 to width and 0 to height makes one unit one pixel with y up, the way
		// glReadPixels counts rows.
		GL11.glOrtho(0, width, 0, height, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glClearColor(0, 0, 0, 0);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
	}

	public static Color pixel(int x, int y) {
		ByteBuffer buffer = BufferUtils.createByteBuffer(4);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
		// & 0xff turns each signed byte back into 0 to 255; alpha is read but dropped, so a
		// cleared pixel equals Color.BLACK.
		return new Color(buffer.get(0) & 0xff, buffer.get(1) & 0xff, buffer.get(2) & 0xff);
	}

	/** Whether anything is drawn in the w by h box from x, y. */
	public static boolean anyLit(int x, int y, int w, int h) {
		// One read per pixel, so a w by h box costs w times h reads; a w or h of 0 gives false.
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				if (!pixel(i, j).equals(Color.BLACK)) return true;
			}
		}
		return false;
	}
}
