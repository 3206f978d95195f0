/*
 * In one batch, passes each market of the economy, with the stored demand class, to the contract
 * economy's outpost-related demand step; every market must be a Market, since each is cast.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.contract.ContractEconomy;

public class UpdateOutpostRelatedDemandTask extends OneBatchTask {

	private ContractEconomy econ;
	private String demandClass;

	public UpdateOutpostRelatedDemandTask(ContractEconomy econ, String demandClass) {
		this.econ = econ;
		this.demandClass = demandClass;
	}

	@Override
	protected void doWork() {
		for (MarketAPI market : econ.getEconomy().getMarkets()) {
			econ.addOutpostRelatedDemand((Market) market, demandClass);
		}
	}
}
