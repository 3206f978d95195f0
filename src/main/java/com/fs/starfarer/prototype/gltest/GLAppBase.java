package com.fs.starfarer.prototype.gltest;

import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Base of the small GL test programs: opens a width x height window, calls initGL once, then
 * processInput and render each frame until the window is closed or ESC is pressed.
 */
public abstract class GLAppBase {

	protected int width = 800;
	protected int height = 600;

	protected abstract void initGL();

	protected abstract void render();

	protected abstract void processInput(long delta);

	public void start() {
		try {
			Display.setDisplayMode(new DisplayMode(width, height));
			Display.setTitle(getClass().getSimpleName());
			Display.create();
		} catch (LWJGLException e) {
			throw new RuntimeException(e);
		}
		initGL();
		// Taken after initGL, so setup time does not count in the first delta.
		long last = getTime();
		while (!Display.isCloseRequested() && !Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) {
			long now = getTime();
			// The delta is in milliseconds.
			processInput(now - last);
			last = now;
			render();
			Display.update();
			// Holds the loop to at most 60 frames a second.
			Display.sync(60);
		}
		Display.destroy();
	}

	private static long getTime() {
		// Multiplying before dividing keeps sub-second ticks: 2,500,000 ticks at a resolution of
		// 1,000,000 give 2500 ms.
		return Sys.getTime() * 1000 / Sys.getTimerResolution();
	}
}
