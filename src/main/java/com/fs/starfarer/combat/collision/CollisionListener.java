package com.fs.starfarer.combat.collision;

import org.lwjgl.util.vector.Vector2f;

/**
 * Told of each contact the collision checker finds, and advanced once a frame.
 */
public interface CollisionListener {
	/**
	 * Each flag tells whether that side's contact met its shield; amount is the frame time.
	 */
	void handleCollision(Object a, Object b, Vector2f point, boolean aHitShield, boolean bHitShield, float amount);
	void advance(float amount);
}
