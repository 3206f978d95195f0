/*
 * Tracks one market's demand for one demand class as a MutableStat that starts at 0. The base
 * commodity for the class is transient and is looked up again on load. Stockpile utility adds
 * stockpile times utility over the market's commodities of that class, plus trade-mod extras if
 * asked.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketDemandAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.util.DoNotObfuscate;

import java.util.List;

public class MarketDemand implements DoNotObfuscate, MarketDemandAPI {
	private String demandClass;
	private MutableStat demand = new MutableStat(0);
	private transient CommoditySpec baseCommodity;
	
	private final Market market;
	
	public MarketDemand(Market market, String demandClass) {
		this.market = market;
		this.demandClass = demandClass;
		baseCommodity = CommoditySpecLookup.lookupBaseCommodity(demandClass);
	}

	Object readResolve() {
		baseCommodity = CommoditySpecLookup.lookupBaseCommodity(demandClass);
		return this;
	}
	
	public MutableStat getDemand() {
		return demand;
	}

	public float getDemandValue() {
		return demand.getModifiedValue();
	}

	public String getDemandClass() {
		return demandClass;
	}

	public CommoditySpec getBaseCommodity() {
		return baseCommodity;
	}
	
	public float getStockpileUtility() {
		return getStockpileUtility(true);
	}
	
	/**
	 * Each commodity adds stockpile * utility, so 10 units at utility 2 give 20. The extras are
	 * the quantity lost in the quantity-to-mod-value round trip plus the three trade mods minus
	 * the combined quantity. For example, a base of 7 that round-trips to 5, with mods summing to
	 * 9, gives 2 + 2 = 4, which is 8 more at utility 2.
	 */
	public float getStockpileUtility(boolean withEModExtras) {
		float utility = 0;
		List<CommodityOnMarket> amounts = market.getCommoditiesWithClass(demandClass);
		for (CommodityOnMarket curr : amounts) {
			float utilityOnMarket = curr.getUtilityOnMarket();
			utility += curr.getStockpile() * utilityOnMarket;
			
			if (!withEModExtras) continue;
			
			float baseQuantity = curr.getCombinedTradeModQuantity();
			float emod = curr.getTradeMod().getModifiedValue() + curr.getTradeModPlus().getModifiedValue() + curr.getTradeModMinus().getModifiedValue();
			float bumpUpEtc = baseQuantity - curr.getQuantityForModValue(curr.getModValueForQuantity(baseQuantity));
			bumpUpEtc += emod - baseQuantity;
			utility += bumpUpEtc * utilityOnMarket;
		}
		return utility;
	}

	/**
	 * The same extra as in getStockpileUtility for one commodity; the int cast truncates toward
	 * zero, so 2.7 gives 2 and -2.7 gives -2.
	 */
	public int getEModExtra(CommodityOnMarketAPI curr) {
		float baseQuantity = curr.getCombinedTradeModQuantity();
		float emod = curr.getTradeMod().getModifiedValue() + curr.getTradeModPlus().getModifiedValue() + curr.getTradeModMinus().getModifiedValue();
		float bumpUpEtc = baseQuantity - curr.getQuantityForModValue(curr.getModValueForQuantity(baseQuantity));
		bumpUpEtc += emod - baseQuantity;
		return (int) bumpUpEtc;
	}
}
