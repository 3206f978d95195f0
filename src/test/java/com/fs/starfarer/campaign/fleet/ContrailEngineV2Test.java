/*
 * Covers ContrailEngineV2 from its main output through point ageing to real drawing. Contrails are
 * keyed by a source object: initContrail sets one up, addPoint appends to it, advance ages the
 * points and drops expired ones from the head, and removeContrail ends it. The drawing test opens
 * an LWJGL display, maps the projection so that one unit is one pixel, renders, and reads pixels
 * back through GLPixels.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.combat.entities.ContrailEngine.ContrailWidthMode;
import com.fs.starfarer.loading.specs.EngineSlot.BlendMode;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ContrailEngineV2Test {

	/**
	 * Adds a point on the x axis with zero velocity, so that only x changes between points.
	 */
	private static void add(ContrailEngineV2 e, Object source, float x) {
		e.addPoint(source, new Vector2f(x, 0), new Vector2f(), 1f);
	}

	@Test
	public void mainReportsEachContrailBySourceKey() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ContrailEngineV2.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are stripped so the expected text matches on any platform's line
		// separator.
		assertEquals("true\ntrue\ntrue\n", buf.toString().replace("\r", ""));
	}

	@Test
	public void pointsAgeWidenAndDropOffTheHeadAndRemovedContrailsGo() {
		ContrailEngineV2 e = new ContrailEngineV2();
		e.initContrail("s", Color.white, 10f, 1f, 5f, 100f, 1f, ContrailWidthMode.WIDEN, BlendMode.GLOW, false);
		e.initContrail("kept", Color.white, 10f, 1f, 5f, 100f, 1f, ContrailWidthMode.NARROW, BlendMode.GLOW, false);
		add(e, "s", 0);
		add(e, "s", 2);
		List<ContrailEngineV2.ContrailPoint> points = e.getContrails().get("s").points;
		// The point at x 2 lies too close to the first one to add a new point, so the list still
		// holds one.
		assertEquals(1, points.size());
		add(e, "s", 10);
		add(e, "s", 20);
		add(e, "s", 30);
		add(e, "kept", 0);

		e.advance(0.5f);
		// After half a second, the head point of the WIDEN contrail has grown to a width of 15.
		assertEquals(15f, points.get(0).width, 0.01f);
		add(e, "s", 40);
		e.advance(0.6f);
		// the expired head goes until one of the first three is still alive
		assertEquals(3, points.size());
		assertEquals(20f, points.get(0).point.x, 0.01f);
		// The new head, at x 20, has a maximum brightness of zero.
		assertEquals(0f, points.get(0).maxBrightness, 0f);

		// a jump past the longest segment leaves invisible points around the gap
		add(e, "s", 500);
		// Before the jump the list held 20, 30 and 40; adding 500 brings it to six, and the point
		// at index 4 sits at the gap and is invisible.
		assertEquals(6, points.size());
		assertEquals(0f, points.get(4).maxBrightness, 0f);

		e.removeContrail("s");
		// The test advances ten seconds in all before checking, so the removed contrail has had
		// time to drop out of the map.
		e.advance(5f);
		e.advance(5f);
		assertFalse(e.hasContrail("s"));
		// Removing one source leaves the other contrail in place.
		assertTrue(e.hasContrail("kept"));
	}

	@Test
	public void aContrailIsDrawnAlongItsPoints() throws Exception {
		Display.setDisplayMode(new DisplayMode(400, 300));
		Display.create();
		try {
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			// An orthographic projection of 400 by 300 with the origin at bottom left puts the
			// trail along y 150.
			GL11.glOrtho(0, 400, 0, 300, -1, 1);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);

			ContrailEngineV2 e = new ContrailEngineV2();
			e.initContrail("s", new Color(255, 0, 0, 255), 20f, 10f, 5f, 100f, 0f, ContrailWidthMode.WIDEN, BlendMode.GLOW, true);
			// Points every 20 units from 50 to 350 give a continuous trail through x 200.
			for (float x = 50; x <= 350; x += 20) {
				e.addPoint("s", new Vector2f(x, 150), new Vector2f(), 1f);
			}
			e.advance(0.5f);
			e.render();

			Color onTrail = GLPixels.pixel(200, 150);
			assertTrue(onTrail.getRed() > 100);
			assertEquals(0, onTrail.getGreen());
			// A pixel 100 above the trail stays black, showing that the drawing stays near the
			// points.
			assertEquals(0, GLPixels.pixel(200, 250).getRed());
		} finally {
			// The display is destroyed in finally so that a failing assertion does not leave the
			// GL context open for other tests.
			Display.destroy();
		}
	}
}
