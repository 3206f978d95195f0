package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.prototype.Utils;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Geometry and target finding shared by the combat AIs, over the objects of the combat engine.
 */
public class AIUtils {

	/**
	 * The side of a ship's facing: POSITIVE is counter-clockwise of it, NEGATIVE clockwise.
	 */
	public static enum Side {
		POSITIVE,
		NEGATIVE,
	}

	public static class Target {
		private Ship ship;

		public Target(Ship ship) {
			this.ship = ship;
		}

		public Ship getShip() {
			return ship;
		}
	}

	/**
	 * The nearest ship on the given side of the ship's facing: of its own side when friendly, of
	 * the other side otherwise. Fighters, hulks and the ignored ship are skipped. Null if none.
	 */
	public static Target findNeighbor(Ship ship, Side side, boolean friendly, Ship ignore) {
		Ship best = null;
		float bestDist = Float.MAX_VALUE;
		for (Ship other : getShips()) {
			// Fighters are skipped here, but not in findNearbyShip.
			if (other == ship || other == ignore || other.isHulk() || other.isFighter()) continue;
			// With friendly false, every other owner counts, owner 100 included.
			if ((other.getOwner() == ship.getOwner()) != friendly) continue;
			float diff = Utils.getAngleDiff(ship.getFacing(), Utils.getAngle(ship.getLocation(), other.getLocation()));
			// A ship at diff 0, dead ahead, is on neither side.
			if (side == Side.POSITIVE && diff <= 0) continue;
			if (side == Side.NEGATIVE && diff >= 0) continue;
			float dist = Utils.getDistance(ship.getLocation(), other.getLocation());
			if (dist < bestDist) {
				bestDist = dist;
				best = other;
			}
		}
		if (best == null) return null;
		return new Target(best);
	}

	/**
	 * The nearest enemy ship within range, not a hulk; null if none.
	 */
	public static Ship findNearbyShip(Ship ship, float range) {
		Ship best = null;
		// Starting at range makes it the cut-off. With <= below, a ship exactly at range still
		// counts, and on equal distance the later ship wins.
		float bestDist = range;
		for (Ship other : getShips()) {
			// Owner 100 is skipped along with the ship's own side.
			if (other == ship || other.isHulk() || other.getOwner() == ship.getOwner() || other.getOwner() == 100) continue;
			float dist = Utils.getDistance(ship.getLocation(), other.getLocation());
			if (dist <= bestDist) {
				bestDist = dist;
				best = other;
			}
		}
		return best;
	}

	/**
	 * Whether a ship placed at loc would overlap another ship.
	 */
	public static boolean isBlocked(Ship ship, Vector2f loc) {
		for (Ship other : getShips()) {
			// Fighters never block, but hulks do. Radii 50 and 30 block inside a distance of 80.
			if (other == ship || other.isFighter()) continue;
			if (Utils.getDistance(loc, other.getLocation()) < other.getCollisionRadius() + ship.getCollisionRadius()) return true;
		}
		return false;
	}

	/**
	 * The entity nearest to loc that is of one of the collision classes and belongs to another,
	 * not neutral, side; hulks and removed entities are skipped. Null if none.
	 */
	public static CollisionEntity findTarget(Vector2f loc, int owner, CollisionClass ... classes) {
		CollisionEntity best = null;
		float bestDist = Float.MAX_VALUE;
		List<?> all = CombatEngine.getInstance().getObjects().getList(CollisionEntity.class);
		for (Object o : all) {
			CollisionEntity e = (CollisionEntity) o;
			if (e.getOwner() == owner || e.getOwner() == 100 || e.wasRemoved()) continue;
			if (e instanceof Ship && ((Ship) e).isHulk()) continue;
			boolean match = false;
			// An empty classes list matches nothing, so the result is null.
			for (CollisionClass c : classes) {
				if (e.getCollisionClass() == c) match = true;
			}
			if (!match) continue;
			float dist = Utils.getDistance(loc, e.getLocation());
			if (dist < bestDist) {
				bestDist = dist;
				best = e;
			}
		}
		return best;
	}

	/**
	 * Turns the missile toward heading: left or right while its facing, led by its spin over
	 * leadTime seconds, is more than tolerance degrees off.
	 */
	public static void steerToward(Missile missile, float tolerance, float heading, float leadTime) {
		// Facing is projected by the current spin so a missile already turning stops in time:
		// facing 10, spin 40 per second and lead 0.5 give 30.
		float facing = missile.getFacing() + missile.getAngularVelocity() * leadTime;
		float diff = Utils.getAngleDiff(facing, heading);
		// A positive diff means the heading is counter-clockwise, hence TURN_LEFT. Within
		// tolerance no command is given and the spin carries on.
		if (diff > tolerance) {
			missile.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
		} else if (diff < -tolerance) {
			missile.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));
		}
	}

	/**
	 * Where the target will be when something leaving the missile at speed reaches it, with the
	 * flight time scaled by leadMult; the target's own location when lead is off or speed is 0.
	 */
	public static Vector2f getInterceptPoint(Missile missile, float leadMult, CollisionEntity target, float speed, boolean lead) {
		Vector2f point = new Vector2f(target.getLocation());
		if (!lead || speed <= 0) return point;
		// Flight time comes from the current distance only: 600 units at 300 per second with
		// leadMult 1 gives 2 s, so a target moving at 100 is led by 200.
		float time = Utils.getDistance(missile.getLocation(), target.getLocation()) / speed * leadMult;
		point.x += target.getVelocity().x * time;
		point.y += target.getVelocity().y * time;
		return point;
	}

	/**
	 * How wide the target looks from a point: its diameter, or 0 when the point is inside it.
	 */
	public static float getSpreadWidth(Vector2f from, CollisionEntity target, boolean ignored) {
		if (Utils.getDistance(from, target.getLocation()) <= target.getCollisionRadius()) return 0f;
		return target.getCollisionRadius() * 2f;
	}

	/**
	 * How fast the entity moves toward loc, relative to a body moving at refVelocity; negative
	 * when moving away.
	 */
	public static float getSpeedAlong(CollisionEntity entity, Vector2f loc, Vector2f refVelocity) {
		// An entity at (0,0) moving at (10,0) toward loc (100,0) gives 10 with refVelocity (0,0),
		// and 0 with refVelocity (10,0).
		Vector2f dir = Utils.normalize(Vector2f.sub(loc, entity.getLocation(), new Vector2f()));
		Vector2f vel = Vector2f.sub(entity.getVelocity(), refVelocity, new Vector2f());
		return Vector2f.dot(vel, dir);
	}

	/**
	 * Distance from the ship's centre to its hull edge toward from: the hull is taken as the
	 * ship's collision circle.
	 */
	public static float getDistanceAlongRay(Vector2f from, Ship ship, boolean ignored) {
		return ship.getCollisionRadius();
	}

	/**
	 * The engine's list is untyped; this cast relies on getList(Ship.class) holding only ships.
	 */
	@SuppressWarnings("unchecked")
	private static List<Ship> getShips() {
		return CombatEngine.getInstance().getObjects().getList(Ship.class);
	}
}
