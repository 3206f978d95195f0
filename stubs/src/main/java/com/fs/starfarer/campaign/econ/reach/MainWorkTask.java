/* Plain stand-in for the engine's economy step: only what an economy step is asked to do. */
package com.fs.starfarer.campaign.econ.reach;

public class MainWorkTask {

	public static class EconWorkParams {
		public boolean withIncomeAndUpkeep;
		public boolean withStockpileUpdate;
		public boolean withImmigration;
	}
}
