/*
 * A one-batch task that runs the contract economy's greed update for the one demand class given at
 * construction.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.campaign.econ.contract.ContractEconomy;

public class UpdateGreedTask extends OneBatchTask {

	private ContractEconomy econ;
	private String demandClass;

	public UpdateGreedTask(ContractEconomy econ, String demandClass) {
		this.econ = econ;
		this.demandClass = demandClass;
	}

	@Override
	protected void doWork() {
		econ.updateGreed(demandClass);
	}
}
