package com.fs.starfarer.campaign.econ.contract;

import com.fs.starfarer.campaign.econ.Market;

/**
 * A selling market's offer to fill a contract with units of one commodity, and for how long the
 * accepted deal runs.
 */
public class Bid {
	public Contract contract;
	public Market market;
	public String commodityId;
	public int totalPrice;
	/**
	 * Units of the commodity, unlike the contract's quantity, which is in utility.
	 */
	public int quantity;
	public boolean smuggling;
	public int remainingDuration;
}
