/*
 * In its single batch, reapplies conditions on each market the economy lists, in list order.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.Economy;

public class ReapplyConditionsTask extends OneBatchTask {

	private Economy economy;

	public ReapplyConditionsTask(Economy economy) {
		this.economy = economy;
	}

	@Override
	protected void doWork() {
		for (MarketAPI market : economy.getMarkets()) {
			market.reapplyConditions();
		}
	}
}
