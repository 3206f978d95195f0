/*
 * Drives a ship's shield from its system. useSystem sends a shield-toggle command when the shield
 * is off and records that a toggle is pending. While the system is active, advanceImpl forces the
 * inherited charge tracker into cooldown if the shield has gone off with no pending toggle. The
 * pending flag is then cleared on each active frame.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.SystemSpec;

public class ShieldSystem extends ShipSystem {
	
	private Shield shield;
	private boolean shieldToggleRequested = false;
	
	public ShieldSystem(Ship ship, SystemSpec spec) {
		super(ship, spec);
	}

	@Override
	public void advanceImpl(float amount) {
		shield = ship.getShield();
		if (shield == null) return;;

		if (isActive()) {
			if (shield.isOff()) {
				// the system is active but the shield is off without a pending toggle request:
				// reset the state to cooldown
				if (!shieldToggleRequested) {
					chargeTracker.forceCooldown();
				}
			}
			shieldToggleRequested = false;
		}
	}

	@Override
	protected float getSoundFilterLevelMult() {
		if (shield == null) return 1f;
		// Scales sound by how much of a full circle the shield covers; e.g. unfold 0.5 and arc 180
		// give 0.5 * 180 / 360 = 0.25.
		return shield.getUnfoldFraction() * shield.getArc() / 360f;
	}

	
	@Override
	public void useSystem() {
		shield = ship.getShield();
		if (shield == null) return;
		if (shield.isOff()) {
			shieldToggleRequested = true;
			ship.giveCommand(new Ship.Command(Ship.CommandType.TOGGLE_SHIELD, ship.getMouseTarget(), true));
		}
	}

	@Override
	public void systemDeactivated() {
		super.systemDeactivated();
		shield = ship.getShield();
		if (shield == null) return;
	}
}
