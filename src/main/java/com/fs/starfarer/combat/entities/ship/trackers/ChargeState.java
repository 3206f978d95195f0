package com.fs.starfarer.combat.entities.ship.trackers;

/**
 * States of the charge tracker (trackers.String).
 */
public enum ChargeState {
	/**
	 * Reordering these changes their ordinal() and compareTo results.
	 */
	IDLE,
	CHARGING_UP,
	ACTIVE,
	CHARGING_DOWN,
}
