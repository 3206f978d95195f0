/*
 * Draws a progress bar, a beam fringe and a hull schematic into one 256x256 window, then checks
 * their pixels. The ship for the schematic needs all resources loaded and a CombatEngine instance
 * first, and @AfterClass destroys that instance along with the window.
 */
package com.fs.starfarer.ui;

import static com.fs.starfarer.GLPixels.anyLit;
import static com.fs.starfarer.GLPixels.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipFactory;

public class WidgetsTest {

	@BeforeClass
	public static void openWindow() throws Exception {
		GLPixels.open(256, 256);
	}

	@AfterClass
	public static void closeWindow() {
		Display.destroy();
		CombatEngine.destroyInstance();
	}

	@Test
	public void widgetsDrawTheirState() throws Exception {
		// a quarter-full vertical bar over its grey background, and its percentage
		ProgressBar bar = new ProgressBar(null, "label", Color.white, 20, 100, ProgressBar.Orientation.VERTICAL);
		bar.render(0.25f, 10, 10, 1);
		// 20,20 falls in the filled quarter, 20,80 in the unfilled grey part, and 20,120 above the
		// bar.
		assertEquals(Color.WHITE, pixel(20, 20));
		Color background = pixel(20, 80);
		assertTrue(background.getRed() > 30 && background.getRed() < 100);
		assertEquals(Color.BLACK, pixel(20, 120));
		bar.updateLabel(0.5f, 40, 10, 1);
		assertTrue(anyLit(40, 10, 40, 16));

		// the fringe shows after a reset and is gone once its half second is over
		BeamFringe fringe = new BeamFringe(40, 20, Color.red);
		GL11.glPushMatrix();
		GL11.glTranslatef(200, 200, 0);
		fringe.render(1);
		GL11.glTranslatef(0, -50, 0);
		// An advance of 1 is past the fringe's half second, so the render at 200,150 draws
		// nothing.
		fringe.advance(1);
		fringe.render(1);
		GL11.glPopMatrix();
		assertTrue(pixel(200, 200).getRed() > 200);
		assertEquals(Color.BLACK, pixel(200, 150));

		// armor cells in the friendly colour, clipped to the hull
		ResourceLoaderState.loadAll();
		CombatEngine.createInstance();
		Ship ship = ShipFactory.createShip(SpecStore.getSpec(HullVariantSpec.class, "wolf_Strike").clone(), null, null);
		ship.setHitpoints(0);
		HullSchematicWidget widget = new HullSchematicWidget(200, 200);
		widget.setShip(ship);
		// The widget is advanced once before it is drawn, since render is called only after
		// setShip and advance.
		widget.advance(1);
		GL11.glPushMatrix();
		GL11.glTranslatef(100, 100, 0);
		widget.render(1);
		GL11.glPopMatrix();
		Color cell = pixel(100, 100);
		// The cell must be clearly greener than red, by more than 30.
		assertTrue(cell.getGreen() > cell.getRed() + 30);
		// This patch is 70 right of the widget's placement at 100,100 and lies outside the hull,
		// so nothing is drawn there.
		assertFalse(anyLit(170, 90, 10, 10));
	}
}
