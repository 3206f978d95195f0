package com.fs.starfarer.campaign.econ.contract;

import com.fs.starfarer.campaign.econ.Market;

/**
 * A market's call for a quantity (in utility) of a demand class, with the best bid so far.
 */
public class Contract {
	public Market market;
	public String demandClass;
	public float quantity;
	/**
	 * Null until something sets a bid.
	 */
	public Bid bestBid;
}
