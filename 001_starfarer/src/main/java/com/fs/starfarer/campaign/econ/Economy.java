/*
 * Runs the campaign economy for a set of markets by holding a ReachEconomy, which stores the
 * markets, and a ReachEconomyStepper built around it. Market queries are passed straight to that
 * ReachEconomy. Each frame, advance rebuilds the location cache, then, if the "economyEnabled"
 * setting is on, turns the frame time into in-game days for the stepper, and then advances every
 * market. The nextStep methods instead run whole economy steps on demand, after first recording
 * each market's previous stability. Update listeners are kept in a list that is created on first
 * use.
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
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

public class Economy implements DoNotObfuscate, EconomyAPI {
   
	/**
	 * All of these are read from settings once, when the class loads, so later changes to the
	 * settings do not reach these fields.
	 */
	public static float ECONOMY_INTERVAL_IN_GAME_DAYS = StarfarerSettings.getFloatSetting("economyIntervalnGameDays");
	public static final int NUM_ITER_PER_MONTH = (int) StarfarerSettings.getFloatSetting("economyIterPerMonth");
	
	public static int MIN_DEMAND_FOR_PRICING = (int) StarfarerSettings.getFloatSetting("economyMinDemandForPricing");
	public static int MIN_STOCKPILE_FOR_PRICING = (int) StarfarerSettings.getFloatSetting("economyMinStockpileForPricing");
	public static float ECONOMY_GREED_FRACTION = StarfarerSettings.getFloatSetting("economyGreedFraction");
	public static float ECONOMY_NO_DEMAND_PRICE_MULT = StarfarerSettings.getFloatSetting("economyNoDemandPriceMult");
	
	public static float UNITS_PER_LY = StarfarerSettings.getFloatSetting("unitsPerLightYear");
	public static float ACCESS_BASE = StarfarerSettings.getFloatSetting("accessibilityBaseValue");
	public static float ACCESS_NO_SPACEPORT = StarfarerSettings.getFloatSetting("accessibilityNoSpaceport");
	public static float RANGE_FOR_MAX_EXOTIC_DEMAND = StarfarerSettings.getFloatSetting("rangeForMaxExoticDemand");
	public static float EXOTIC_UTILITY_MULT = StarfarerSettings.getFloatSetting("exoticUtilityMultAtMaxRange");
	
	public static float DEFICIT_PRICE_INCR_PER_UNIT = StarfarerSettings.getFloatSetting("economyDeficitPriceIncrPerUnit");
	public static float DEFICIT_PRICE_MULT_MAX = StarfarerSettings.getFloatSetting("economyDeficitPriceMultMax");
	public static float EXCESS_PRICE_DECR_PER_UNIT = StarfarerSettings.getFloatSetting("economyExcessPriceDecrPerUnit");
	public static float EXCESS_PRICE_MULT_MIN = StarfarerSettings.getFloatSetting("economyExcessPriceMultMin");
	
	public static boolean DEBUG = true;
	
	/**
	 * Starts at 1; read through getMaxExoticDemandAtRange and written through
	 * setMaxExoticUtilityAtRange.
	 */
	private float maxExoticDemandAtRange = 1f;
	
	/**
	 * Must always wrap the current econ; setEcon rebuilds it, because a stepper left on an old
	 * ReachEconomy would keep stepping markets that are no longer in use.
	 */
	private ReachEconomyStepper stepper;
	private ReachEconomy econ = new ReachEconomy();
	private boolean simMode;
	/**
	 * When true, neither advance nor advanceMarketConditionsWhenPaused touches the markets; this
	 * class never changes it after it is set up.
	 */
	private boolean skipMarketAdvance = false;
	
	/**
	 * The stepper keeps the ReachEconomy passed here. setEcon replaces econ and rebuilds the
	 * stepper for it.
	 */
	public Economy(boolean simMode) {
		this.simMode = simMode;
		stepper = new ReachEconomyStepper(econ);
	}
	
	/**
	 * Serialization hooks that hand back the same instance, so it is stored and restored as
	 * itself.
	 */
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
		
	/**
	 * The chatter radius grows with market size, so a size 5 market gets 300 + 5 * 200 = 1300.
	 */
	public void addMarket(MarketAPI market, boolean withChatter) {
		econ.addMarket(market);
		
		if (withChatter) {
			CoreLifecyclePluginImpl.addJunk(market);
			
			float chatterRadius = 300f + market.getSize() * 200f;
			market.getContainingLocation().addRadioChatter(market.getPrimaryEntity(), chatterRadius);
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

	/**
	 * The location map is marked stale and rebuilt every frame, so that location-based market
	 * lists follow entities that have moved. The economy steps only when the setting is on, and it
	 * is given days rather than raw frame time. Markets advance from a copy, so a market that adds
	 * or removes markets while it advances does not break the loop.
	 */
	public void advance(float amount) {
		DEBUG = false;
		
		econ.setLocationCacheNeedsUpdate(true);
		econ.updateLocationMap();
		
		if (StarfarerSettings.getBooleanSetting("economyEnabled")) {
			float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
			stepper.nextFrame(days);
		}
		
		if (!skipMarketAdvance) {
			List<MarketAPI> markets = getMarketsCopy();
			for (MarketAPI market : markets) {
				market.advance(amount);
			}
		}
	}

	/**
	 * Only condition plugins that report runWhilePaused are advanced. Both the market list and
	 * each condition list are copied, so plugins may change either one while the loop runs.
	 */
	public void advanceMarketConditionsWhenPaused(float amount) {
		if (!skipMarketAdvance) {
			List<MarketAPI> markets = getMarketsCopy();
			for (MarketAPI market : markets) {
				for (MarketConditionAPI cond : new ArrayList<MarketConditionAPI>(market.getConditions())) {
					if (cond.getPlugin().runWhilePaused()) {
						cond.getPlugin().advance(amount);
					}
				}
			}
		}
	}
	
	/**
	 * Walks the live market list, unlike advance, so a market's updatePrices must not add or
	 * remove markets.
	 */
	public void updateAllPrices() {
		Profiler.begin("更新价格");
		List<MarketAPI> markets = econ.getMarkets();
		for (MarketAPI market : markets) {
			market.updatePrices();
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

	public CommoditySpecAPI getCommoditySpec(String id) {
		return SpecStore.getSpec(CommoditySpec.class, id);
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

	public void setMaxExoticUtilityAtRange(float maxExoticDemandAtRange) {
		this.maxExoticDemandAtRange = maxExoticDemandAtRange;
	}

	public ReachEconomy getEconomy() {
		return econ;
	}
	/**
	 * Replaces the economy and builds a new stepper for it, so the stepper and econ stay paired.
	 */
	public void setEcon(ReachEconomy econ) {
		this.econ = econ;
		stepper = new ReachEconomyStepper(econ);
	}
	
	/**
	 * Each call is a full nextStep with the default parameters, stability recording included.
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
	/**
	 * Previous stability is stored before the step so the step can compare against it. Every
	 * market must be a Market, or the cast throws. The defaults skip income and upkeep but update
	 * stockpiles and run immigration. A non-null params replaces these defaults entirely and is
	 * not merged with them.
	 */
	public void nextStep(MainWorkTask.EconWorkParams params) {
		for (MarketAPI market : getMarkets()) {
			((Market)market).updatePrevStability();
		}
		MainWorkTask.EconWorkParams curr = new MainWorkTask.EconWorkParams();
		curr.withIncomeAndUpkeep = false;
		curr.withStockpileUpdate = true;
		curr.withImmigration = true;
		if (params != null) curr = params;
		econ.nextStep(curr);
	}

	public void addUpdateListener(EconomyUpdateListener listener) {
		getUpdateListeners().add(listener);
	}

	public void removeUpdateListener(EconomyUpdateListener listener) {
		getUpdateListeners().remove(listener);
	}
	
	private List<EconomyUpdateListener> listeners;
	/**
	 * Created on demand, so a null field, such as one left unset on a restored instance, becomes
	 * an empty list on first use.
	 */
	public List<EconomyUpdateListener> getUpdateListeners() {
		if (listeners == null) {
			listeners = new ArrayList<EconomyUpdateListener>();
		}
		return listeners;
	}

	/**
	 * Recomputes the stockpile and price of each economic commodity at once instead of waiting for
	 * a step; non-econ commodities are skipped.
	 */
	public void forceStockpileUpdate(MarketAPI market) {
		for (CommodityOnMarketAPI curr : market.getAllCommodities()) {
			if (curr.isNonEcon()) continue;
			MainWorkTask2.updateStockpileAndPrice((Market) market, (CommoditySpec) curr.getCommodity());
		}
	}
	
	public List<MarketAPI> getMarketsInGroup(String factionId) {
		return econ.getMarketsInGroup(factionId);
	}
	
	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI market) {
		return econ.getMarketsWithSameGroup(market);
	}
	
	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI market, List<MarketAPI> withoutThese) {
		return econ.getMarketsWithSameGroup(market, withoutThese);
	}
}
