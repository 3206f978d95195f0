/*
 * Drives minimap star icons in a real OpenGL window: icon size and colour taken from the star,
 * tooltip placement, mouse hover and click handling, and the drawing of an icon and of a link
 * between two icons. The window is opened once for the class and destroyed after it. The campaign
 * engine singleton is reset after each test, so star systems created in one test do not carry
 * over. Clicks reach the test through the MinimapDelegate, which stores the clicked star in a
 * field.
 */
package com.fs.starfarer.campaign.ui.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator.StarSystemType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.LocationTestSupport;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

import java.awt.Color;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class MinimapTest {

	/**
	 * The delegate's starClicked callback sets this; it stays null until a click lands on an icon.
	 */
	private CampaignPlanet clicked;

	@BeforeClass
	public static void openWindow() throws Exception {
		LocationTestSupport.openWindow();
	}

	@AfterClass
	public static void closeWindow() {
		Display.destroy();
	}

	@After
	public void tearDown() {
		CampaignEngine.resetInstance();
	}

	/**
	 * processInput takes a list, and the click test reads the consumed flag back from the same
	 * event object it sent.
	 */
	private static InputEventList events(InputEvent.Type type, float x, float y) {
		InputEventList list = new InputEventList();
		list.add(new InputEvent(type, x, y));
		return list;
	}

	@Test
	public void starIconsAreSizedByRadiusAnswerClicksAndAreLinked() throws Exception {
		CampaignEngine engine = LocationTestSupport.newCampaign();
		StarSystem system = (StarSystem) engine.createStarSystem("Corvus");
		CampaignPlanet star = (CampaignPlanet) system.initStar("corvus_star", "star_yellow", 625, 300);
		StarSystem nebula = (StarSystem) engine.createStarSystem("Veil");
		nebula.setType(StarSystemType.NEBULA);
		CampaignPlanet center = (CampaignPlanet) nebula.initStar("veil_center", "star_red", 100, 100);
		Minimap minimap = new Minimap(new Minimap.MinimapConfig(), new Minimap.MinimapDelegate() {
			public void starClicked(CampaignPlanet star) {
				clicked = star;
			}
		});

		// radius 625 is halfway from 250 to 1000: 10 + 0.5 * 20; a nebula always counts double
		MinimapStarWidget icon = new MinimapStarWidget(star, minimap);
		MinimapStarWidget veil = new MinimapStarWidget(center, minimap);
		assertEquals(20f, icon.getSize(), 0.01f);
		assertEquals(50f, veil.getSize(), 0.01f);
		assertEquals(155, veil.getColor().getRed());
		minimap.add(icon);
		minimap.add(veil);
		// The icons are placed at fixed minimap coordinates, so the tooltip offset, the hit tests
		// and the pixel reads below have known targets.
		icon.getPosition().setLocation(40, 90);
		veil.getPosition().setLocation(130, 75);

		icon.getTooltip().show();
		// With the icon at 40, 90, the tooltip appears at 38, 102, which is 2 to the left and 12
		// above the icon position.
		assertEquals(38f, icon.getTooltip().getPosition().getX(), 0.01f);
		assertEquals(102f, icon.getTooltip().getPosition().getY(), 0.01f);

		// The move to 50, 100 lies within the icon placed at 40, 90 with size 20 and highlights
		// it; the move to 150, 150 lies outside and clears the highlight.
		icon.processInput(events(InputEvent.Type.MOUSE_MOVE, 50, 100));
		assertTrue(icon.isHighlighted());
		icon.processInput(events(InputEvent.Type.MOUSE_MOVE, 150, 150));
		assertFalse(icon.isHighlighted());
		InputEventList click = events(InputEvent.Type.LMB_DOWN, 50, 100);
		icon.processInput(click);
		assertSame(star, clicked);
		// A left click on the icon passes its star to the delegate and marks the event as
		// consumed.
		assertTrue(click.get(0).isConsumed());

		// An orthographic projection of 0 to 200 on both axes matches the minimap units, so the
		// pixel reads below address the minimap positions directly.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, 200, 0, 200, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		StarLink link = new StarLink(icon, veil, Color.green);
		link.render(1f);
		minimap.render(1f);
		// The point 90, 100 lies between the two icons and must show the green link; 50, 100 is on
		// the red star's icon, which minimap.render draws after the link.
		Color onLink = GLPixels.pixel(90, 100);
		assertTrue("link " + onLink, onLink.getGreen() > 100 && onLink.getRed() < 60);
		Color onIcon = GLPixels.pixel(50, 100);
		assertTrue("icon " + onIcon, onIcon.getRed() > 100 && onIcon.getBlue() < onIcon.getRed());
	}
}
