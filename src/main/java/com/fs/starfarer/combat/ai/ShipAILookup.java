package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;

/**
 * Finds the parts of a ship's AI that others talk to.
 */
public class ShipAILookup {
	/**
	 * The ship's AI if it takes battle-group orders, else null.
	 */
	public static Orderable getOrderable(Ship ship) {
		// A null ship gives null too, so callers need only one null check.
		if (ship == null) return null;
		Object ai = ship.getShipAI();
		if (ai instanceof Orderable) return (Orderable) ai;
		return null;
	}
}
