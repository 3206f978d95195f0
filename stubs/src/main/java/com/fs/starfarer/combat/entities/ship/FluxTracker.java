/* Plain stand-in for the engine's flux tracker: flux that builds up from weapons, shields and
 * systems, up to the ship's capacity, and dissipates each second; hard flux does not dissipate
 * while the shield is up. */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.Ship;

public class FluxTracker {
	private Ship ship;
	private float currFlux = 0f;
	private float hardFlux = 0f;

	public FluxTracker(Ship ship) {
		this.ship = ship;
	}

	public float getMaxFlux() {
		return ship.getStats().getFluxCapacity().getModifiedValue();
	}

	public float getDissipationRate() {
		return ship.getStats().getFluxDissipation().getModifiedValue();
	}

	public float getFluxLevel() {
		float max = getMaxFlux();
		if (max <= 0) return 0f;
		return currFlux / max;
	}

	/**
	 * Adds flux. With onlyIfFits, flux that would go over capacity is refused (false); otherwise
	 * it is capped at capacity.
	 */
	public boolean increaseFlux(float amount, boolean hard, boolean ignoreOverflow, boolean onlyIfFits) {
		float max = getMaxFlux();
		if (onlyIfFits && currFlux + amount > max) return false;
		// ignoreOverflow is ignored and flux just caps here; in the game, shield hits past
		// capacity overload the ship.
		currFlux = Math.min(max, currFlux + amount);
		if (hard) hardFlux = Math.min(currFlux, hardFlux + amount);
		return true;
	}

	/** After the stats change: flux above the new capacity is lost. */
	public void updateFluxValuesFromStats() {
		float max = getMaxFlux();
		if (currFlux > max) currFlux = max;
		if (hardFlux > currFlux) hardFlux = currFlux;
	}

	public void advance(float amount) {
		float dissipated = getDissipationRate() * amount;
		boolean shieldUp = ship.getShield() != null && ship.getShield().isOn();
		float soft = currFlux - hardFlux;
		float fromSoft = Math.min(soft, dissipated);
		currFlux -= fromSoft;
		if (!shieldUp) {
			float fromHard = Math.min(hardFlux, dissipated - fromSoft);
			hardFlux -= fromHard;
			currFlux -= fromHard;
		}
		if (currFlux < 0) currFlux = 0;
	}
}
