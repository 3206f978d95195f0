/*
 * Keeps one MarketDemand per demand class for a market, creating each one the first time it is
 * asked for.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.econ.MarketDemandAPI;
import com.fs.starfarer.api.campaign.econ.MarketDemandDataAPI;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketDemandData implements DoNotObfuscate, MarketDemandDataAPI {

	private Map<String, MarketDemand> demands = new HashMap<String, MarketDemand>();
	private Market market;
	
	
	public MarketDemandData(Market market) {
		this.market = market;
	}
	/**
	 * Puts back an empty map if the loaded data had none.
	 */
	protected Object readResolve() {
		if (demands == null) {
			demands = new HashMap<String, MarketDemand>();
		}
		return this;
	}
	/**
	 * Never returns null, and later calls for the same class return the same object.
	 */
	public MarketDemand getDemand(String demandClass) {
		MarketDemand demand = demands.get(demandClass);
		if (demand != null) return demand;
		
		demand = new MarketDemand(market, demandClass);
		demands.put(demandClass, demand);
		return demand;
	}
	public Map<String, MarketDemand> getDemands() {
		return demands;
	}
	/**
	 * Returns a new list, so changing it does not change the map; the order follows the HashMap
	 * and is not fixed.
	 */
	public List<MarketDemandAPI> getDemandList() {
		return new ArrayList<MarketDemandAPI>(demands.values());
	}
}
