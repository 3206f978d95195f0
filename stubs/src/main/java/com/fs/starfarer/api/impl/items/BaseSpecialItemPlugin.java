/* Stand-in for the maker's modding API implementation: a special item named and priced by its spec. */
package com.fs.starfarer.api.impl.items;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.SpecialItemSpec;

public class BaseSpecialItemPlugin implements SpecialItemPlugin {

	protected SpecialItemSpec spec;

	public void init(CargoStackAPI stack) {
		spec = SpecStore.getSpec(SpecialItemSpec.class, ((SpecialItemData) stack.getData()).getId());
	}

	public String getName() {
		return spec.getName();
	}

	public int getPrice(MarketAPI market, SubmarketAPI submarket) {
		return (int) spec.getBasePrice();
	}
}
