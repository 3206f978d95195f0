package com.fs.starfarer.prototype.entities;

import org.lwjgl.util.vector.Vector2f;

/**
 * A body in the prototype combat scene: where it is, how it moves, its hull and shield radii.
 */
public abstract class SpaceObject implements PhysicalEntity {
	private Vector2f location = new Vector2f();
	private Vector2f velocity = new Vector2f();
	private float radius;
	private float shieldRadius;

	/**
	 * Returns the stored vector, not a copy; callers move the object by changing it.
	 */
	public Vector2f getLocation() {
		return location;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	/** The hull's radius, which collisions and hull hits use. */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getCollisionRadius() {
		return radius;
	}

	/**
	 * Zero until set, like the hull radius.
	 */
	public float getShieldRadius() {
		return shieldRadius;
	}

	public void setShieldRadius(float shieldRadius) {
		this.shieldRadius = shieldRadius;
	}
}
