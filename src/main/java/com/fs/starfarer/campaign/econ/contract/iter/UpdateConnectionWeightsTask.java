/*
 * In one batch, sets each market pair's connection to all-smuggling or not from whether the first
 * market is hostile to the second.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import java.util.List;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;

/**
 * Trade between two markets whose factions are hostile goes only by smuggling.
 */
public class UpdateConnectionWeightsTask extends OneBatchTask {

	private Economy economy;

	public UpdateConnectionWeightsTask(Economy economy) {
		this.economy = economy;
	}

	@Override
	protected void doWork() {
		List<MarketAPI> markets = economy.getMarkets();
		for (int i = 0; i < markets.size(); i++) {
			// j starts past i, so no market is paired with itself and each pair is set once: n
			// markets give n(n-1)/2 pairs, for example 6 for 4 markets.
			for (int j = i + 1; j < markets.size(); j++) {
				MarketAPI a = markets.get(i), b = markets.get(j);
				economy.getEconomy().getConnection(a, b).setAllTradeIsSmuggling(((Market) a).isHostile(b));
			}
		}
	}
}
