/*
 * For every market, calls updateCalc on each commodity of the class, which refits its price curve
 * to the base price per utility and the class's demand.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.CommodityOnMarket;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;

/**
 * Reprices the commodities of one demand class on every market.
 */
public class UpdatePricesTask extends OneBatchTask {

	private Economy economy;
	private String demandClass;

	public UpdatePricesTask(Economy economy, String demandClass) {
		this.economy = economy;
		this.demandClass = demandClass;
	}

	@Override
	protected void doWork() {
		for (MarketAPI market : economy.getMarkets()) {
			for (CommodityOnMarket com : ((Market) market).getCommoditiesWithClass(demandClass)) {
				// Needed after demand changes, because the curve stores a copy of the demand value
				// rather than reading it live.
				com.updateCalc();
			}
		}
	}
}
