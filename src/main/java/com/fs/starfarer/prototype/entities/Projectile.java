package com.fs.starfarer.prototype.entities;

import org.lwjgl.util.vector.Vector2f;

/**
 * A ray that deals damage per second to the first body it meets in the prototype combat scene.
 */
public interface Projectile {
	Object getSource();
	Vector2f getRayStart();
	Vector2f getRayEnd();
	void setHitPoint(Vector2f point);
	/**
	 * A rate per second, to be scaled by the frame's time.
	 */
	float getDamage();
}
