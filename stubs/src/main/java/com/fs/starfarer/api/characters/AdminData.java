/* Stand-in for the maker's modding API: an administrator of the player's, and the market they govern. */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class AdminData {

	private PersonAPI person;
	private MarketAPI market;

	public AdminData(PersonAPI person) {
		this.person = person;
	}

	public PersonAPI getPerson() {
		return person;
	}

	public void setMarket(MarketAPI market) {
		this.market = market;
	}
}
