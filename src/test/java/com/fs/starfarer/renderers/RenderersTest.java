/*
 * Draws one renderer after another into a single 256x256 window, then reads pixels back to check
 * where each one painted. The window is opened once in @BeforeClass. Each check uses its own patch
 * of the window so an earlier drawing cannot satisfy a later assertion. The ship check needs all
 * resources loaded and a CombatEngine instance before ShipFactory.createShip, and @AfterClass
 * destroys that instance along with the window.
 */
package com.fs.starfarer.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fs.starfarer.GLPixels.anyLit;
import static com.fs.starfarer.GLPixels.pixel;

import java.awt.Color;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.starfarer.GLPixels;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipFactory;

public class RenderersTest {

	@BeforeClass
	public static void openWindow() throws Exception {
		GLPixels.open(256, 256);
	}

	@AfterClass
	public static void closeWindow() {
		Display.destroy();
		// The instance is made only inside the test, and it is torn down here so it does not
		// outlive this class.
		CombatEngine.destroyInstance();
	}

	@Test
	public void renderersDrawWhereTheyAreAsked() throws Exception {
		// the highlight shows only inside the sprite it is fitted to
		Sprite target = new Sprite("graphics/hud/spotlight.png");
		target.setSize(30, 30);
		SpotlightRenderer spotlight = new SpotlightRenderer();
		spotlight.fitToSprite(target, 1);
		spotlight.renderSpotlightAt(target, 60, 220, 1, true);
		Color lit = pixel(60, 220);
		assertTrue(lit.getRed() > 200 && lit.getGreen() > 150 && lit.getBlue() < 100);
		// Pixel 78 is 18 right of the centre at 60, past the 15-pixel half width of the 30-wide
		// sprite, so it must stay black.
		assertEquals(Color.BLACK, pixel(78, 220));

		BeamRenderer.drawBeam(new BeamRenderer.BeamState(BeamRenderer.BeamStyle.ROUGH), Color.red, Color.white,
				false, 1, 1, new Vector2f(10, 20), new Vector2f(120, 20), 10, 1, 1, 1);
		// Pixel 65 is midway along the beam from x 10 to 120. Pixel 65,40 is 20 above the beam,
		// well outside its width of 10.
		assertTrue(pixel(65, 20).getRed() > 200);
		assertEquals(Color.BLACK, pixel(65, 40));

		GlPrimitives.drawTexturedLine(10, 50, 120, 50, 6, Color.blue, 1, 1, 1, false);
		assertTrue(pixel(65, 50).getBlue() > 200);

		// a bar whose alpha follows its function along its length: opaque left of x = 60 only
		GlPrimitives.drawFunctionBar(10, 70, 0, 100, 6, Color.white, new GlPrimitives.AlphaFunction() {
			public float sample(float x, float y) {
				return x < 60 ? 1 : 0;
			}
		}, 1);
		assertEquals(Color.WHITE, pixel(20, 70));
		assertEquals(Color.BLACK, pixel(100, 70));

		new HitGlow(10, 4, Color.green).render(200, 30, 1, true);
		Color glow = pixel(210, 30);
		// This pixel is 10 to the right of the glow's centre at 200,30.
		assertTrue(glow.getGreen() > 150 && glow.getRed() < 100);

		HudTextures.loadTextures();
		HudTextures.drawFrame(150, 60, 250, 100, 10, 5, Color.yellow, 1);
		// 200,80 is the exact middle of the frame spanning 150..250 by 60..100, and it is expected
		// to be filled with the frame colour.
		assertEquals(Color.yellow, pixel(200, 80));

		// a segment grows from its inner to its outer radius as it fades in
		BeamSegment segment = new BeamSegment(new Vector2f(1, 0), 120, 10,
				new BeamStyle(BeamRenderer.BeamStyle.LASER, Color.cyan, Color.magenta));
		segment.restart();
		segment.update(2f);
		// Advancing by 2 is expected to finish the fade-in, which leaves the draw offset at the
		// outer radius of 120.
		assertEquals(120f, segment.getDrawOffset().x, 0.01f);
		GL11.glPushMatrix();
		// The translation puts the segment's origin at 10,130. Its direction is (1,0), so pixel
		// 75,130 lies along it.
		GL11.glTranslatef(10, 130, 0);
		segment.render(1);
		GL11.glPopMatrix();
		assertTrue(pixel(75, 130).getBlue() > 100);

		ParticleManager particles = new ParticleManager();
		particles.addText(150, 200, "88", 1, Color.white, null, null);
		particles.renderParticles(1);
		assertTrue(anyLit(150, 200, 20, 16));

		// the glow rings the hull of a ship made from a variant
		ResourceLoaderState.loadAll();
		CombatEngine.createInstance();
		Ship ship = ShipFactory.createShip(SpecStore.getSpec(HullVariantSpec.class, "wolf_Strike").clone(), null, null);
		// The pixel is checked black beforehand, so the orange read afterwards can only come from
		// the glow.
		assertEquals(Color.BLACK, pixel(226, 150));
		new RadialGlow(ship).renderRadialGlow(ship, 190, 150, 10, 40, Color.orange, 1);
		Color ring = pixel(226, 150);
		// 226 is 36 to the right of the glow's centre at 190.
		assertTrue(ring.getRed() > 100 && ring.getBlue() < 50);
	}
}
