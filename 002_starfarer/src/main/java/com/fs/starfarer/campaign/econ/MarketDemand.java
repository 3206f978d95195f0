/*
 * Tracks one demand class at one Market: a MutableStat holds the demand amount, and the stock that
 * can meet it is valued by summing the market's commodities in that class. The base commodity is
 * looked up from the class name and not saved, so readResolve finds it again after loading.
 * Optional trade-mod units can add to or subtract from the stockpile total.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketDemandAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.util.DoNotObfuscate;

public class MarketDemand implements DoNotObfuscate, MarketDemandAPI {

	private String demandClass;
	private MutableStat demand = new MutableStat(0f);
	private transient CommoditySpec baseCommodity;
	private final Market market;
	
	public MarketDemand(Market market, String demandClass) {
		this.market = market;
		this.demandClass = demandClass;
		baseCommodity = CommodityClassLookup.getCommodityForClass(demandClass);
	}
	
	Object readResolve() {
		// the base commodity is transient, look it up again after loading
		baseCommodity = CommodityClassLookup.getCommodityForClass(demandClass);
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
	public float getStockpileUtility(boolean withTradeModUnits) {
		float total = 0f;
		// Each commodity adds stockpile times its per-unit utility on this market; with stockpile
		// 20 and utility 0.5 it adds 10.
		for (CommodityOnMarket cmod : market.getCommoditiesWithClass(demandClass)) {
			float utilPerUnit = cmod.getUtilityOnMarket();
			
			float effectiveInStockpile = cmod.getStockpile();
			total += effectiveInStockpile * utilPerUnit;
			
			if (withTradeModUnits) {
				float combined = cmod.getCombinedTradeModQuantity();
				
				float combinedSans = (float) cmod.getTradeMod().getModifiedValue() + cmod.getTradeModPlus().getModifiedValue() + cmod.getTradeModMinus().getModifiedValue();
				
				float extra = cmod.getQuantityForModValue(cmod.getModValueForQuantity(combined));
				
				float eMod = combined - extra;
				
				// The two steps reduce to combinedSans minus extra, which is the value
				// getEModExtra returns before truncation; it may be negative and then lowers the
				// total.
				eMod += combinedSans - combined;
				
				total += eMod * utilPerUnit;
			}
		}
		return total;
	}
	
	public int getEModExtra(CommodityOnMarketAPI menu) {
		float combined = menu.getCombinedTradeModQuantity();
	
		float combinedSans = (float) menu.getTradeMod().getModifiedValue() + menu.getTradeModPlus().getModifiedValue() + menu.getTradeModMinus().getModifiedValue();
		
		float extra = menu.getQuantityForModValue(menu.getModValueForQuantity(combined)); 
		
		float result = combined - extra;
		// As above, the result is combinedSans minus extra; with combined 10, extra 8 and
		// combinedSans 9 it is 10 - 8 + (9 - 10) = 1.
		result += combinedSans - combined;
		
		// The cast truncates toward zero, so 1.7 gives 1 and -1.7 gives -1.
		return (int) result; 
	}
}
