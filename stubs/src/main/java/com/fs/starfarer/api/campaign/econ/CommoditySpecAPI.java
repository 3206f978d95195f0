/* Stand-in for the maker's modding API: a commodity's spec (price, demand class, tags). */
package com.fs.starfarer.api.campaign.econ;

public interface CommoditySpecAPI {
	String getId();
	float getEconUnit();
	float getBasePrice();
}
