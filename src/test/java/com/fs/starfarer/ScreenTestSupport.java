package com.fs.starfarer;

import java.awt.Color;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.lwjgl.opengl.Display;

/**
 * Runs a GL program on its own thread and looks at the X screen it draws on, as its user would.
 */
public class ScreenTestSupport {

	public interface GLProgram {
		void run() throws Exception;
	}

	public final Robot robot;
	private Thread thread;
	private volatile Throwable failure;

	public ScreenTestSupport() throws Exception {
		robot = new Robot();
		// A 20 ms pause after each robot event gives the window time to react.
		robot.setAutoDelay(20);
	}

	public void start(final GLProgram program) throws Exception {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					program.run();
				} catch (Throwable t) {
					// Kept for escape() and join() to rethrow on the test thread; volatile so that
					// thread sees the write.
					failure = t;
				}
			}
		});
		thread.start();
		// Waits up to 10 s for the display, stopping early if the program ends first.
		long end = System.currentTimeMillis() + 10000;
		while (!Display.isCreated() && thread.isAlive() && System.currentTimeMillis() < end) Thread.sleep(20);
		// Another half second before returning, so frames are drawn before the screen is read.
		Thread.sleep(500);
	}

	/** The colour on screen at a point given from the game window's lower left corner. */
	public Color pixel(int x, int y) {
		// Window y counts up from the bottom and screen y down from the top, so y is flipped: y 0
		// is the window's last row.
		return robot.getPixelColor(Display.getX() + x, Display.getY() + Display.getDisplayMode().getHeight() - 1 - y);
	}

	public void click(int x, int y, int button) throws Exception {
		robot.mouseMove(Display.getX() + x, Display.getY() + Display.getDisplayMode().getHeight() - 1 - y);
		int mask = InputEvent.getMaskForButton(button);
		robot.mousePress(mask);
		robot.mouseRelease(mask);
		// Gives the program time to handle the click before the next step.
		Thread.sleep(300);
	}

	/** Presses ESC over the window and waits for the program to end. */
	public void escape() throws Throwable {
		robot.mouseMove(Display.getX() + 50, Display.getY() + 50);
		robot.keyPress(KeyEvent.VK_ESCAPE);
		// The key is held 200 ms so a program that polls once per frame sees it down.
		Thread.sleep(200);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		// join gives up after 10 s; a program still running then is not reported as a failure.
		thread.join(10000);
		if (failure != null) throw failure;
	}

	/** Waits for the program to end by itself. */
	public void join() throws Throwable {
		thread.join(30000);
		if (failure != null) throw failure;
	}

	public boolean isRunning() {
		return thread.isAlive();
	}
}
