/* Stand-in for the maker's modding API implementation: a market condition whose effects come from its data (units supplied, demand added, hazard and stability). */
package com.fs.starfarer.api.impl.campaign.econ;

import java.util.Map;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionPlugin;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;

public class BaseMarketConditionPlugin implements MarketConditionPlugin {

	private Map<String, Float> supply;
	private Map<String, Float> demand;
	private float hazard;
	private float stability;

	protected MarketAPI market;
	protected MarketConditionAPI condition;
	protected Object param;

	public BaseMarketConditionPlugin(Map<String, Float> supply, Map<String, Float> demand, float hazard, float stability) {
		this.supply = supply;
		this.demand = demand;
		this.hazard = hazard;
		this.stability = stability;
	}

	public void init(MarketAPI market, MarketConditionAPI condition) {
		this.market = market;
		this.condition = condition;
	}

	/** A market with no commodities (a planet's conditions only) takes only the hazard and stability. */
	public void apply(String id) {
		// Always true in this stub, unlike the real industry, which is not functional while being
		// built or disrupted.
		if (hazard != 0) market.getHazard().modifyFlat(id, hazard);
		if (stability != 0) market.getStability().modifyFlat(id, stability);
		if (market.isPlanetConditionMarketOnly()) return;
		BaseIndustry.applySupplyAndDemand(market, id, null, supply, demand);
	}

	public void unapply(String id) {
		market.getHazard().unmodify(id);
		market.getStability().unmodify(id);
		if (market.isPlanetConditionMarketOnly()) return;
		BaseIndustry.unapplySupplyAndDemand(market, id, supply, demand);
	}

	public void advance(float amount) {
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public boolean isTransient() {
		return false;
	}

	public boolean isPlanetary() {
		return true;
	}

	public boolean runWhilePaused() {
		return false;
	}

	/**
	 * Always null in this stub, unlike the real plugin, which gives its condition's name.
	 */
	public String getName() {
		return null;
	}
}
