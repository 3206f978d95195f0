/*
 * Runs a bidding simulation that moves one commodity class between markets. redistributeSupply
 * clears the per-run scratch data, reapplies market conditions, runs the preparation and price
 * steps, and replays accepted contracts. It then repeats up to 200 rounds of generateContracts,
 * doRoundOfBids and processBidResults before the stockpile steps. In the per-market doRoundOfBids
 * overload, a market bids on the single contract that gives it the highest positive per-unit
 * profit. Accepted bids move availableForSale from the bidding market's scratch entry to the
 * contract market's. Scratch entries in tempData last for one run, while existingContracts keeps
 * each market's accepted contracts and bids between runs.
 */
package com.fs.starfarer.campaign.econ.contract;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.CommodityOnMarket;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.MarketConnection;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContractEconomy implements DoNotObfuscate {

	public static final float INITIAL_CONTRACT_SIZE_MULT = 0.5f;
	/**
	 * Accepted contracts grow by dividing by this factor, so 0.5 doubles lastContractSize: 20
	 * becomes 40, capped at maxContractSize.
	 */
	public static final float PROGRESSIVE_CONTRACT_SIZE_MULT = 0.5f;
	
	/**
	 * Scales profit when a market fills its own contract; at 1 the self-sale profit is unchanged.
	 */
	public static final float SELF_SALE_PROFIT_MULT = 1f;
	
	/**
	 * Fraction of a commodity's econ unit at or below which a contract no longer keeps the bidding
	 * loop going.
	 */
	public static final float MIN_UNIT_SIZE_MULT = 0.25f;
	
	/**
	 * Range in rounds for a new bid's remainingDuration: 5 plus a rounded random share of the
	 * 10-wide span, so 5 to 15 inclusive.
	 */
	public static final float MIN_BID_DUR = 5f;
	public static final float MAX_BID_DUR= 15f;
	
	/**
	 * Static, so it is shared by every instance; redistributeSupply sets it to false at the start
	 * of each run.
	 */
	public static boolean DEBUG = true;
	
	private List<Contract> contracts = new ArrayList<Contract>();
	/**
	 * Per-run scratch keyed by market id, an underscore, and either a commodity id or a demand
	 * class; cleared at the start of redistributeSupply.
	 */
	private Map<String, TempCommodityData> tempData = new HashMap<String, TempCommodityData>();
	
	private Economy economy;
	/**
	 * Accepted contracts and bids per market id, kept across runs until processExistingContracts
	 * drops entries.
	 */
	private Map<String, ExistingMarketContracts> existingContracts = new HashMap<String, ExistingMarketContracts>();
	
	private static final String GREED_MOD_KEY = "econ_greed_factor";
	
	/**
	 * Creates and registers an empty record on first access, so callers never receive null for a
	 * market.
	 */
	public ExistingMarketContracts getExistingContracts(Market market) {
		ExistingMarketContracts mc = existingContracts.get(market.getId());
		if (mc == null) {
			mc = new ExistingMarketContracts();
			mc.market = market;
			existingContracts.put(market.getId(), mc);
		}
		return mc;
	}
	
	/**
	 * Returns the live map, so changes made by callers carry into later runs.
	 */
	public Map<String, ExistingMarketContracts> getAcceptedContracts() {
		return existingContracts;
	}
	
	public ContractEconomy(Economy economy) {
		this.economy = economy;
	}
	
	public Economy getEconomy() {
		return economy;
	}
	
	/**
	 * Each step redistributes only the ore class.
	 */
	public void nextStep() {
		redistributeSupply("ore");
	}
	
	public void redistributeSupply(String commodityClass) {
		// Drops the last run's scratch so availableForSale, boughtFrom and contract-size tracking
		// start fresh.
		tempData.clear();
		
		DEBUG = false;
		if (DEBUG) {
			System.out.println("");
			System.out.println("-----------------------------------------------------");
			System.out.println("--COMMODITY: " + commodityClass + "----------------------");
			System.out.println("-----------------------------------------------------");
		}
		
		// Each Profiler.begin must be closed by a matching end; the Main iteration section opened
		// below stays open until after the stockpile step.
		Profiler.begin("Pre-iteration setup");
		for (MarketAPI market : economy.getMarkets()) {
			Profiler.begin("Reapplying market conditions");
			market.reapplyConditions();
			Profiler.end();
		}
		Profiler.end();
		
		Profiler.begin("Main iteration");
		// prepStockpiles and updateGreed run before updateAllPrices, and accepted contracts are
		// replayed before any new round, so replayed bids take stock first.
		prepStockpiles(commodityClass);
		updateGreed(commodityClass);
		Profiler.begin("Updating all prices");
		economy.updateAllPrices();
		Profiler.end();
		
		processExistingContracts(commodityClass, 1f);
		
		// At most 200 rounds; a round with at least one cross-market acceptance always continues
		// to the next.
		for (int i = 0; i < 200; i++) {
			if (DEBUG) {
				System.out.println("");
				System.out.println("-----------------------------------");
				System.out.println("---NEW ROUND OF BIDS & CONTRACTS---");
				System.out.println("-----------------------------------");
			}
			
			generateContracts(commodityClass);
			
			doRoundOfBids(commodityClass);
			
			boolean noCrossMarketBids = !processBidResults(contracts, false);
			
			if (!noCrossMarketBids) {
				
			} else {
				// stop once every remaining contract is below the minimum size
				boolean allBlocked = true;
				// With an econ unit of 100 the limit is 25, so contracts of 25 or less count as
				// blocked; an empty contract list also ends the loop at once.
				float minSize = getMinContractSize(commodityClass);
				for (Contract contract : contracts) {
					if (contract.quantity > minSize) {
						allBlocked = false;
						break;
					}
				}
				if (allBlocked) {
					if (DEBUG) {
						System.out.println("ENDING ON ITERATION " + (i + 1) + " OUT OF " + 200);
					}
					break;
				}
			}
		}
		
		moveComputedIncomingToCOM(commodityClass);
		
		Profiler.begin("Adding to stockpiles");
		for (int i = 0; i < 1; i++) {
			// Runs once with a max fill level of 0.2.
			addToStockpilesFromProjectedIncoming(commodityClass, 0.1f + 0.1f);
		}
		Profiler.end();
		
		for (MarketAPI market : economy.getMarkets()) {
		}
		// Closes the Main iteration section begun before prepStockpiles.
		Profiler.end();
		
		// Reapplied after redistribution, mirroring the pass at the start of the run.
		for (MarketAPI market : economy.getMarkets()) {
			Profiler.begin("Reapplying conditions and updating met demand");
			market.reapplyConditions();
			Profiler.end();
		}
	}

	/**
	 * Example: an econ unit of 100 times 0.25 gives 25.
	 */
	public float getMinContractSize(String commodityClass) {
		return economy.getCommoditySpec(commodityClass).getEconUnit() * MIN_UNIT_SIZE_MULT;
	}
	
	public Map<String, TempCommodityData> getTempData() {
		return tempData;
	}

	
	public void processExistingContracts(String commodityClass, float max) {
		Profiler.begin("Processing accepted contracts");
		List<? extends MarketAPI> markets = economy.getMarkets();
		List<Contract> existing = new ArrayList<Contract>();
		Set<String> marketIdsToKeep = new HashSet<String>();
		for (MarketAPI market : markets) {
		}
		
		// Replayed with reaccepting set, so no new durations are rolled, and bids whose supplier
		// can no longer cover them are removed from both markets' records.
		processBidResults(existing, true);

		// Cleanup
		for (String marketId : new ArrayList<String>(existingContracts.keySet())) {
			if (!marketIdsToKeep.contains(marketId)) {
				existingContracts.remove(marketId);
			}
		}
		
		Profiler.end();
	}
	
	public TempCommodityData getData(Market market, String commodity) {
		// The same key format serves commodity ids and demand classes, and the entry is created on
		// first use, so lookups never return null.
		String key = market.getId() + "_" + commodity;
		TempCommodityData data = tempData.get(key);
		if (data == null) {
			data = new TempCommodityData();
			tempData.put(key, data);
		}
		return data;
	}

	public void moveComputedIncomingToCOM(String commodityClass) {
		
	}
	
	public void addToStockpilesFromProjectedIncoming(String commodityClass, float maxFillLevel) {
		
	}
	
	public void prepStockpiles(String commodityClass) {
		
	}

	
	public void updateGreed(String commodityClass) {
		
	}
	
	public float getSupplyMult(CommodityOnMarket com) {
		return 1f;
	}
	
	public void generateContracts(String commodityClass) {
		// Passes each market's list index, from 0 to count minus 1, to the indexed overload.
		int count = economy.getMarkets().size();
		
		for (int i = 0; i < count; i++) {
			generateContracts(commodityClass, i);
		}
	}

	public void generateContracts(String commodityClass, int i) {
		
	}
	
	public List<Contract> getContracts() {
		return contracts;
	}
	
	public void addOutpostRelatedDemand(Market market) {
		// LinkedHashSet keeps first-seen order and drops duplicate demand classes, so each class
		// is handled once; non-econ commodities are skipped.
		Set<String> classes = new LinkedHashSet<String>();
		for (CommodityOnMarketAPI com : market.getAllCommodities()) {
			if (com.isNonEcon()) continue;
			classes.add(com.getDemandClass());
		}
		
		for (String commodityClass : classes) {
			addOutpostRelatedDemand(market, commodityClass);
		}
		
	}
	
	public void addOutpostRelatedDemand(Market market, String commodityClass) {
		
	}

	public void doRoundOfBids(String commodityClass) {
		
	}
	
	/**
	 * Lets one market act as seller: across every contract and each of its commodities in the
	 * class, it keeps the option with the highest positive per-unit profit. That option becomes
	 * the contract's bestBid, replacing any earlier bid whose total price was not lower.
	 */
	public void doRoundOfBids(String commodityClass, Market buyer) {
		Profiler.begin("Making bids");
		
		Contract best = null;
		float bestProfit = 0f;
		float bestPrice = 0f;
		float bestQuantity = 0f;
		String bestCommodityK = null;
		boolean bestSmuggling = false;
		
		List<CommodityOnMarket> coms = new ArrayList<CommodityOnMarket>();
		for (CommodityOnMarket com : buyer.getCommoditiesWithClass(commodityClass)) {
			TempCommodityData data = getData(buyer, com.getId());
			if (data.availableForSale <= 0) continue;
			
			coms.add(com);
		}
		// Returns early with the profiling section closed, so begin and end stay paired.
		if (coms.isEmpty()) {
			Profiler.end();
			return;
		}
		
		// Weighted stock is (available plus projected) times utility, summed; for example, 10
		// units at utility 2 plus 5 at utility 1 gives 25. It scales the prices below.
		float totalUtil = 0;
		for (CommodityOnMarket com : coms) {
			TempCommodityData data = getData(buyer, com.getId());
			float amount = data.availableForSale + data.projectedIncoming;
			float util = com.getUtilityOnMarket();
			totalUtil += amount * util;
		}
		
		for (Contract contract : contracts) {
			
			// A value of -1 marks the contract market's weighted stock as not yet computed; it is
			// filled once per contract, and only when a commodity passes the earlier checks.
			float contractTotalUtil = -1;
			
			// looping through commodities in the demand class that could be used to meet the contract
			for (CommodityOnMarket com : coms) {
				
				CommodityOnMarket buyerCom = contract.market.getCommodityData(com.getId());
				
				// contract quantity expressed in units of this commodity at the contract's market
				float unitSize = contract.quantity / buyerCom.getUtilityOnMarket();
				
				TempCommodityData data = getData(buyer, com.getId()); // data for the potential supplier
				if (data.availableForSale < unitSize) continue;
				// Skips if this market earlier received goods from the contract market in this
				// run, so goods do not flow straight back.
				if (data.boughtFrom.contains(contract.market.getId())) continue;
				
				MarketConnection connection = economy.getEconomy().getConnection(buyer, contract.market);
				if (!connection.isEnabled()) continue;
				
				boolean smuggling = connection.isAllTradeIsSmuggling() || buyer.isIllegal(com)
						|| contract.market.isIllegal(buyerCom);
				
				// Smuggled deliveries are limited to one econ unit of the commodity.
				if (smuggling && contract.quantity > com.getCommodity().getEconUnit()) continue;
		
				if (contractTotalUtil < 0) {
					contractTotalUtil = 0;
					for (CommodityOnMarket temp : contract.market.getCommoditiesWithClass(commodityClass)) {
						TempCommodityData tempData = getData(contract.market, temp.getId());
						float amt = tempData.availableForSale + tempData.projectedIncoming;
						contractTotalUtil += amt * temp.getUtilityOnMarket();
					}
				}
				
				// require at least a 10% margin over the estimated supply price
				float diff = 1.1f;
				// If the estimated supply cost plus 10% already meets the estimated demand price
				// (for example, 100 becomes 110 against 105), this market drops the contract for
				// all its remaining commodities, not just this one.
				if (connection.getModifiedPrice(buyer.getSupplyPriceMod().computeEffective(
							(float) com.getSupplyPrice().getD() / Math.max(1f, totalUtil)
							* com.getCommodity().getBasePrice() * com.getUtilityOnMarket())) * diff
						>= contract.market.getDemandPriceMod().computeEffective(
							(float) buyerCom.getDemandPrice().getD() / Math.max(1f, contractTotalUtil)
							* buyerCom.getCommodity().getBasePrice() * buyerCom.getUtilityOnMarket())) {
					break;
				}
				
				float buyerPrice = buyer.getSupplyPriceAssumingStockpileUtility(com, totalUtil, unitSize, false);
				if (contract.bestBid != null &&  contract.bestBid.totalPrice < buyerPrice) continue; // Fail; will produce less profit.

				float buyerPriceToUse = buyerPrice;
				float supplyPrice = contract.market.getDemandPriceAssumingStockpileUtility(buyerCom, contractTotalUtil, unitSize, false);
				// Connection pricing applies only between different markets; a self-sale keeps the
				// raw price.
				if (buyer != contract.market) {
					if (smuggling)
						buyerPriceToUse = connection.getSmugglePrice(buyerPrice);
					else 
						buyerPriceToUse  = connection.getModifiedPrice(buyerPrice);
				}
				
				if (supplyPrice < buyerPriceToUse) {
					continue;
				}
				
				if (contract.bestBid != null && contract.bestBid.totalPrice < buyerPriceToUse) {
					continue; // Fail; will produce less profit.
				}

				// Per-unit margin: a demand price of 120 minus a cost of 100, over 5 units, gives
				// 4.
				float profit = (supplyPrice - buyerPriceToUse) / unitSize;
				if (buyer == contract.market) {
					profit *= SELF_SALE_PROFIT_MULT;
				}
				
				// bestProfit starts at 0, so only strictly profitable options qualify, and ties
				// keep the earlier option.
				if (profit > bestProfit) {
					bestProfit = profit;
					best = contract;
					bestPrice = buyerPriceToUse;
					bestCommodityK = com.getId();
					bestQuantity = unitSize;
					bestSmuggling = smuggling;
				}
			}
		}

		
		if (best != null) {
			Bid bid = new Bid();
			bid.contract = best;
			bid.market = buyer;
			bid.commodityId = bestCommodityK;
			// Price and quantity are truncated to int, so 4.8 units becomes 4.
			bid.totalPrice = (int) bestPrice;
			bid.quantity = (int) bestQuantity;  
			bid.smuggling = bestSmuggling;
			best.bestBid = bid;
		}
		Profiler.end();
	}
	
	/**
	 * Applies each contract's bestBid by moving the bid quantity from the bidding market's stock
	 * to the contract market's and recording the source in boughtFrom. It also grows the contract
	 * size on repeated fulfilment. Returns true if any accepted bid joined two different markets.
	 */
	public boolean processBidResults(List<Contract> contracts, boolean reacceptingExistingContracts) {
		Profiler.begin("Processing bid results");
		boolean foundCross = false;
		for (Contract contract : contracts) {
			TempCommodityData data = getData(contract.market, contract.demandClass);
			// The flag is cleared for every contract and set again only on acceptance, so a
			// contract with no bid or a rejected bid resets the streak.
			boolean lastContractFulfilled = data.lastContractFulfilled;
			data.lastContractFulfilled = false;
			if (contract.bestBid != null) {
				Bid bid = contract.bestBid;
				
				if (!reacceptingExistingContracts) {
					// Example: a random value of 0.37 gives round(3.7) = 4, so the bid lasts 9
					// rounds.
					bid.remainingDuration = (int) (MIN_BID_DUR + Math.round((MAX_BID_DUR - MIN_BID_DUR) * (float) Math.random()));
				}
				
				TempCommodityData buyData = getData(bid.market, bid.commodityId);
				// A supplier whose stock was already taken by an earlier contract in this pass
				// loses the bid; for replayed contracts, both persistent records are dropped too.
				if (buyData.availableForSale < contract.bestBid.quantity) {
					if (reacceptingExistingContracts) {
						getExistingContracts(bid.market).removeBid(contract.demandClass, bid);
						getExistingContracts(contract.market).removeContract(contract.demandClass, contract);
					}
					continue;
				}
				buyData.availableForSale -= bid.quantity;
				if (buyData.availableForSale < 0) buyData.availableForSale = 0;
				TempCommodityData sellData = getData(contract.market, bid.commodityId);
				sellData.availableForSale += bid.quantity;
				sellData.boughtFrom.add(bid.market.getId());

				boolean crossFound = false;
				if (contract.market != bid.market) {
					crossFound = true;
					foundCross = true;
				}
				
				// Only fresh bids are recorded; replayed ones are already in existingContracts.
				if (!reacceptingExistingContracts) {
					getExistingContracts(bid.market).addBid(contract.demandClass, bid);
					getExistingContracts(contract.market).addContract(contract.demandClass, contract);
				}
				
				
				// Grows when the previous pass also accepted a bid for this entry, or on the
				// entry's first acceptance, since the flag defaults to true.
				if (lastContractFulfilled) {
					data.lastContractSize /= PROGRESSIVE_CONTRACT_SIZE_MULT;
					if (data.lastContractSize > data.maxContractSize) data.lastContractSize = data.maxContractSize;
				}
				
				data.lastContractFulfilled = true;
				
				if (DEBUG) {
					System.out.println(String.format("Bid accepted: %s -> %s, %s units of %s for %s credits",
							bid.market.getId(), contract.market.getId(), 
							bid.quantity, 
							bid.market.getCommodityData(bid.commodityId).getCommodity().getName(), 
							bid.totalPrice));
						
				}
				
			}
		}
		Profiler.end();
		return foundCross;
	}
	
	/**
	 * Scratch values per market and key for one redistributeSupply run; lastContractFulfilled
	 * starts true, so a contract's first acceptance already doubles its size.
	 */
	public static class TempCommodityData implements DoNotObfuscate {
		public float maxContractSize;
		public float lastContractSize;
		
		public float availableForSale;
		public float extraForSaleFromStockpile;
		public float projectedIncoming;
		public boolean lastContractFulfilled = true;
		/**
		 * Market ids this entry received goods from during the run; doRoundOfBids checks it to
		 * stop reverse deliveries.
		 */
		public Set<String> boughtFrom = new HashSet<String>();
	}


	
}
