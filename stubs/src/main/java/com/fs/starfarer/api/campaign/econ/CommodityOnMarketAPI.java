/* Stand-in for the maker's modding API: one commodity's economy state on one market. */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.combat.MutableStatWithTempMods;

public interface CommodityOnMarketAPI {
	String getId();
	String getDemandClass();
	boolean isNonEcon();
	CommoditySpecAPI getCommodity();
	float getExportIncome();
	MutableStatWithTempMods getAvailableStat();
	float getMaxDemand();
	int getMaxSupply();
	float getCombinedTradeModQuantity();
	MutableStatWithTempMods getTradeMod();
	MutableStatWithTempMods getTradeModPlus();
	MutableStatWithTempMods getTradeModMinus();
	float getModValueForQuantity(float quantity);
	float getQuantityForModValue(float modValue);
}
