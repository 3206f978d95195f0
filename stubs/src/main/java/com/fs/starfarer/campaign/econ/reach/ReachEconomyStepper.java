/* Plain stand-in for the engine's economy stepper: it runs one economy step every economy interval of game days. */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.starfarer.campaign.econ.Economy;

public class ReachEconomyStepper {

	private ReachEconomy econ;
	private float elapsed = 0f;

	public ReachEconomyStepper(ReachEconomy econ) {
		this.econ = econ;
	}

	public void nextFrame(float days) {
		elapsed += days;
		while (elapsed >= Economy.ECONOMY_INTERVAL_IN_GAME_DAYS) {
			elapsed -= Economy.ECONOMY_INTERVAL_IN_GAME_DAYS;
			MainWorkTask.EconWorkParams params = new MainWorkTask.EconWorkParams();
			params.withStockpileUpdate = true;
			params.withImmigration = true;
			econ.nextStep(params);
		}
	}
}
