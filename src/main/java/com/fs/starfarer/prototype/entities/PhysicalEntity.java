package com.fs.starfarer.prototype.entities;

import org.lwjgl.util.vector.Vector2f;

/**
 * A body of the prototype combat scene: it moves, collides and can be hit through its shield.
 */
public interface PhysicalEntity {
	Vector2f getLocation();
	Vector2f getVelocity();
	/**
	 * Hull hits and collisions use this radius; the shield has its own.
	 */
	float getCollisionRadius();
	float getShieldRadius();
	ShieldArc getShield();
}
