/* Stand-in for the maker's modding API implementation: an industry whose effects come from its data (income, upkeep, units supplied and demand added); it is built at once. */
package com.fs.starfarer.api.impl.campaign.econ.impl;

import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI.MarketInteractionMode;
import com.fs.starfarer.api.combat.MutableStat;

public class BaseIndustry implements Industry {

	private String id;
	private String name;
	private MarketAPI market;
	private MutableStat income;
	private MutableStat upkeep;
	private Map<String, Float> supply;
	private Map<String, Float> demand;
	private List<String> params;

	public BaseIndustry(String id, String name, MarketAPI market, float income, float upkeep,
			Map<String, Float> supply, Map<String, Float> demand) {
		this.id = id;
		this.name = name;
		this.market = market;
		this.income = new MutableStat(income);
		this.upkeep = new MutableStat(upkeep);
		this.supply = supply;
		this.demand = demand;
	}

	public String getId() {
		return id;
	}

	public boolean isFunctional() {
		return true;
	}

	public void initWithParams(List<String> params) {
		this.params = params;
	}

	public void apply() {
		applySupplyAndDemand(market, getModId(), name, supply, demand);
	}

	public void unapply() {
		unapplySupplyAndDemand(market, getModId(), supply, demand);
	}

	public void advance(float amount) {
	}

	public void notifyBeingRemoved(MarketInteractionMode mode, boolean forUpgrade) {
	}

	public MutableStat getIncome() {
		return income;
	}

	public MutableStat getUpkeep() {
		return upkeep;
	}

	protected String getModId() {
		return "ind_" + id;
	}

	/** Builds the first queued industry. */
	public static void buildNextInQueue(MarketAPI market) {
		List<ConstructionQueue.ConstructionQueueItem> items = market.getConstructionQueue().getItems();
		if (items.isEmpty()) return;
		market.addIndustry(items.remove(0).id);
	}

	/** Adds units per month to commodities' supply and utility to demand classes. */
	public static void applySupplyAndDemand(MarketAPI market, String modId, String desc,
			Map<String, Float> supply, Map<String, Float> demand) {
		for (Map.Entry<String, Float> e : supply.entrySet()) {
			market.getCommodityData(e.getKey()).getAvailableStat().modifyFlat(modId, e.getValue(), desc);
		}
		for (Map.Entry<String, Float> e : demand.entrySet()) {
			market.getDemand(e.getKey()).getDemand().modifyFlat(modId, e.getValue(), desc);
		}
	}

	public static void unapplySupplyAndDemand(MarketAPI market, String modId,
			Map<String, Float> supply, Map<String, Float> demand) {
		for (String commodityId : supply.keySet()) {
			market.getCommodityData(commodityId).getAvailableStat().unmodify(modId);
		}
		for (String demandClass : demand.keySet()) {
			market.getDemand(demandClass).getDemand().unmodify(modId);
		}
	}
}
