/*
 * Checks that ParticleManager.addOrExtend merges a new amount into a nearby particle of the same
 * type (the sixth argument) and colour rather than adding another, and that updateParticles drops
 * finished particles along with their type. Results are read back as pixels from a 256x256 window
 * opened by GLPixels, which the finally block destroys even when an assertion fails.
 */
package com.fs.starfarer.renderers;

import static com.fs.starfarer.GLPixels.anyLit;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;
import org.lwjgl.opengl.Display;

import com.fs.starfarer.GLPixels;
import com.fs.starfarer.combat.entities.terrain.Asteroid;

public class ParticleManagerTest {

	@Test
	public void amountsMergeIntoTheNearestLikeParticleAndFinishedOnesAreDropped() throws Exception {
		GLPixels.open(256, 256);
		try {
			ParticleManager manager = new ParticleManager();
			Asteroid other = new Asteroid(false);
			// same type and colour, 40 apart: one number, where the first was
			manager.addOrExtend(20, 20, 10, 1, Color.red, null, null);
			manager.addOrExtend(60, 20, 5, 1, Color.red, null, null);
			// another colour, another type, or farther than 75: a number of its own
			manager.addOrExtend(20, 80, 10, 1, Color.red, null, null);
			manager.addOrExtend(60, 80, 5, 1, Color.blue, null, null);
			manager.addOrExtend(20, 140, 10, 1, Color.red, null, null);
			manager.addOrExtend(60, 140, 5, 1, Color.red, other, null);
			manager.addOrExtend(20, 200, 10, 1, Color.red, null, null);
			manager.addOrExtend(120, 200, 5, 1, Color.red, null, null);
			// Everything is drawn first and checked afterwards, so each anyLit box must hold only
			// the particle it tests.
			manager.renderParticles(1);
			assertTrue(anyLit(20, 20, 20, 16));
			// Nothing is drawn where the second red amount was added, because it was merged into
			// the one at 20,20.
			assertFalse(anyLit(60, 20, 20, 16));
			assertTrue(anyLit(60, 80, 20, 16));
			assertTrue(anyLit(60, 140, 20, 16));
			// The point at 120,200 is 100 from the one at 20,200, which is past the 75 limit, so
			// it stays separate.
			assertTrue(anyLit(120, 200, 20, 16));
			assertTrue(manager.hasCategory(other));

			// Advancing by 2 is expected to outlast every particle added here, so neither the
			// asteroid type nor the null type is left.
			manager.updateParticles(2);
			assertFalse(manager.hasCategory(other));
			assertFalse(manager.hasCategory(null));
		} finally {
			Display.destroy();
		}
	}
}
