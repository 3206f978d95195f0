/*
 * Runs the prototype game on screen for a set time and scans a band of pixels for white ships, red
 * beams and blue shields, then sends escape and expects the program to stop. The other tests build
 * a combat scene without a display, add ships on the x axis through a helper, give fire and shield
 * commands, advance time, and check shield energy, armor, beam end points, ship removal, particles
 * and collision push-apart.
 */
package com.fs.starfarer.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.anim.AnimationManager;
import com.fs.starfarer.Main;
import com.fs.starfarer.ScreenTestSupport;
import com.fs.starfarer.prototype.entities.Beam;
import com.fs.starfarer.prototype.entities.Ship;
import com.fs.starfarer.prototype.entities.Ship.Command;
import com.fs.starfarer.prototype.entities.Ship.CommandType;

public class CombatSceneTest {

	@Test
	public void prototypeStartShowsShipsFiringBeamsBehindShields() throws Throwable {
		ScreenTestSupport screen = new ScreenTestSupport();
		screen.start(new ScreenTestSupport.GLProgram() {
			public void run() throws Exception {
				Main.runGame("prototype", 180);
			}
		});
		// The capture covers the 1024 by 768 window at the display's screen position.
		BufferedImage shot = screen.robot.createScreenCapture(new Rectangle(Display.getX(), Display.getY(), 1024, 768));
		boolean ship = false, beam = false, shield = false;
		for (int x = 0; x < 1024; x++) {
			// Rows 374 to 393 make a 20-row band around the middle of the 768 rows, across the
			// full width.
			for (int y = 374; y < 394; y++) {
				Color c = new Color(shot.getRGB(x, y));
				if (c.equals(Color.WHITE)) ship = true;
				// Strong red with low green and blue counts as beam; strong blue with red under
				// 150 counts as shield.
				if (c.getRed() > 150 && c.getGreen() < 120 && c.getBlue() < 120) beam = true;
				if (c.getBlue() > 150 && c.getRed() < 150) shield = true;
			}
		}
		assertTrue(ship);
		assertTrue(beam);
		assertTrue(shield);
		screen.escape();
		assertFalse(screen.isRunning());
	}

	/**
	 * Each ship is placed at (x, 0) with the given facing and added to the scene before it is
	 * returned.
	 */
	private static Ship ship(CombatScene scene, float x, float facing) {
		Ship ship = new Ship(scene);
		ship.getLocation().set(x, 0);
		ship.setFacing(facing);
		scene.addEntity(ship);
		return ship;
	}

	@Test
	public void beamsDrainRaisedShieldsThenArmorAndDestroyedShipsExplode() {
		CombatScene scene = new CombatScene();
		Ship a = ship(scene, 0, 0);
		Ship b = ship(scene, 100, 180);

		// b's shield faces a: the beam stops on the shield circle and costs energy, not armor
		a.giveCommand(new Command(CommandType.FIRE, new Vector2f(100, 0)));
		b.giveCommand(new Command(CommandType.RAISE_SHIELD, new Vector2f(0, 0)));
		scene.advance(0.1f);
		assertEquals(200f, b.getArmor(), 0f);
		assertEquals(500f - 1f - 10f, b.getEnergy(), 0.01f);
		Beam beam = (Beam) scene.getRepository().getList(Beam.class).get(0);
		// With b at x = 100, the beam stopping at 70 puts b's shield circle 30 out from its centre
		// toward a.
		assertEquals(70f, beam.getEndPoint().x, 0.01f);

		// a shield turned away is passed through to the hull
		a.giveCommand(new Command(CommandType.FIRE, new Vector2f(100, 0)));
		// Aiming the shield at (200, 0), away from a, lets the beam through, and 0.1 s takes armor
		// from 200 to 190.
		b.giveCommand(new Command(CommandType.RAISE_SHIELD, new Vector2f(200, 0)));
		scene.advance(0.1f);
		assertEquals(190f, b.getArmor(), 0.01f);

		// a ship whose armor runs out explodes and leaves the scene
		b.setArmor(5);
		a.giveCommand(new Command(CommandType.FIRE, new Vector2f(100, 0)));
		scene.advance(0.1f);
		assertFalse(scene.getRepository().contains(b));
		assertTrue(scene.getRepository().contains(a));
		// Animations are advanced once so the explosion emits its particles before they are
		// counted.
		AnimationManager.getInstance().advanceAll(0.01f);
		// 50 explosion particles and 3 sparks, besides the shield hit's 2 and the earlier sparks
		assertTrue(scene.particles.getParticles().size() >= 53);
	}

	@Test
	public void overlappingBodiesArePushedApartAfterMoving() {
		CombatScene scene = new CombatScene();
		Ship a = ship(scene, 0, 0);
		Ship b = ship(scene, 40, 0);
		a.getVelocity().set(100, 0);
		// a moves 10 first, so the two overlap (30 apart, radii 15 + 15) and both get speed 5
		scene.advance(0.1f);
		// After the push a stays at x = 10; its speed turns to -5 and b's to +5.
		assertEquals(10f, a.getLocation().x, 0.01f);
		assertEquals(-5f, a.getVelocity().x, 0.01f);
		assertEquals(5f, b.getVelocity().x, 0.01f);
	}
}
