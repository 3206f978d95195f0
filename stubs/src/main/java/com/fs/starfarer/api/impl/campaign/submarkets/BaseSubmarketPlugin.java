/* Stand-in for the maker's modding API implementation: a submarket's plugin that keeps its submarket; it stocks no cargo. */
package com.fs.starfarer.api.impl.campaign.submarkets;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

public class BaseSubmarketPlugin implements SubmarketPlugin {

	protected SubmarketAPI submarket;

	public void init(SubmarketAPI submarket) {
		this.submarket = submarket;
	}

	public void advance(float amount) {
	}

	/** No goods are illegal on a plain submarket. */
	public boolean isIllegalOnSubmarket(CargoStackAPI stack, TransferAction action) {
		return false;
	}
}
