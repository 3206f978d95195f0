/*
 * Tests Tesselator's random cut of an outline into two pieces, its removal of repeated points, and
 * its triangulation of a concave outline, which is checked by reading pixels back. The outline
 * helper builds ExactBounds from a flat list of coordinates. The area helper lets the cut be
 * checked against the whole outline without knowing where the cut fell.
 */
package com.fs.starfarer.util;

import static com.fs.starfarer.GLPixels.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.combat.entity.ExactBounds;

public class TesselatorTest {

	/** An outline through the points, closed back to the first. */
	private static ExactBounds outline(float... xy) {
		// The first segment takes two points, each later call adds one point joined to the last,
		// and the final call closes the outline back to the start.
		ExactBounds bounds = new ExactBounds();
		bounds.addSegment(xy[0], xy[1], xy[2], xy[3]);
		for (int i = 4; i < xy.length; i += 2) {
			bounds.addSegment(xy[i], xy[i + 1]);
		}
		bounds.addSegment(xy[0], xy[1]);
		return bounds;
	}

	private static float area(List<Vector2f> polygon) {
		// Shoelace formula. The absolute value makes the winding order irrelevant: the 200 by 100
		// rectangle gives 20000.
		float sum = 0;
		for (int i = 0; i < polygon.size(); i++) {
			Vector2f a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
			sum += a.x * b.y - b.x * a.y;
		}
		return Math.abs(sum / 2f);
	}

	@Test
	public void aHullIsCutInTwoPiecesThatShareItsArea() throws Exception {
		// the cut is picked at random: a fixed seed makes the runs repeatable
		Field random = Tesselator.class.getDeclaredField("random");
		random.setAccessible(true);
		// The field is static, so the seeded generator stays in place for anything that runs after
		// this test in the same JVM.
		random.set(null, new Random(1));
		// Each of the five runs draws a new cut from the same seeded sequence.
		for (int run = 0; run < 5; run++) {
			List<Tesselator.Piece> pieces = Tesselator.tesselate(outline(0, 0, 200, 0, 200, 100, 0, 100),
					new Tesselator.Params());
			assertEquals(2, pieces.size());
			float a1 = area(pieces.get(0).outline);
			float a2 = area(pieces.get(1).outline);
			// The tolerance of 200 is 1% of 20000.
			assertEquals(20000f, a1 + a2, 200f);
			// Each piece must hold more than 1000, so a cut that leaves only a thin sliver fails.
			assertTrue(Math.min(a1, a2) > 1000f);
			// the two pieces meet along the same cut
			assertEquals(pieces.get(0).cutPoints.size(), pieces.get(1).cutPoints.size());
		}
	}

	@Test
	public void onlyARepeatedConsecutivePointIsRemoved() {
		List<Vector2f> points = new ArrayList<Vector2f>(Arrays.asList(new Vector2f(0, 0),
				new Vector2f(5, 5), new Vector2f(5, 5), new Vector2f(0, 0)));
		Tesselator.removeDuplicates(points);
		// The first and last points are both 0,0 and both kept, because they are not next to each
		// other.
		assertEquals(Arrays.asList(new Vector2f(0, 0), new Vector2f(5, 5), new Vector2f(0, 0)), points);
	}

	@Test
	public void triangulateFillsAConcaveOutline() throws Exception {
		// This window is created here rather than in @BeforeClass, since the other tests in this
		// class draw nothing.
		GLPixels.open(128, 128);
		try {
			// an L: the upper right quarter is cut away
			Tesselator.triangulate(outline(10, 10, 110, 10, 110, 60, 60, 60, 60, 110, 10, 110), 1, 0, 0);
			// With 1, 0, 0 the fill is expected to read back as pure red.
			assertEquals(Color.RED, pixel(30, 30));
			assertEquals(Color.RED, pixel(30, 90));
			assertEquals(Color.RED, pixel(90, 30));
			// 90,90 lies in the cut-away square where both x and y exceed 60.
			assertEquals(Color.BLACK, pixel(90, 90));
		} finally {
			Display.destroy();
		}
	}
}
