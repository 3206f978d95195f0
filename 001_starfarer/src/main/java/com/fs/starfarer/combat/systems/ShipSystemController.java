/*
 * Runs a system through IDLE, IN, ACTIVE, OUT and COOLDOWN, one call to advance per frame, with
 * stateTimer holding time spent in the current state. The listener both receives transition events
 * and answers flux, ammo and can-activate/deactivate queries. In toggleable mode a fresh activate
 * input switches the system on or off, and the pending flag keeps a held input from firing every
 * frame. The getters turn state and timer into 0..1 fractions for display.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;

/**
 * Used internally to advance the actual behaviour of ships' systems:
 * cooldowns, charging, timers, flux level checks, activation and deactivation,
 * etc.
 * 
 */
public class ShipSystemController {
	
	/**
	 * raiseFlux returns false when the flux cannot be raised. restoreFlux refunds activation flux
	 * already raised when the ammo deduction then fails.
	 */
	public interface ShipSystemListener {
		void systemChargingUp();
		void systemActivated();
		void systemChargingDown();
		void systemDeactivated();
		void systemCooldownFinished();
		void failedToActivateDueToAmmo();
		void failedToActivateDueToFlux();
		boolean raiseFlux(float amount, boolean checkOnly);
		void restoreFlux(float amount, boolean enteredState);
		boolean canBeDeactivated();
		boolean canBeActivated();
		boolean usesAmmoForActivation();
	}
	
	/**
	 * On an IN/OUT reversal this is remapped so the charge level carries over rather than
	 * restarting.
	 */
	private float stateTimer = 0f;
	private SystemState state = SystemState.IDLE;
	
	private final ShipSystemListener listener;
	private AmmoTracker ammoTracker;
	
	private float fluxUsage;
	private float activationFlux;
	private final float chargeUpTime;
	private final float activeTime;
	private final float chargeDownTime;
	private float cooldownTime;
	
	private final boolean toggleable;
	private final boolean playerControlled;
	
	/**
	 * Toggle input is acted on only when activate is true and this is false, so holding the input
	 * triggers once until it is released or cleared.
	 */
	private boolean activationPending = false;
	private boolean unusedFlag = false;
	
	public ShipSystemController(float chargeUp, float active, float chargeDown, float cooldown, float fluxPerSecond, float fluxOff, int maxAmmo, float ammoPerSecond,
								boolean chargeIn, boolean playerShip, ShipSystemListener listener) {
		this.chargeUpTime = chargeUp;
		this.activeTime = active;
		this.chargeDownTime = chargeDown;
		this.cooldownTime = cooldown;
		this.fluxUsage = fluxPerSecond;
		this.activationFlux = fluxOff;
		this.toggleable = chargeIn;
		this.playerControlled = playerShip;
		this.listener = listener;
		
		ammoTracker = new AmmoTracker(maxAmmo, ammoPerSecond, 1f);
	}
	
	/**
	 * Lets an input that is still held be processed again on the next advance.
	 */
	public void clearActivationPending() {
		activationPending = false;
	}

	public void advance(boolean activate, float amount) {
		// amount is consumed by the state timers below; flux drain uses the full frame
		float totalAmount = amount;
		ammoTracker.advance(amount);
		
		// Sampled once per frame; while false, no exit from IN, ACTIVE or OUT is taken and the
		// ACTIVE and OUT timers stop.
		boolean canBeDeactivated = listener.canBeDeactivated();
		if (toggleable) {
			if (activate && !activationPending) {
				if (state == SystemState.IDLE) {
					if (listener.canBeActivated()) {
						// Ammo is checked before flux so an empty system spends no flux; if
						// deduction fails after flux was raised, the flux is refunded.
						if (listener.usesAmmoForActivation() && ammoTracker.usesAmmo() && ammoTracker.getAmmo() <= 0) {
							listener.failedToActivateDueToAmmo();
							activate = false;
						} else if (listener.raiseFlux(activationFlux, playerControlled)) {
							if (listener.usesAmmoForActivation() && !ammoTracker.deductOneAmmo()) {
								listener.restoreFlux(activationFlux, playerControlled);
								listener.failedToActivateDueToAmmo();
								activate = false;
							} else {
								state = SystemState.IN;
								stateTimer = 0f;
								listener.systemChargingUp();
							}
						} else {
							listener.failedToActivateDueToFlux();
							activate = false;
						}
					} else {
						listener.failedToActivateDueToFlux();
						activate = false;
					}
				} else if (state == SystemState.IN) {
					// With no charge-up time, turning off skips OUT and goes straight to COOLDOWN.
					if (chargeUpTime <= 0) {
						if (canBeDeactivated) {
							state = SystemState.COOLDOWN;
							stateTimer = 0;
							listener.systemDeactivated();
						} else {
							activate = false;
						}
					} else {
						if (canBeDeactivated) {
							state = SystemState.OUT;
							if (chargeUpTime > 0) {
								// Keeps the charge level: chargeUp 2, chargeDown 1, timer 0.5 (25%
								// charged) gives 0.75 into OUT, so 25% remains.
								stateTimer = (1f - (stateTimer / chargeUpTime)) * chargeDownTime;
							} else {
								stateTimer = 0;
							}
							listener.systemChargingDown();
						} else {
							activate = false;
						}
					}
				} else if (state == SystemState.ACTIVE) {
					if (canBeDeactivated) {
						state = SystemState.OUT;
						stateTimer = 0;
						listener.systemChargingDown();
					} else {
						activate = false;
					}
				} else if (state == SystemState.OUT) {
					// Re-activation during charge-down is allowed only when there is no cooldown.
					if (cooldownTime <= 0) {
						if (listener.canBeActivated()) {
							if (listener.usesAmmoForActivation() && ammoTracker.usesAmmo() && ammoTracker.getAmmo() <= 0) {
								listener.failedToActivateDueToAmmo();
								activate = false;
							} else if (listener.raiseFlux(activationFlux, playerControlled)) {
								if (listener.usesAmmoForActivation() && !ammoTracker.deductOneAmmo()) {
									listener.restoreFlux(activationFlux, playerControlled);
									listener.failedToActivateDueToAmmo();
									activate = false;
								} else {
									state = SystemState.IN;
									if (chargeDownTime > 0) {
										// Inverse of the IN-to-OUT remap, so charge resumes from
										// the current level.
										stateTimer = (1f - (stateTimer / chargeDownTime)) * chargeUpTime;
									} else {
										stateTimer = 0;
									}
									listener.systemChargingUp();
								}
							} else {
								listener.failedToActivateDueToFlux();
								activate = false;
							}
						} else {
							listener.failedToActivateDueToFlux();
							activate = false;
						}
					} else {
						activate = false;
					}
				} else if (state == SystemState.COOLDOWN) {
					activate = false;
				}
			}
			activationPending = activate;
			// Toggle transitions are done above, so activate is cleared to keep the
			// press-to-activate block below from running as well.
			activate = false;
		}
		
		// An idle system with no request returns here, before any flux drain.
		if (state == SystemState.IDLE && !activate) return;

		if (state == SystemState.IDLE && activate) {
			if (listener.canBeActivated()) {
				if (listener.usesAmmoForActivation() && ammoTracker.usesAmmo() && ammoTracker.getAmmo() <= 0) {
					listener.failedToActivateDueToAmmo();
				} else if (listener.raiseFlux(activationFlux, playerControlled)) {
					if (listener.usesAmmoForActivation() && !ammoTracker.deductOneAmmo()) {
						listener.restoreFlux(activationFlux, playerControlled);
						listener.failedToActivateDueToAmmo();
					} else {
						state = SystemState.IN;
						stateTimer = 0f;
						listener.systemChargingUp();
					}
				} else {
					listener.failedToActivateDueToFlux();
				}
			} else {
				listener.failedToActivateDueToFlux();
			}
		}
		
		if (state == SystemState.IN) {
			// IN takes the whole frame and zeroes amount, so a system that reaches ACTIVE this
			// frame only starts its active timer next frame.
			stateTimer += amount;
			amount = 0f;
			if (stateTimer >= chargeUpTime) {
				stateTimer = 0f;
				state = SystemState.ACTIVE;
				listener.systemActivated();
			}
		}
		
		// Uses totalAmount because amount may already be zeroed. Running out of flux in IN or
		// ACTIVE forces OUT if deactivation is allowed.
		float fluxUsedThisFrame = fluxUsage * totalAmount;
		if ((state == SystemState.IN || state == SystemState.ACTIVE) 
				&& !listener.raiseFlux(fluxUsedThisFrame, playerControlled)) {
			if (canBeDeactivated) {
				if (state == SystemState.ACTIVE) {
					stateTimer = 0f;
				} else if (state == SystemState.IN) {
					if (chargeUpTime > 0) {
						stateTimer = (1f - (stateTimer / chargeUpTime)) * chargeDownTime;
					} else {
						stateTimer = 0;
					}
				}
				if (stateTimer < 0) stateTimer = 0;
				state = SystemState.OUT;
				listener.systemChargingDown();
			}
		}
		
		
		
		if (state == SystemState.ACTIVE) {
			// A toggleable system with no active time stays ACTIVE until it is toggled off or its
			// flux runs out.
			if (toggleable && activeTime <= 0) {
				// do nothing...
			} else {
				if (canBeDeactivated) stateTimer += amount;
				amount = 0f;
				if (stateTimer >= activeTime && canBeDeactivated) {
					// Carries the overflow into OUT: activeTime 3 and timer 3.2 leave 0.2.
					stateTimer -= activeTime;
					state = SystemState.OUT;
					listener.systemChargingDown();
				}
			}
		}
		
		if (state == SystemState.OUT) {
			if (canBeDeactivated) stateTimer += amount;
			amount = 0f;
			if (stateTimer >= chargeDownTime && canBeDeactivated) {
				stateTimer -= chargeDownTime;
				state = SystemState.COOLDOWN;
				listener.systemDeactivated();
			}
		}
		
		if (state == SystemState.COOLDOWN) {
			stateTimer += amount;
			amount = 0f;
			if (stateTimer >= cooldownTime) {
				// Unlike the other states, leftover time is dropped when cooldown ends.
				stateTimer = 0f;
				state = SystemState.IDLE;
				listener.systemCooldownFinished();
			}
		}
	}
	
	/**
	 * 0 in IN, COOLDOWN and IDLE; it rises during ACTIVE and stays 1 through OUT.
	 */
	public float getActiveFraction() {
		switch (state) {
		case ACTIVE:
			if (activeTime <= 0) return 1f;
			return Math.min(1f, stateTimer / activeTime);
		case OUT: return 1f;
		}
		return 0f;
	}
	
	/**
	 * Jumps from any state to a full cooldown and fires systemDeactivated, with no charge-down.
	 */
	public void forceCooldown() {
		stateTimer = 0f;
		state = SystemState.COOLDOWN;
		listener.systemDeactivated();
	}
	
	/**
	 * Rises from 0 to 1 in IN, stays 1 in ACTIVE and falls back to 0 in OUT.
	 */
	public float getChargeFraction() {
		switch (state) {
		case IN:
			if (chargeUpTime <= 0) return 1f;
			return stateTimer / chargeUpTime;
		case ACTIVE:
			return 1f;
		case OUT:
			if (chargeDownTime <= 0) return 1f;
			return 1f - (stateTimer / chargeDownTime);
		}
		return 0f;
	}
	
	/**
	 * In toggle mode, OUT and COOLDOWN share one countdown: cooldown 4, chargeDown 1 and OUT timer
	 * 0.5 give 4.5 / 5 = 0.9.
	 */
	public float getCycleProgress() {
		// for toggle-able systems
		if (toggleable && activeTime <= 0) {
			switch (state) {
			case ACTIVE:
				return 1f;
			case OUT:
				if (cooldownTime + chargeDownTime <= 0) return 0f;
				return (cooldownTime + chargeDownTime - stateTimer) / (cooldownTime + chargeDownTime);
			case COOLDOWN:
				if (cooldownTime + chargeDownTime <= 0) return 0f;
				return getCooldownLeft() / (cooldownTime + chargeDownTime);
			case IN:
				if (chargeUpTime <= 0) return 1f;
				return stateTimer / chargeUpTime;
			}
			return 0f;
		}
		
		
		switch (state) {
		case IDLE:
			// When out of ammo and reloading, idle progress shows the reload.
			if (ammoTracker.getAmmo() <= 0 && ammoTracker.getAmmoPerSecond() > 0) return ammoTracker.getReloadProgress();
			return 0f;
		case ACTIVE:
			if (chargeUpTime + activeTime <= 0) return 0f;
			// ACTIVE continues from IN on one scale: chargeUp 1, activeTime 3, timer 1 give 2 / 4
			// = 0.5.
			return (chargeUpTime + stateTimer) / (chargeUpTime + activeTime);
		case OUT:
			if (cooldownTime + chargeDownTime <= 0) return 0f;
			return (cooldownTime + chargeDownTime - stateTimer) / (cooldownTime + chargeDownTime);
		case COOLDOWN:
			if (cooldownTime + chargeDownTime <= 0) return 0f;
			return getCooldownLeft() / (cooldownTime + chargeDownTime);
		case IN:
			if (chargeUpTime + activeTime <= 0) return 0f;
			return stateTimer / (chargeUpTime + activeTime);
		}
		return 0f;
	}
	
	/**
	 * Reports the full cooldown before COOLDOWN starts, and 0 when IDLE.
	 */
	public float getCooldownLeft() {
		switch (state) {
		case IN: return cooldownTime;
		case ACTIVE: return cooldownTime;
		case OUT: return cooldownTime;
		case COOLDOWN: return Math.max(0, cooldownTime - stateTimer);
		}
		return 0f;
	}
	
	/**
	 * Sets the remaining time without firing listener events; cooldown 10 and 4 left give a timer
	 * of 6.
	 */
	public void enterCooldown(float cooldownLeft) {
		state = SystemState.COOLDOWN;
		stateTimer = cooldownTime - cooldownLeft;
	}
	
	/**
	 * Sets the timer only; state is left unchanged.
	 */
	public void setChargeUpProgress(float frac) {
		stateTimer = chargeUpTime * frac;
	}
	
	public void setChargeDownProgress(float frac) {
		stateTimer = chargeDownTime * frac;
	}
	
	public SystemState getState() {
		return state;
	}

	public AmmoTracker getAmmoTracker() {
		return ammoTracker;
	}

	public float getFluxUsage() {
		return fluxUsage;
	}

	public void setFluxUsage(float fluxUsage) {
		this.fluxUsage = fluxUsage;
	}

	public float getActivationFlux() {
		return activationFlux;
	}

	public void setActivationFlux(float activationFlux) {
		this.activationFlux = activationFlux;
	}

	/**
	 * Sets state without resetting the timer or notifying the listener.
	 */
	public void setState(SystemState state) {
		this.state = state;
	}

	public float getCooldownTime() {
		return cooldownTime;
	}

	public void setCooldownTime(float cooldownTime) {
		this.cooldownTime = cooldownTime;
	}
}
