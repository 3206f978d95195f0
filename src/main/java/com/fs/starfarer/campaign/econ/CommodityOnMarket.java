package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.combat.MutableStatWithTempMods;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;

/**
 * One commodity on one market: its stockpile, its supply (the available stat, units per month,
 * raised by conditions and industries), trade mods left by trading, and its price curve, which
 * follows the stockpile against the demand of the commodity's class.
 */
public class CommodityOnMarket implements CommodityOnMarketAPI {

	private final Market market;
	private final String id;
	private transient CommoditySpec commodity;

	private float stockpile = 0f;
	private float exportIncome = 0f;
	private MutableStatWithTempMods availableStat = new MutableStatWithTempMods(0f);
	private MutableStatWithTempMods tradeMod = new MutableStatWithTempMods(0f);
	private MutableStatWithTempMods tradeModPlus = new MutableStatWithTempMods(0f);
	private MutableStatWithTempMods tradeModMinus = new MutableStatWithTempMods(0f);
	private StatBonus playerDemandPriceMod = new StatBonus();
	private StatBonus playerSupplyPriceMod = new StatBonus();
	private PriceCurve price = new PriceCurve();

	/**
	 * The spec is looked up before updateCalc, because the price calculation reads its base price
	 * and utility.
	 */
	public CommodityOnMarket(Market market, String id) {
		this.market = market;
		this.id = id;
		commodity = SpecStore.getSpec(CommoditySpec.class, id);
		updateCalc();
	}

	/**
	 * The spec is transient and is not saved, so after loading it is looked up again by id.
	 */
	Object readResolve() {
		commodity = SpecStore.getSpec(CommoditySpec.class, id);
		return this;
	}

	public String getId() {
		return id;
	}

	public CommoditySpec getCommodity() {
		return commodity;
	}

	public String getDemandClass() {
		return commodity.getDemandClass();
	}

	public boolean isNonEcon() {
		return commodity.hasTag("nonecon");
	}

	public MarketDemand getDemand() {
		return market.getDemand(getDemandClass());
	}

	public float getUtilityOnMarket() {
		return commodity.getUtility();
	}

	public float getStockpile() {
		return stockpile;
	}

	public MutableStatWithTempMods getAvailableStat() {
		return availableStat;
	}

	/** Units supplied per month. */
	public int getAvailable() {
		// Rounds half up and never goes below zero. For example, 7.5 gives 8 and -3.4 gives 0.
		return Math.max(0, Math.round(availableStat.getModifiedValue()));
	}

	public int getMaxSupply() {
		return getAvailable();
	}

	/** Units demanded per month: the class's demand shared among the class's commodities. */
	public float getMaxDemand() {
		// At least 1, so a market that lists none of this class's commodities does not divide by
		// zero. For example, demand 300, utility 2 and 3 commodities in the class give 50 units a
		// month each.
		int inClass = Math.max(1, market.getCommoditiesWithClass(getDemandClass()).size());
		return getDemand().getDemandValue() / getUtilityOnMarket() / inClass;
	}

	public MutableStatWithTempMods getTradeMod() {
		return tradeMod;
	}

	public MutableStatWithTempMods getTradeModPlus() {
		return tradeModPlus;
	}

	public MutableStatWithTempMods getTradeModMinus() {
		return tradeModMinus;
	}

	public float getCombinedTradeModQuantity() {
		return tradeMod.getModifiedValue() + tradeModPlus.getModifiedValue() + tradeModMinus.getModifiedValue();
	}

	/** Trade mods count in whole economy units of the commodity. */
	public float getModValueForQuantity(float quantity) {
		// The cast truncates toward zero. With an economy unit of 10, a quantity of 25 gives 2 and
		// -25 gives -2.
		return (int) (quantity / commodity.getEconUnit());
	}

	public float getQuantityForModValue(float modValue) {
		return modValue * commodity.getEconUnit();
	}

	/** No campaign event changes a commodity's stock here, so there is nothing to reapply. */
	public void reapplyEventMod() {
	}

	public StatBonus getPlayerDemandPriceMod() {
		return playerDemandPriceMod;
	}

	public StatBonus getPlayerSupplyPriceMod() {
		return playerSupplyPriceMod;
	}

	/** The market buys along its price curve, adding to the stockpile... */
	public PriceCurve getDemandPrice() {
		return price;
	}

	/** ...and sells along the same curve, taking from the stockpile. */
	public PriceCurve getSupplyPrice() {
		return price;
	}

	public void updateCalc() {
		// Uses the class's current demand, so calling this again picks up any change in demand.
		price.update(commodity.getBasePrice() / getUtilityOnMarket(), getDemand().getDemandValue());
	}

	/**
	 * One economy step of the given length: the stockpile gains the supply and loses the demand
	 * (per month, 30 days), never below zero; a surplus is exported at the market's buying price.
	 */
	public void updateStockpile(float days) {
		// Units per month. Scaling by days / 30 turns it into this step's share: a surplus of 6
		// over 15 days adds 3.
		float surplus = getAvailable() - getMaxDemand();
		stockpile = Math.max(0f, stockpile + surplus * days / 30f);
		updateCalc();
		// Reset on every step, so income from an earlier surplus does not carry over when there is
		// no surplus now or export is not allowed.
		exportIncome = 0f;
		if (surplus > 0 && market.isAllowExport()) {
			exportIncome = market.getDemandPrice(id, surplus, false);
		}
	}

	public float getExportIncome() {
		return exportIncome;
	}

	@Override
	public String toString() {
		return id + ": stockpile " + stockpile + ", supply " + getAvailable() + ", demand " + getMaxDemand();
	}
}
