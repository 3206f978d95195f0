package com.fs.starfarer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Test;
import org.lwjgl.opengl.Display;

import com.fs.starfarer.launcher.LauncherPanel;

public class MainTest {

	@Test
	public void theLaunchButtonClosesTheLauncherAndOpensTheGameWindow() throws Exception {
		CountDownLatch launched = new CountDownLatch(1);
		JFrame frame = Main.openLauncher(launched);
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.waitForIdle();
		Thread.sleep(500);
		Point origin = frame.getContentPane().getLocationOnScreen();
		// the placeholder button image is drawn over the background
		assertEquals(new Color(0x5a6478), robot.getPixelColor(origin.x + 200, origin.y + 230));

		click(robot, origin.x + 20, origin.y + 20);
		assertFalse(launched.await(500, TimeUnit.MILLISECONDS));
		click(robot, origin.x + 200, origin.y + 230);
		assertTrue(launched.await(5, TimeUnit.SECONDS));
		assertFalse(frame.isDisplayable());

		Main.runGame("campaign", 5);
		assertFalse(Display.isCreated());
	}

	private static void click(Robot robot, int x, int y) {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	@Test
	public void launcherPanelMainPrintsTheParsedVersions() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			LauncherPanel.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertArrayEquals(new String[] {
				"major: 0, minor: 9, patch: 1a, RC: 8",
				"major: 0, minor: 9, patch: 1a, RC: 0",
				"major: 2, minor: 6, patch: , RC: 0",
				"major: 0, minor: 26, patch: , RC: 0" },
				buffer.toString().trim().split("\\R"));
	}
}
