/* Stand-in for the maker's modding API: the script behind a special cargo item. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

public interface SpecialItemPlugin {
	void init(CargoStackAPI stack);

	String getName();

	/** The price of one item; market and submarket may be null. */
	int getPrice(MarketAPI market, SubmarketAPI submarket);
}
