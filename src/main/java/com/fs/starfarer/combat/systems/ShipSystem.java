package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.SystemSpec;

/**
 * A ship system: its ShipSystemController (chargeTracker) runs the charge-up, active, charge-down
 * and cooldown cycle from the spec, and calls this back; flux goes to the ship. Subclasses say
 * what the system does each frame and when used.
 */
public abstract class ShipSystem implements ShipSystemController.ShipSystemListener {
	protected Ship ship;
	protected SystemSpec spec;
	protected ShipSystemController chargeTracker;
	private boolean activate = false;

	public ShipSystem(Ship ship, SystemSpec spec) {
		this.ship = ship;
		this.spec = spec;
		// The controller copies the spec's timings, flux, ammo and toggle values once, so later
		// changes to the spec never reach a built system.
		chargeTracker = new ShipSystemController(spec.getChargeUp(), spec.getActive(), spec.getChargeDown(), spec.getCooldown(),
				spec.getFluxPerSecond(), spec.getActivationFlux(), spec.getMaxAmmo(), spec.getAmmoPerSecond(),
				spec.isToggle(), false, this);
	}

	public SystemSpec getSpec() {
		return spec;
	}

	/**
	 * Charging up or active.
	 */
	public boolean isActive() {
		return chargeTracker.getState() == SystemState.IN || chargeTracker.getState() == SystemState.ACTIVE;
	}

	/**
	 * Asks for the system to be switched on (or, for a toggle, off) in the next advance.
	 */
	public void activate() {
		// Only a flag is set here; the request takes effect in the next advance.
		activate = true;
	}

	/**
	 * What the system does when it is switched on; called as it starts charging up.
	 */
	public void useSystem() {
	}

	public void advance(float amount) {
		// The controller gets the request before it is cleared, so calling activate() several
		// times between two advances still counts as one request.
		chargeTracker.advance(activate, amount);
		// Cleared every frame, so a request not taken up in this advance is dropped, not kept for
		// later.
		activate = false;
		// Runs after the controller, so subclasses see the state as already updated for this
		// frame.
		advanceImpl(amount);
	}

	public abstract void advanceImpl(float amount);

	/**
	 * How much of the system's sound passes the filter, 1 for all of it.
	 */
	protected float getSoundFilterLevelMult() {
		return 1f;
	}

	public void systemChargingUp() {
		useSystem();
	}

	public void systemActivated() {
	}

	public void systemChargingDown() {
	}

	public void systemDeactivated() {
	}

	public void systemCooldownFinished() {
	}

	public void failedToActivateDueToAmmo() {
	}

	public void failedToActivateDueToFlux() {
	}

	/**
	 * Raises the ship's flux, refused when it would overflow.
	 */
	public boolean raiseFlux(float amount, boolean checkOnly) {
		return ship.getFluxTracker().increaseFlux(amount, false, false, true);
	}

	public void restoreFlux(float amount, boolean enteredState) {
		// Restoring is done as a negative increase through the same flux tracker.
		ship.getFluxTracker().increaseFlux(-amount, false, true, false);
	}

	public boolean canBeDeactivated() {
		return true;
	}

	public boolean canBeActivated() {
		return true;
	}

	public boolean usesAmmoForActivation() {
		// Any positive maximum means activation spends ammo; zero or less means ammo plays no
		// part.
		return spec.getMaxAmmo() > 0;
	}
}
