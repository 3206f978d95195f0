/*
 * A one-batch task that hands its single demand class to the contract economy's prepStockpiles
 * when it runs.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.campaign.econ.contract.ContractEconomy;

public class PrepStockpilesTask extends OneBatchTask {

	private ContractEconomy econ;
	private String demandClass;

	public PrepStockpilesTask(ContractEconomy econ, String demandClass) {
		this.econ = econ;
		this.demandClass = demandClass;
	}

	@Override
	protected void doWork() {
		econ.prepStockpiles(demandClass);
	}
}
