package com.fs.starfarer.campaign;

import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.util.advance.AdvanceContext;

import java.awt.Color;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

/**
 * A fresh campaign with the data loaded, a 200x200 GL window showing a square of the world, and
 * the colour of a pixel read back.
 */
public class LocationTestSupport {

	public static final int SIZE = 200;

	public static CampaignEngine newCampaign() throws Exception {
		ResourceLoaderState.loadAll();
		CampaignEngine.resetInstance();
		return CampaignEngine.getInstance();
	}

	public static void advanceDays(CampaignEngine engine, float days) {
		for (int i = 0; i < Math.round(days * 60); i++) {
			engine.advance(CampaignClock.SECONDS_PER_GAME_DAY / 60f, new AdvanceContext());
		}
	}

	public static void openWindow() throws Exception {
		Display.setDisplayMode(new DisplayMode(SIZE, SIZE));
		// the entities' shadows are laid down in the destination alpha
		Display.create(new PixelFormat().withAlphaBits(8));
	}

	/** Clears to black and shows the square of the world of side width centred on x, y. */
	public static void view(CampaignEngine engine, float x, float y, float width) {
		engine.setViewport(x - width / 2, y - width / 2, width, width);
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(x - width / 2, x + width / 2, y - width / 2, y + width / 2, -100000, 100000);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}

	/** The colour drawn at the window pixel x, y (from the lower left). */
	public static Color pixel(int x, int y) {
		ByteBuffer buf = BufferUtils.createByteBuffer(4);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
		return new Color(buf.get(0) & 0xff, buf.get(1) & 0xff, buf.get(2) & 0xff);
	}

	public static int brightness(Color c) {
		return c.getRed() + c.getGreen() + c.getBlue();
	}
}
