package com.fs.starfarer.prototype;

import org.lwjgl.util.vector.Vector2f;

/**
 * Where a ray meets a circle.
 */
public class RayIntersect {

	/**
	 * The first point where the segment from start to end enters the circle, start itself if it
	 * begins inside, or null if it misses.
	 */
	public static Vector2f intersect(Vector2f start, Vector2f end, Vector2f center, float radius) {
		float dx = end.x - start.x;
		float dy = end.y - start.y;
		float fx = start.x - center.x;
		float fy = start.y - center.y;
		// c <= 0 means start lies inside the circle or on its edge.
		float c = fx * fx + fy * fy - radius * radius;
		if (c <= 0) return new Vector2f(start);
		float a = dx * dx + dy * dy;
		// A zero-length segment that starts outside cannot enter.
		if (a == 0) return null;
		float b = 2 * (fx * dx + fy * dy);
		float disc = b * b - 4 * a * c;
		if (disc < 0) return null;
		// The smaller root is the entry point. Example: start (0,0), end (10,0), centre (5,0),
		// radius 2 gives t = 0.3, which is (3, 0).
		float t = (-b - (float) Math.sqrt(disc)) / (2 * a);
		// t > 1 means the circle is entered past end; t < 0 means it lies behind start.
		if (t < 0 || t > 1) return null;
		return new Vector2f(start.x + dx * t, start.y + dy * t);
	}
}
