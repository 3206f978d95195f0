/* Plain stand-in for the engine's combat asteroid: a drifting rock, loose or from an asteroid ring. */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.starfarer.combat.entities.BaseEntity;

public class Asteroid extends BaseEntity {
	private boolean fromRing;

	public Asteroid(boolean fromRing) {
		this.fromRing = fromRing;
	}

	public boolean isFromRing() {
		return fromRing;
	}
}
