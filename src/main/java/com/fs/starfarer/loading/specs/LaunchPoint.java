package com.fs.starfarer.loading.specs;

import org.lwjgl.util.vector.Vector2f;

/**
 * A point of a launch bay slot where fighters leave the ship, relative to the slot.
 */
public class LaunchPoint {
	private String id;
	private Vector2f location;

	public LaunchPoint(String id, Vector2f location) {
		this.id = id;
		// The vector is kept as passed. HullSpec makes a new vector for each point.
		this.location = location;
	}

	public String getId() {
		return id;
	}

	public Vector2f getLocation() {
		return location;
	}
}
