/* Stand-in for the maker's modding API: the script behind a submarket. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

public interface SubmarketPlugin {

	public static enum TransferAction {
		PLAYER_BUY,
		PLAYER_SELL,
	}

	void init(SubmarketAPI submarket);
	void advance(float amount);
	boolean isIllegalOnSubmarket(CargoStackAPI stack, TransferAction action);
}
