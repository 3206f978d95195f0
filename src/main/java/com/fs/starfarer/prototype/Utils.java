package com.fs.starfarer.prototype;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Vector and angle maths shared by the engine. Angles are in degrees, counter-clockwise from +x.
 */
public class Utils {
	public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	public static float getDistance(Vector2f from, Vector2f to) {
		float dx = to.x - from.x;
		float dy = to.y - from.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float getDistance(Vector3f from, Vector3f to) {
		float dx = to.x - from.x;
		float dy = to.y - from.y;
		float dz = to.z - from.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public static float squaredDistance(Vector2f from, Vector2f to) {
		float dx = to.x - from.x;
		float dy = to.y - from.y;
		return dx * dx + dy * dy;
	}

	/**
	 * Angle of the direction from one point to another.
	 */
	public static float getAngle(Vector2f from, Vector2f to) {
		// atan2 gives -180..180, so this maps it into 0..360; the direction (0, -1) gives 270.
		return normalizeAngle((float) Math.atan2(to.y - from.y, to.x - from.x) * RAD_TO_DEG);
	}

	/**
	 * Angle of a vector.
	 */
	public static float getAngle(Vector2f v) {
		return normalizeAngle((float) Math.atan2(v.y, v.x) * RAD_TO_DEG);
	}

	public static Vector2f getUnitVector(float angle) {
		double rad = angle * DEG_TO_RAD;
		return new Vector2f((float) Math.cos(rad), (float) Math.sin(rad));
	}

	/**
	 * Wraps an angle into 0..360.
	 */
	public static float normalizeAngle(float angle) {
		// Java's % keeps the sign of the dividend: -30 % 360 is -30, which then becomes 330.
		angle = angle % 360f;
		if (angle < 0) angle += 360f;
		return angle;
	}

	/**
	 * Makes v unit length in place and returns it; a zero vector stays zero.
	 */
	public static Vector2f normalize(Vector2f v) {
		float len = v.length();
		if (len != 0) {
			v.scale(1f / len);
		}
		return v;
	}

	/**
	 * The vector turned 90 degrees counter-clockwise.
	 */
	public static Vector2f getPerpendicular(Vector2f v) {
		// (1, 0) gives (0, 1).
		return new Vector2f(-v.y, v.x);
	}

	/**
	 * Signed turn from one angle to another, in -180..180.
	 */
	public static float getAngleDiff(float from, float to) {
		float diff = normalizeAngle(to - from);
		// Exactly 180 stays 180. From 350 to 10 gives 20, and from 10 to 350 gives -20.
		if (diff > 180f) diff -= 360f;
		return diff;
	}

	/**
	 * Unsigned difference of two angles, in 0..180.
	 */
	public static float angleDifference(float a, float b) {
		return Math.abs(getAngleDiff(a, b));
	}

	/**
	 * Unsigned difference between a facing and the direction from one point to another.
	 */
	public static float getAngleDiffToPoint(float facing, Vector2f from, Vector2f to) {
		return angleDifference(facing, getAngle(from, to));
	}

	/**
	 * 1 to turn counter-clockwise from one angle to reach the other, -1 clockwise, 0 if equal.
	 */
	public static float getTurnDirection(float from, float to) {
		// Opposite angles give 1, because the difference is then +180.
		return Math.signum(getAngleDiff(from, to));
	}

	/**
	 * Whether a point lies in the arc (total width arc, centred on facing) seen from loc.
	 */
	public static boolean isWithinArc(float facing, float arc, Vector2f loc, Vector2f point) {
		// A full circle or more accepts every point.
		if (arc >= 360f) return true;
		return angleDifference(facing, getAngle(loc, point)) <= arc / 2f;
	}

	/**
	 * The angle moved to the nearer edge of the arc if it lies outside it.
	 */
	public static float clampToArc(float facing, float arc, float angle) {
		if (arc >= 360f) return angle;
		float diff = getAngleDiff(facing, angle);
		float half = arc / 2f;
		// Facing 0, arc 90, angle 60 gives 45. An angle already inside the arc is returned as
		// given, without wrapping.
		if (diff > half) return normalizeAngle(facing + half);
		if (diff < -half) return normalizeAngle(facing - half);
		return angle;
	}

	public static float randomSign() {
		return Math.random() < 0.5 ? -1f : 1f;
	}

	/**
	 * Larger hulls first, then higher fleet point cost.
	 */
	public static void sortMembers(List<? extends FleetMemberAPI> members) {
		// Collections.sort is stable, so members that compare equal keep their order.
		Collections.sort(members, new Comparator<FleetMemberAPI>() {
			public int compare(FleetMemberAPI m1, FleetMemberAPI m2) {
				// m2 minus m1 gives descending hull size order; differences of ordinals cannot
				// overflow.
				int diff = m2.getHullSpec().getHullSize().ordinal() - m1.getHullSpec().getHullSize().ordinal();
				if (diff != 0) return diff;
				return m2.getFleetPointCost() - m1.getFleetPointCost();
			}
		});
	}
}
