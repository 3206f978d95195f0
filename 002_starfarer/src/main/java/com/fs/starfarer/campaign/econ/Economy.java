/*
 * Wraps a single ReachEconomy with campaign-level services: it registers and looks up markets,
 * drives simulation steps each frame, advances markets and their conditions, refreshes prices, and
 * keeps update listeners. The ReachEconomyStepper is built around the econ held at construction,
 * and per-frame stepping goes through that stepper. Manual stepping goes to the econ field
 * directly. Tuning values are static and are read from StarfarerSettings once, when the class
 * loads. Market iteration during advancing runs over copies, so markets added or removed mid-loop
 * do not disturb the pass.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.impl.campaign.CoreLifecyclePluginImpl;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.reach.MainWorkTask;
import com.fs.starfarer.campaign.econ.reach.MainWorkTask2;
import com.fs.starfarer.campaign.econ.reach.ReachEconomy;
import com.fs.starfarer.campaign.econ.reach.ReachEconomyStepper;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

public class Economy implements DoNotObfuscate, EconomyAPI {
	
	public static float ECONOMY_INTERVAL_IN_GAME_DAYS;
	public static final int NUM_ITER_PER_MONTH;
	
	public static int MIN_DEMAND_FOR_PRICING;
	public static int MIN_STOCKPILE_FOR_PRICING;
	public static float ECONOMY_GREED_FRACTION;
	public static float ECONOMY_NO_DEMAND_PRICE_MULT;
	public static float UNITS_PER_LY;
	public static float ACCESS_BASE;
	public static float ACCESS_NO_SPACEPORT;
	public static float RANGE_FOR_MAX_EXOTIC_DEMAND;
	public static float EXOTIC_UTILITY_MULT;
	
	public static float DEFICIT_PRICE_INCR_PER_UNIT;
	public static float DEFICIT_PRICE_MULT_MAX;
	public static float EXCESS_PRICE_DECR_PER_UNIT;
	public static float EXCESS_PRICE_MULT_MIN;

	static {
		ECONOMY_INTERVAL_IN_GAME_DAYS = StarfarerSettings.getFloat("economyIntervalnGameDays");
		// The setting is read as a float and cast, so any fractional part is truncated, for
		// example 2.9 becomes 2.
		NUM_ITER_PER_MONTH = (int) StarfarerSettings.getFloat("economyIterPerMonth");
		MIN_DEMAND_FOR_PRICING = (int) StarfarerSettings.getFloat("economyMinDemandForPricing");
		MIN_STOCKPILE_FOR_PRICING = (int) StarfarerSettings.getFloat("economyMinStockpileForPricing");
		ECONOMY_GREED_FRACTION = StarfarerSettings.getFloat("economyGreedFraction");
		ECONOMY_NO_DEMAND_PRICE_MULT = StarfarerSettings.getFloat("economyNoDemandPriceMult");
		UNITS_PER_LY = StarfarerSettings.getFloat("unitsPerLightYear");
		ACCESS_BASE = StarfarerSettings.getFloat("accessibilityBaseValue");
		ACCESS_NO_SPACEPORT = StarfarerSettings.getFloat("accessibilityNoSpaceport");
		RANGE_FOR_MAX_EXOTIC_DEMAND = StarfarerSettings.getFloat("rangeForMaxExoticDemand");
		EXOTIC_UTILITY_MULT = StarfarerSettings.getFloat("exoticUtilityMultAtMaxRange");
		
		DEFICIT_PRICE_INCR_PER_UNIT = StarfarerSettings.getFloat("economyDeficitPriceIncrPerUnit");
		DEFICIT_PRICE_MULT_MAX = StarfarerSettings.getFloat("economyDeficitPriceMultMax");
		EXCESS_PRICE_DECR_PER_UNIT = StarfarerSettings.getFloat("economyExcessPriceDecrPerUnit");
		EXCESS_PRICE_MULT_MIN = StarfarerSettings.getFloat("economyExcessPriceMultMin");
	}
	public static boolean DEBUG = true;
	
	/**
	 * Starts at 1 and changes only through setMaxExoticUtilityAtRange; the getter and setter use
	 * different words for the same field.
	 */
	private float maxExoticDemandAtRange = 1f;
	
	/**
	 * Holds the ReachEconomy passed in the constructor, so assigning a new one through setEcon
	 * does not change what the stepper advances.
	 */
	private ReachEconomyStepper stepper;
	
	private ReachEconomy econ = new ReachEconomy();
	
	private boolean simMode;
	
	private boolean skipMarketAdvance = false;
	
	private List<EconomyUpdateListener> listeners;
	
	
	public Economy(boolean simMode) {
		this.simMode = simMode;
		// Built after econ has its field initializer value, so the stepper and econ start on the
		// same instance.
		stepper = new ReachEconomyStepper(econ);
	}
	
	Object readResolve() {
		return this;
	}

	Object writeReplace() {
		return this;
	}
	
	public boolean isSimMode() {
		return simMode;
	}
	public void setSimMode(boolean simMode) {
		this.simMode = simMode;
	}
	
	public List<MarketAPI> getMarkets(LocationAPI location) {
		return econ.getMarkets(location);
	}
	
	public List<LocationAPI> getLocationsWithMarkets() {
		return econ.getLocationsWithMarkets();
	}
	
	public List<StarSystemAPI> getStarSystemsWithMarkets() {
		return econ.getStarSystemsWithMarkets();
	}
	
	public void addMarket(MarketAPI market, boolean showRadioChatter) {
		econ.addMarket(market);
		if (showRadioChatter) {
			CoreLifecyclePluginImpl.addJunk(market);
			// Chatter reach grows linearly with market size; a size 3 market gets 300 + 3 * 200 =
			// 900 units.
			float range = 300f + market.getSize() * 200f;
			market.getContainingLocation().addRadioChatter(market.getPrimaryEntity(), range);
		}
	}
	
	public void removeMarket(MarketAPI market) {
		econ.removeMarket(market);
	}
	
	public MarketAPI getMarket(String id) {
		return econ.getIdToMarket().get(id);
	}
	
	public ReachEconomyStepper getStepper() {
		return stepper;
	}
	
	public void advance(float amount) {
		DEBUG = false;
		
		// The location cache is marked stale and rebuilt on every frame, before any stepping, so
		// the stepper and markets see locations that match the current market set.
		econ.setLocationCacheNeedsUpdate(true);
		econ.updateLocationMap();
		
		if (StarfarerSettings.getBoolean("economyEnabled")) {
			
			// The frame amount is turned into game days by the campaign clock, and the stepper
			// advances by that many days; when the economy setting is off, only markets are
			// advanced.
			float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
			stepper.nextFrame(days);

		}
		
		if (!skipMarketAdvance) {
			// iterate over a copy, advancing a market may add or remove markets
			for (MarketAPI m : getMarketsCopy()) {
				m.advance(amount);
			}
		}
	}
	
	public void advanceMarketConditionsWhenPaused(float amount) {
		if (!skipMarketAdvance) {
			List<MarketAPI> markets = getMarketsCopy();
			for (MarketAPI m : markets) {
				// Conditions are copied too, because a condition plugin's advance may change the
				// market's condition list.
				for (MarketConditionAPI con : new ArrayList<MarketConditionAPI>(m.getConditions())) {
					// Only plugins that opt in through runWhilePaused are advanced here; the rest
					// wait for the normal market advance.
					if (con.getPlugin().runWhilePaused()) {
						con.getPlugin().advance(amount);
					}
				}
			}
		}
	}
	
	public void updateAllPrices() {
		Profiler.begin("Updating prices");
		for (MarketAPI m : econ.getMarkets()) {
			m.updatePrices();
		}
		Profiler.end();
	}
	
	public void updatePriceMult(MarketAPI market) {
	}
	
	public List<MarketAPI> getMarkets() {
		return econ.getMarkets();
	}
	
	public List<String> getAllCommodityIds() {
		return SpecStore.getSpecIds(CommoditySpec.class);
	}
	
	public CommoditySpecAPI getCommoditySpec(String commodityId) {
		return SpecStore.getSpec(CommoditySpec.class, commodityId);
	}
	
	public List<MarketAPI> getMarketsCopy() {
		return new ArrayList<MarketAPI>(getMarkets());
	}
	
	public int getNumMarkets() {
		return getMarkets().size();
	}

	public float getMaxExoticDemandAtRange() {
		return maxExoticDemandAtRange;
	}
	/**
	 * Writes the same field that getMaxExoticDemandAtRange returns.
	 */
	public void setMaxExoticUtilityAtRange(float maxExoticUtilityAtRange) {
		this.maxExoticDemandAtRange = maxExoticUtilityAtRange;
	}


	public ReachEconomy getEconomy() {
		return econ;
	}


	public void setEcon(ReachEconomy econ) {
		this.econ = econ;
	}


	/**
	 * Each call is a full nextStep with default parameters, so stability snapshots are retaken
	 * before every step.
	 */
	public void tripleStep() {
		nextStep();
		nextStep();
		nextStep();
	}
	
	public void doubleStep() {
		nextStep();
		nextStep();
	}
	
	public void nextStep() {
		nextStep(null);
	}
	
	public void nextStep(MainWorkTask.EconWorkParams econParams) {
		// Every registered market must be a Market instance, or this cast throws; the previous
		// stability is recorded before the step changes it.
		for (MarketAPI market : getMarkets()) {
			((Market)market).updatePrevStability();
		}
		
		MainWorkTask.EconWorkParams params = new MainWorkTask.EconWorkParams();
		// The defaults leave out income and upkeep and run stockpile updates and immigration.
		params.withIncomeAndUpkeep = false;
		params.withStockpileUpdate = true;
		params.withImmigration = true;
		
		// caller-supplied params replace the defaults entirely
		if (econParams != null) {
			// A non-null argument is used as given, so any flag it leaves unset stays at that
			// object's own value, not at these defaults.
			params = econParams;
		}
		
		econ.nextStep(params);
	}

	public void addUpdateListener(EconomyUpdateListener listener) {
		getUpdateListeners().add(listener);
	}
	public void removeUpdateListener(EconomyUpdateListener listener) {
		getUpdateListeners().remove(listener);
	}
	public List<EconomyUpdateListener> getUpdateListeners() {
		// Created lazily, so an instance whose listener list is null, for example after loading,
		// still returns a usable list.
		if (listeners == null) listeners = new ArrayList<EconomyUpdateListener>();
		return listeners;
	}
	
	public void forceStockpileUpdate(MarketAPI market) {
		for (CommodityOnMarketAPI com : market.getAllCommodities()) {
			// Non-economy commodities are skipped; each remaining one has its stockpile and price
			// recomputed at once, outside the normal step.
			if (com.isNonEcon()) continue;
			MainWorkTask2.updateStockpileAndPrice((Market) market, (CommoditySpec) com.getCommodity());
		}
	}
	
	public List<MarketAPI> getMarketsInGroup(String marketIdInGroup) {
		return econ.getMarketsInGroup(marketIdInGroup);
	}
	
	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI marketInGroup) {
		return econ.getMarketsWithSameGroup(marketInGroup);
	}
	
	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI marketInGroup, List<MarketAPI> markets) {
		return econ.getMarketsWithSameGroup(marketInGroup, markets);
	}
}
