package com.fs.starfarer.campaign;

import com.fs.starfarer.api.characters.RelationshipAPI;

/**
 * A person's standing with a target, from -1 (hostile) to 1; it starts at 0.
 */
public class Relationship implements RelationshipAPI {
	private RelationshipTarget target;
	/**
	 * Starts at 0, the midpoint of the -1 to 1 range.
	 */
	private float rel = 0f;

	public Relationship(RelationshipTarget target) {
		this.target = target;
	}

	public float getRel() {
		return rel;
	}
}
