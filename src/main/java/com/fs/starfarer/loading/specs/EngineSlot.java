package com.fs.starfarer.loading.specs;

import org.lwjgl.util.vector.Vector2f;

/**
 * An engine mount on a hull: where its flame sits, and how its flame and contrail blend.
 */
public class EngineSlot {

	public static enum BlendMode {
		GLOW,
		NORMAL,
	}

	private Vector2f location;

	/**
	 * Keeps the given vector rather than a copy, so changing that vector moves the slot.
	 */
	public EngineSlot(Vector2f location) {
		this.location = location;
	}

	public Vector2f getLocation() {
		return location;
	}
}
