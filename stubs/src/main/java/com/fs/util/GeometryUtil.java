/* Stand-in for the maker's utility library: plane geometry helpers. */
package com.fs.util;

import java.awt.geom.Line2D;

import org.lwjgl.util.vector.Vector2f;

public class GeometryUtil {

	/** Where segment a1-a2 crosses segment b1-b2, or null if they don't cross (or are parallel). */
	public static Vector2f segmentIntersection(Vector2f a1, Vector2f a2, Vector2f b1, Vector2f b2) {
		float rx = a2.x - a1.x, ry = a2.y - a1.y;
		float sx = b2.x - b1.x, sy = b2.y - b1.y;
		float denom = rx * sy - ry * sx;
		if (denom == 0) return null;
		float qx = b1.x - a1.x, qy = b1.y - a1.y;
		float t = (qx * sy - qy * sx) / denom;
		float u = (qx * ry - qy * rx) / denom;
		if (t < 0 || t > 1 || u < 0 || u > 1) return null;
		return new Vector2f(a1.x + t * rx, a1.y + t * ry);
	}

	/** Whether the segments lie on one line and overlap, so that they meet along a stretch. */
	public static boolean segmentsCross(Vector2f a1, Vector2f a2, Vector2f b1, Vector2f b2) {
		float rx = a2.x - a1.x, ry = a2.y - a1.y;
		if (rx * (b1.y - a1.y) - ry * (b1.x - a1.x) != 0) return false;
		if (rx * (b2.y - a1.y) - ry * (b2.x - a1.x) != 0) return false;
		float len = rx * rx + ry * ry;
		if (len == 0) return false;
		// positions of b's ends along a, 0 at a1 and 1 at a2
		float t1 = ((b1.x - a1.x) * rx + (b1.y - a1.y) * ry) / len;
		float t2 = ((b2.x - a1.x) * rx + (b2.y - a1.y) * ry) / len;
		return Math.max(t1, t2) > 0 && Math.min(t1, t2) < 1;
	}

	/** The distance from p to the segment a-b. */
	public static float distanceToLine(Vector2f a, Vector2f b, Vector2f p) {
		return (float) Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y);
	}

	/** Whether the point lies inside the polygon (even-odd rule). */
	public static boolean isInside(Vector2f p, java.util.List<Vector2f> polygon) {
		boolean inside = false;
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
			Vector2f a = polygon.get(i), b = polygon.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
