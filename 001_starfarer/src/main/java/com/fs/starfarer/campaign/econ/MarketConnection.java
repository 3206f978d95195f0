/*
 * Describes a link between two markets, identified by an id of the form "one|two", with price and
 * smuggling price modifiers kept as StatBonus objects. The price setters write the same value into
 * both modifiers under one key, so smuggling prices follow normal prices. Equality and hashing use
 * every field, including the modifiers and flags.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.econ.MarketConnectionAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.util.DoNotObfuscate;

public class MarketConnection implements MarketConnectionAPI, DoNotObfuscate {

	/**
	 * The only key the price setters use in both modifiers.
	 */
	public static final String MODIFIER_ID = "force_weight_mod";
	
	private boolean enabled = true;
	
	private boolean allTradeIsSmuggling = false;
	private StatBonus priceMod = new StatBonus(); 
	private StatBonus smugglingMod = new StatBonus();
	private String id;
	
	
	/**
	 * Uses the same five fields as equals; 1231 and 1237 stand for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (allTradeIsSmuggling ? 1231 : 1237);
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((priceMod == null) ? 0 : priceMod.hashCode());
		result = prime * result + ((smugglingMod == null) ? 0 : smugglingMod.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MarketConnection other = (MarketConnection) obj;
		if (allTradeIsSmuggling != other.allTradeIsSmuggling)
			return false;
		if (enabled != other.enabled)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (priceMod == null) {
			if (other.priceMod != null)
				return false;
		} else if (!priceMod.equals(other.priceMod))
			return false;
		if (smugglingMod == null) {
			if (other.smugglingMod != null)
				return false;
		} else if (!smugglingMod.equals(other.smugglingMod))
			return false;
		return true;
	}
	
	public MarketConnection(String id) {
		this.id = id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * The pipe is escaped because split takes a regular expression; "a|b" gives "a" here and "b"
	 * from getMarketIdTwo, which throws if the id has no pipe.
	 */
	public String getMarketIdOne() {
		return id.split("\\|")[0];
	}
	public String getMarketIdTwo() {
		return id.split("\\|")[1];
	}

	public String getId() {
		return id;
	}

	/**
	 * The price after every bonus in priceMod has been applied.
	 */
	public float getModifiedPrice(float original) {
		return priceMod.computeEffective(original);
	}

	public float getSmugglePrice(float original) {
		return smugglingMod.computeEffective(original);
	}

	public float getPriceMult() {
		return priceMod.getBonusMult();
	}

	/**
	 * Clears every multiplier in both modifiers, not just this key's, and then sets the one value.
	 */
	public void setPriceMult(float priceMult) {
		priceMod.getMultBonuses().clear();
		priceMod.modifyMult(MODIFIER_ID, priceMult);
		
		smugglingMod.getMultBonuses().clear();
		smugglingMod.modifyMult(MODIFIER_ID, priceMult);
	}

	public float getPriceFlat() {
		return priceMod.getFlatBonus();
	}

	/**
	 * Clears every flat bonus in both modifiers, not just this key's, and then sets the one value.
	 */
	public void setPriceFlat(float priceFlat) {
		priceMod.getFlatBonuses().clear();
		priceMod.modifyFlat(MODIFIER_ID, priceFlat);
		
		smugglingMod.getFlatBonuses().clear();
		smugglingMod.modifyFlat(MODIFIER_ID, priceFlat);
	}

	public StatBonus getSmugglingMod() {
		return smugglingMod;
	}

	public StatBonus getPriceMod() {
		return priceMod;
	}

	public boolean isAllTradeIsSmuggling() {
		return allTradeIsSmuggling;
	}

	public void setAllTradeIsSmuggling(boolean allTradeIsSmuggling) {
		this.allTradeIsSmuggling = allTradeIsSmuggling;
	}
	
	public static void main(String[] args) {
		System.out.println("sdfwfwe|fwefew".split("\\|")[1]);
	}
}
