/*
 * Checks a dynamic ring band on its own, outside any engine: advance turns its angle and its wave
 * angle, and render draws a ring around the given centre in a 200x200 screen-space projection.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.awt.Color;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class DynamicRingBandTest {

	@BeforeClass
	public static void openWindow() throws Exception {
		LocationTestSupport.openWindow();
	}

	@AfterClass
	public static void closeWindow() {
		Display.destroy();
	}

	@Test
	public void bandTurnsAndIsDrawnAsAWobblingRing() throws Exception {
		ResourceLoaderState.loadAll();
		// The rates come out of the assertions below: in 0.5 s the angle gains 45, or 90 a second,
		// and the wave gains 15, or 30 a second.
		DynamicRingBand band = new DynamicRingBand("planets", "rings_dust0", 16, 1, Color.white, 20, 10, 50,
				90, 5, 30, 3, false);
		float angle = band.getAngle();
		float wave = band.getWaveAngle();
		band.advance(0.5f);
		assertEquals(angle + 45f, band.getAngle(), 0.001f);
		assertEquals(wave + 15f, band.getWaveAngle(), 0.001f);

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, 200, 0, 200, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		band.render(100, 100, 1f);
		// the band runs from 50 to 70 out, give or take its wobble of 5
		for (int[] p : new int[][] {{160, 100}, {40, 100}, {100, 160}, {100, 40}}) {
			assertTrue(LocationTestSupport.brightness(GLPixels.pixel(p[0], p[1])) > 100);
		}
		assertEquals(Color.black, GLPixels.pixel(100, 100));
		assertEquals(Color.black, GLPixels.pixel(190, 100));
	}
}
