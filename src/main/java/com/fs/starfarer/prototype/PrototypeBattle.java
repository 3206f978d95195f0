package com.fs.starfarer.prototype;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

import com.fs.graphics.anim.AnimationManager;
import com.fs.starfarer.prototype.entities.Ship;
import com.fs.starfarer.prototype.entities.Ship.Command;
import com.fs.starfarer.prototype.entities.Ship.CommandType;

/**
 * The prototype start: a CombatScene with a ship and a fighter that close in on each other,
 * each turning toward the other, firing its beam at it and raising its shield against it.
 */
public class PrototypeBattle {
	/** How near a ship comes before it brakes; inside its beam's reach. */
	private static final float CLOSE_RANGE = 200f;

	private final CombatScene scene = new CombatScene();
	private final Ship ship;
	private final Ship fighter;

	public PrototypeBattle() {
		ship = new Ship(scene);
		// The two start 424 units apart on one line, with the ship at its default facing and the
		// fighter turned to 180, so each faces the other.
		ship.getLocation().set(300, 384);
		fighter = new Ship(scene, true);
		fighter.getLocation().set(724, 384);
		fighter.setFacing(180);
		// Owner 1 puts the fighter on the other side from the ship, which keeps the default owner.
		fighter.setOwner(1);
		scene.addEntity(ship);
		scene.addEntity(fighter);
	}

	public void advance(float amount) {
		// Both are steered before the scene advances, so both sets of commands act in the same
		// step.
		steer(ship, fighter);
		steer(fighter, ship);
		scene.advance(amount);
		AnimationManager.getInstance().advanceAll(amount);
	}

	private void steer(Ship from, Ship target) {
		// If either ship has left the repository, no commands are given.
		if (!scene.getRepository().contains(from) || !scene.getRepository().contains(target)) return;
		float turn = Utils.getAngleDiff(from.getFacing(), Utils.getAngle(from.getLocation(), target.getLocation()));
		// A positive difference is counter-clockwise, which is a left turn; within 2 degrees no
		// turn is ordered.
		if (Math.abs(turn) > 2f) {
			from.giveCommand(new Command(turn > 0 ? CommandType.TURN_LEFT : CommandType.TURN_RIGHT, null));
		}
		float dist = Utils.getDistance(from.getLocation(), target.getLocation());
		from.giveCommand(new Command(dist > CLOSE_RANGE ? CommandType.ACCELERATE : CommandType.DECELERATE, null));
		// Fire and shield are ordered every frame, whatever the range or aim.
		from.giveCommand(new Command(CommandType.FIRE, target.getLocation()));
		from.giveCommand(new Command(CommandType.RAISE_SHIELD, target.getLocation()));
	}

	/** Draws the scene with one world unit to a pixel, the origin at the window's lower left. */
	public void render() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// The projection spans the display size, so it must be set again when the display mode
		// changes.
		GL11.glOrtho(0, Display.getDisplayMode().getWidth(), 0, Display.getDisplayMode().getHeight(), -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		scene.render();
	}
}
