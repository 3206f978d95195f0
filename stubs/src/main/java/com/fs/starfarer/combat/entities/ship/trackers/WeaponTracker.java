/* Plain stand-in for the engine's weapon tracker: where a weapon points (its current angle, which
 * turns at its turn rate toward an aim) and where its barrels are in the world. */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class WeaponTracker {
	private Ship ship;
	private WeaponSlot slot;
	private float currAngle;
	private float turnRate = 0f;

	public WeaponTracker(Ship ship, WeaponSlot slot) {
		this.ship = ship;
		this.slot = slot;
		currAngle = ship.getFacing() + slot.getAngle();
	}

	public float getCurrAngle() {
		return currAngle;
	}

	public void setTurnRate(float turnRate) {
		this.turnRate = turnRate;
	}

	/**
	 * Turns toward the aim angle by at most the turn rate times the frame time.
	 */
	public void aim(float angle, float amount) {
		float diff = Utils.getAngleDiff(currAngle, angle);
		float step = turnRate * amount;
		if (Math.abs(diff) <= step) {
			currAngle = angle;
		} else {
			currAngle = Utils.normalizeAngle(currAngle + Math.signum(diff) * step);
		}
	}

	/**
	 * The world location of a barrel offset given in the weapon's frame (x along its aim).
	 */
	public Vector2f computeFireLocation(Vector2f offset) {
		Vector2f loc = Vector2f.add(ship.getLocation(), slot.computeRelativePosition(ship.getFacing()), new Vector2f());
		if (offset == null) return loc;
		Vector2f along = Utils.getUnitVector(currAngle);
		Vector2f side = Utils.getPerpendicular(along);
		loc.x += along.x * offset.x + side.x * offset.y;
		loc.y += along.y * offset.x + side.y * offset.y;
		return loc;
	}
}
