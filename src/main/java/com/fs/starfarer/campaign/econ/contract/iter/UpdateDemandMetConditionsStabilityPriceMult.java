package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.contract.ContractEconomy;

/**
 * Reapplies every market's conditions (which follow how well demand is met) and updates its
 * price multiplier.
 */
public class UpdateDemandMetConditionsStabilityPriceMult extends OneBatchTask {

	private ContractEconomy econ;

	public UpdateDemandMetConditionsStabilityPriceMult(ContractEconomy econ) {
		this.econ = econ;
	}

	@Override
	protected void doWork() {
		for (MarketAPI market : econ.getEconomy().getMarkets()) {
			// For each market, conditions are reapplied before its price multiplier is updated.
			market.reapplyConditions();
			econ.getEconomy().updatePriceMult(market);
		}
	}
}
