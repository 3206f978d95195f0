/*
 * Starts each small OpenGL program on screen through the test support, reads pixels to check what
 * it draws, and sends escape to confirm it stops. The vertex array test also clicks to switch data
 * layouts and checks that the drawing moves.
 */
package com.fs.starfarer.prototype.gltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;

import org.junit.Test;

import com.fs.starfarer.ScreenTestSupport;

public class GLTestProgramsTest {

	@Test
	public void displayHarnessDrawsAWhiteQuadUntilEscape() throws Throwable {
		ScreenTestSupport screen = new ScreenTestSupport();
		screen.start(new ScreenTestSupport.GLProgram() {
			public void run() throws Exception {
				DisplayHarness.runDemo(new String[0]);
			}
		});
		// Point (100, 100) lies inside the white quad and (300, 300) outside it on the black
		// background.
		assertEquals(Color.WHITE, screen.pixel(100, 100));
		assertEquals(Color.BLACK, screen.pixel(300, 300));
		screen.escape();
		assertFalse(screen.isRunning());
	}

	@Test
	public void vertexArrayTestDrawsTrianglesAndClicksSwitchModes() throws Throwable {
		ScreenTestSupport screen = new ScreenTestSupport();
		screen.start(new ScreenTestSupport.GLProgram() {
			public void run() throws Exception {
				VertexArrayTest.launch(new String[0]);
			}
		});
		// the first triangle of the separate arrays, drawn with glDrawArrays
		Color first = screen.pixel(100, 60);
		assertNotEquals(Color.BLACK, first);
		// a left click switches to the interleaved data, whose triangles lie elsewhere
		screen.click(400, 400, 1);
		// After the switch the first point shows background, and (60, 200) is drawn instead.
		assertEquals(Color.BLACK, screen.pixel(100, 60));
		assertNotEquals(Color.BLACK, screen.pixel(60, 200));
		screen.escape();
		assertFalse(screen.isRunning());
	}
}
