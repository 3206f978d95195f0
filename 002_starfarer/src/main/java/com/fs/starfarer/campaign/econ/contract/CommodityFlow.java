/*
 * Records, for one commodity on one market, the quantities and prices moving in and out, kept in
 * four maps of per-market trackers: open and smuggled imports and exports. Callers fetch a tracker
 * through the getImports or getExports methods and add to it. advance ages every tracked batch,
 * drops batches older than the economy interval, removes trackers whose total quantity is no
 * longer positive, and then records daily samples into value histories. Totals, per-market
 * summaries, sorted lists and top-N lists are rebuilt from the trackers on every call.
 * TransferTracker packs its transient batch list into a string when saved and unpacks it when
 * loaded.
 */
package com.fs.starfarer.campaign.econ.contract;

import com.fs.starfarer.api.campaign.econ.CommodityFlowAPI;
import com.fs.starfarer.api.campaign.econ.TransferTotalAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.ValueHistory;
import com.fs.starfarer.campaign.econ.CommodityOnMarket;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class CommodityFlow implements DoNotObfuscate, CommodityFlowAPI {

	/**
	 * Days between history samples taken in advance.
	 */
	public static final float SAMPLING_INTERVAL = 1f;
	
	/**
	 * One batch of transfers, summed in whole units and whole price; elapsed counts the days since
	 * the batch was opened and decides both merging in add and expiry in advance.
	 */
	public static class TransferItem implements DoNotObfuscate { 
		private int quantity = 0;
		private int price;
		private float elapsed = 0f;
		public TransferItem(int quantity, int price) {
			this.quantity = quantity;
			this.price = price;
		}
		public float getQuantity() {
			return quantity;
		}
		public float getPrice() {
			return price;
		}
		public float getElapsed() {
			return elapsed;
		}
	}
	
	/**
	 * Snapshot of one tracker's totals for one market and flag. It is built fresh by each listing
	 * method, so its setters change only the copy.
	 */
	public static class TransferTotal implements DoNotObfuscate, TransferTotalAPI {
		private String commodityId;
		private int quantity;
		private int price;
		private String marketId;
		private boolean smuggled = false;
		public TransferTotal(String commodityId, int quantity, int price, String marketId, boolean smuggled) {
			this.commodityId = commodityId;
			this.quantity = quantity;
			this.price = price;
			this.marketId = marketId;
			this.smuggled = smuggled;
		}
		public float getQuantity() {
			return quantity;
		}
		public float getPrice() {
			return price;
		}
		public String getMarketId() {
			return marketId;
		}
		public boolean isSmuggled() {
			return smuggled;
		}
		public String getCommodityId() {
			return commodityId;
		}
		public void setCommodityId(String commodityId) {
			this.commodityId = commodityId;
		}
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
		public void setPrice(int price) {
			this.price = price;
		}
		public void setMarketId(String marketId) {
			this.marketId = marketId;
		}
		public void setSmuggled(boolean smuggled) {
			this.smuggled = smuggled;
		}
		public CommoditySpec getCommoditySpec() {
			// Looks up the spec through the global engine's economy on every call, so it needs a
			// running engine instance.
			return (CommoditySpec) CampaignEngine.getInstance().getEconomy().getCommoditySpec(commodityId);
		}
	}
	
	/**
	 * Batches moved to or from one market within roughly the last economy interval.
	 */
	public static class TransferTracker implements DoNotObfuscate {
		private transient List<TransferItem> transfers = new ArrayList<TransferItem>();

		// transfers are transient; they are saved here as quantity|price|elapsed triples
		private String s = null;

		/**
		 * Rebuilds the transient list after loading. A null or empty s means nothing was packed,
		 * which leaves the list empty. Parts are read three at a time in the order writeReplace wrote
		 * them.
		 */
		Object readResolve() {
			this.transfers = new ArrayList<TransferItem>();
			if (s != null && !s.isEmpty()) {
				String [] parts = s.split("\\|");
				for (int i = 0; i < parts.length; i += 3) {
					// The constructor cannot set elapsed, so the fields are assigned directly
					// after creating an empty item.
					TransferItem e = new TransferItem(0, 0);
					e.quantity = Integer.parseInt(parts[i + 0]); 
					e.price = Integer.parseInt(parts[i + 1]); 
					e.elapsed = Float.parseFloat(parts[i + 2]);
					transfers.add(e);
				}
				return this;
			} else
				return this;
		}
		/**
		 * Rebuilds s from the live list before each save. elapsed is rounded to two decimals; for
		 * example 0.4567 becomes round(45.67) = 46, then 0.46.
		 */
		Object writeReplace() {
			s = "";
			for (TransferItem e : transfers) {
				s += e.quantity;
				s += "|";
				s += e.price;
				s += "|";
				s += Math.round(e.getElapsed() * 100f)/100f;
				s += "|";
			}
			// Drops the trailing separator; an empty list leaves s empty, which readResolve reads
			// as no batches.
			if (s.length() > 0) s = s.substring(0,s.length() - 1);
			return this;
		}

		public List<TransferItem> getTransfers() {
			return transfers;
		}
		
		/**
		 * Merges into the newest batch while it is under one day old, so the list grows by at most
		 * one item per day. For example, if the last batch has elapsed 0.5 and quantity 20, adding
		 * 10.7 makes it 30, because the compound assignment truncates the sum to an int; a new
		 * batch likewise truncates both values.
		 */
		public void add(float quantity, float price) {
			if (!transfers.isEmpty()) {
				TransferItem last = transfers.get(transfers.size() - 1);
				// The one-day threshold is fixed here and does not follow SAMPLING_INTERVAL.
				if (last.elapsed < 1f) {
					// avoid constantly increasing the list within a single day
					last.quantity += quantity;
					last.price += price;
					return;
				}
			}
			TransferItem item = new TransferItem((int) quantity, (int) price);
			transfers.add(item);
		}
		/**
		 * Integer sum over every live batch; zero when the list is empty.
		 */
		public int getTotalQuantity() {
			int result = 0;
			for (TransferItem item : transfers) {
				result += item.quantity;
			}
			return result;
		}
		public int getTotalPrice() {
			int result = 0;
			for (TransferItem item : transfers) {
				result += item.price;
			}
			return result;
		}
		/**
		 * Ages every batch by days and deletes those whose elapsed now exceeds intervalAdvance,
		 * using the iterator so removal during traversal is allowed. A batch exactly at the limit
		 * survives one more call.
		 */
		public void advance(float days, float intervalAdvance) {
			Iterator<TransferItem> iter = transfers.iterator();
			while (iter.hasNext()) {
				TransferItem item = iter.next();
				item.elapsed += days;
				if (item.elapsed > intervalAdvance) {
					iter.remove();
				}
			}
		}
	}
	
	// < marketId, Tracker >
	private Map<String, TransferTracker> importsOpen = new LinkedHashMap<String, TransferTracker>(); // deterministic iteration order
	/**
	 * Same key scheme as importsOpen; smuggled and open flows for one market are tracked
	 * separately.
	 */
	private Map<String, TransferTracker> importsSmuggled = new LinkedHashMap<String, TransferTracker>();
	private Map<String, TransferTracker> exportsOpen = new LinkedHashMap<String, TransferTracker>();
	private Map<String, TransferTracker> exportsSmuggled = new LinkedHashMap<String, TransferTracker>();
	
	/**
	 * Demand, stockpile, import and export histories receive one sample per elapsed
	 * SAMPLING_INTERVAL in advance.
	 */
	private ValueHistory demandHistory = new ValueHistory();
	private ValueHistory stockpileHistory = new ValueHistory();
	private ValueHistory supplyHistory = new ValueHistory();
	private ValueHistory importHistory = new ValueHistory();
	private ValueHistory exportHistory = new ValueHistory();

	/**
	 * After deserialization, replaces a null demand or stockpile history with an empty one, so
	 * advance and the getters never see null for these two.
	 */
	Object readResolve() {
		if (demandHistory == null) {
			demandHistory = new ValueHistory();
		}
		if (stockpileHistory == null) {
			stockpileHistory = new ValueHistory();
		}
		return this;
	}
	

	private String commodityId;
	
	private String marketId;
	
	/**
	 * Read at sample time for the current stockpile and demand.
	 */
	private final CommodityOnMarket commodity;
	
	/**
	 * Starting at the interval means the first advance with any positive days takes a sample at
	 * once.
	 */
	private float sinceLastSample = SAMPLING_INTERVAL;
	
	public CommodityFlow(CommodityOnMarket commodity, String marketId) {
		this.commodity = commodity;
		this.commodityId = commodity.getId();
		this.marketId = marketId;
	}

	/**
	 * Trackers are aged and pruned before sampling, so the import and export samples exclude
	 * batches that just expired.
	 */
	public void advance(float days) {
		float interval = Economy.ECONOMY_INTERVAL_IN_GAME_DAYS;
		advance(importsOpen, days, interval);
		advance(importsSmuggled, days, interval);
		advance(exportsOpen, days, interval);
		advance(exportsSmuggled, days, interval);
		
		
		sinceLastSample += days;
		if (sinceLastSample > SAMPLING_INTERVAL) {
			// Takes one sample per whole interval crossed, all with the same current values. For
			// example, 1 + 2.5 = 3.5 gives samples at 3.5, 2.5 and 1.5, and the remaining 0.5
			// carries over.
			while (sinceLastSample > SAMPLING_INTERVAL) {
				sinceLastSample -= SAMPLING_INTERVAL;
				stockpileHistory.addSample(commodity.getStockpile());
				demandHistory.addSample(commodity.getDemand().getDemandValue());	
				importHistory.addSample(getTotalIncoming());
				exportHistory.addSample(getTotalOutgoing());
			}
		}
	}
	
	/**
	 * Keys are copied first because entries are removed from the map inside the loop. A tracker is
	 * removed once its total quantity is zero or less, whether it was emptied by expiry or never
	 * filled.
	 */
	public void advance(Map<String, TransferTracker> flow, float days, float intervalAdvance) {
		List<String> srcMarketIds = new ArrayList<String>(flow.keySet());
		for (String srcMarketId : srcMarketIds) {
			TransferTracker tracker = flow.get(srcMarketId);
			tracker.advance(days, intervalAdvance);
			if (tracker.getTotalQuantity() <= 0) {
				flow.remove(srcMarketId);
			}
		}
	}

	
	public TransferTracker getImportsOpen(String srcMarketId) {
		return getTracker(srcMarketId, importsOpen);
	}
	public TransferTracker getImportsSmuggled(String srcMarketId) {
		return getTracker(srcMarketId, importsSmuggled);
	}
	public TransferTracker getExportsOpen(String srcMarketId) {
		return getTracker(srcMarketId, exportsOpen);
	}
	public TransferTracker getExportsSmuggled(String srcMarketId) {
		return getTracker(srcMarketId, exportsSmuggled);
	}
	
	/**
	 * Creates and registers an empty tracker on first request, so merely asking adds a key. If
	 * nothing is added to it, the next advance removes it again.
	 */
	protected TransferTracker getTracker(String marketId, Map<String, TransferTracker> flow) {
		TransferTracker tracker = flow.get(marketId);
		if (tracker == null) {
			tracker = new TransferTracker();
			flow.put(marketId, tracker);
		}
		return tracker;
	}
	
	/**
	 * Sums batch quantities over every source market, open and smuggled alike.
	 */
	public float getTotalIncoming() {
		float incoming = 0;
		for (String srcMarketId : importsOpen.keySet()) {
			TransferTracker tracker = importsOpen.get(srcMarketId);
			incoming += tracker.getTotalQuantity();
		}
		
		for (String srcMarketId : importsSmuggled.keySet()) {
			TransferTracker  tracker = importsSmuggled.get(srcMarketId);
			incoming += tracker.getTotalQuantity();
		}
		return incoming;
	}


	/**
	 * Same as getTotalIncoming, over the export maps.
	 */
	public float getTotalOutgoing() {
		float outgoing = 0;
		for (String destMarketId : exportsOpen.keySet()) {
			TransferTracker tracker = exportsOpen.get(destMarketId);			
			outgoing += tracker.getTotalQuantity();
		}
		
		for (String destMarketId : exportsSmuggled.keySet()) {
			TransferTracker tracker = exportsSmuggled.get(destMarketId);			
			outgoing += tracker.getTotalQuantity();
		}
		return outgoing;
	}

	public float getTotalIncomingPrice() {
		return getTotalIncomingPrice(false);
	}
	
	/**
	 * With smuggledOnly the open trackers are skipped; smuggled trackers are always counted.
	 */
	public float getTotalIncomingPrice(boolean smuggledOnly) {
		float incomingPrice = 0;
		if (!smuggledOnly) {
			for (String srcMarketId : importsOpen.keySet()) {
				TransferTracker tracker = importsOpen.get(srcMarketId);
				incomingPrice += tracker.getTotalPrice();
			}
		}
		
		for (String srcMarketId : importsSmuggled.keySet()) {
			TransferTracker  tracker = importsSmuggled.get(srcMarketId);
			incomingPrice += tracker.getTotalPrice();
		}
		return incomingPrice;
	}


	public float getTotalOutgoingPrice() {
		return getTotalOutgoingPrice(false);
	}
	
	public float getTotalOutgoingPrice(boolean smuggledOnly) {
		float outgoingPrice = 0;
		if (!smuggledOnly) {
			for (String destMarketId : exportsOpen.keySet()) {
				TransferTracker tracker = exportsOpen.get(destMarketId);			
				outgoingPrice += tracker.getTotalPrice();
			}
		}
		for (String destMarketId : exportsSmuggled.keySet()) {
			TransferTracker tracker = exportsSmuggled.get(destMarketId);			
			outgoingPrice += tracker.getTotalPrice();
		}
		return outgoingPrice;
	}

	
	/**
	 * Sums prices, not quantities, of smuggled imports and exports.
	 */
	public float getTotalSmuggling() {
		return getTotalOutgoingPrice(true) + getTotalIncomingPrice(true);
	}
	
	
	/**
	 * Open entries come first, then smuggled ones, each in map insertion order. A market can
	 * appear twice, once per flag.
	 */
	public List<TransferTotalAPI> getIncoming() {
		List<TransferTotalAPI> result = new ArrayList<TransferTotalAPI>();
		for (String srcMarketId : importsOpen.keySet()) {
			TransferTracker tracker = importsOpen.get(srcMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), srcMarketId, false);
			result.add(total);
		}
		
		for (String srcMarketId : importsSmuggled.keySet()) {
			TransferTracker tracker = importsSmuggled.get(srcMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), srcMarketId, true);
			result.add(total);
		}
		
		return result;
	}

	public List<TransferTotalAPI> getOutgoing() {
		List<TransferTotalAPI> result = new ArrayList<TransferTotalAPI>();
		for (String destMarketId : exportsOpen.keySet()) {
			TransferTracker tracker = exportsOpen.get(destMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), destMarketId, false);
			result.add(total);
		}
		
		for (String destMarketId : exportsSmuggled.keySet()) {
			TransferTracker tracker = exportsSmuggled.get(destMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), destMarketId, true);
			result.add(total);
		}
		return result;
	}
	
	
	public List<TransferTotal> getSortedIncoming() {
		List<TransferTotal> result = new ArrayList<TransferTotal>();
		for (String srcMarketId : importsOpen.keySet()) {
			TransferTracker tracker = importsOpen.get(srcMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), srcMarketId, false);
			result.add(total);
		}
		
		for (String srcMarketId : importsSmuggled.keySet()) {
			TransferTracker tracker = importsSmuggled.get(srcMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), srcMarketId, true);
			result.add(total);
		}
		
		// Descending by quantity; signum maps the difference to -1, 0 or 1. Collections.sort is
		// stable, so ties keep the open-before-smuggled order.
		Collections.sort(result, new Comparator<TransferTotal>() {
			public int compare(TransferTotal o1, TransferTotal o2) {
				return (int) Math.signum(o2.quantity - o1.quantity);
			}});
		
		return result;
		
	}
	
	public List<TransferTotal> getSortedOutgoing() {
		List<TransferTotal> result = new ArrayList<TransferTotal>();
		for (String destMarketId : exportsOpen.keySet()) {
			TransferTracker tracker = exportsOpen.get(destMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), destMarketId, false);
			result.add(total);
		}
		
		for (String destMarketId : exportsSmuggled.keySet()) {
			TransferTracker tracker = exportsSmuggled.get(destMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), destMarketId, true);
			result.add(total);
		}
		
		// Same descending, stable ordering as getSortedIncoming.
		Collections.sort(result, new Comparator<TransferTotal>() {
			public int compare(TransferTotal o1, TransferTotal o2) {
				return (int) Math.signum(o2.quantity - o1.quantity);
			}});
		
		return result;
		
	}
	
	/**
	 * Builds the same open-then-smuggled candidates as getIncoming, then keeps the num largest.
	 */
	public List<TransferTotalAPI> getTopImports(int num) {
		List<TransferTotal> result = new ArrayList<TransferTotal>();
		for (String srcMarketId : importsOpen.keySet()) {
			TransferTracker tracker = importsOpen.get(srcMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), srcMarketId, false);
			result.add(total);
		}
		
		for (String srcMarketId : importsSmuggled.keySet()) {
			TransferTracker tracker = importsSmuggled.get(srcMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), srcMarketId, true);
			result.add(total);
		}
		
		return findTop(result, num);
	}

	public List<TransferTotalAPI> getTopExports(int num) {
		List<TransferTotal> result = new ArrayList<TransferTotal>();
		for (String destMarketId : exportsOpen.keySet()) {
			TransferTracker tracker = exportsOpen.get(destMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), destMarketId, false);
			result.add(total);
		}
		
		for (String destMarketId : exportsSmuggled.keySet()) {
			TransferTracker tracker = exportsSmuggled.get(destMarketId);			
			TransferTotal total = new TransferTotal(commodityId, tracker.getTotalQuantity(), tracker.getTotalPrice(), destMarketId, true);
			result.add(total);
		}
		
		return findTop(result, num);
	}
	
	/**
	 * Keeps the num largest positive quantities in a min-heap whose head is the smallest kept. For
	 * example, with quantities 5, 9, 2, 7 and num 2, the heap holds {5, 9}, skips 2, replaces 5
	 * with 7, and returns [9, 7]. The empty-input return is needed because PriorityQueue rejects
	 * an initial capacity below one.
	 */
	public List<TransferTotalAPI> findTop(Collection<TransferTotal> candidates, int num) {
		if (candidates.size() <= 0) return new ArrayList<TransferTotalAPI>();
		PriorityQueue<TransferTotal> queue = new PriorityQueue<TransferTotal>(candidates.size(), new Comparator<TransferTotal>() {
			public int compare(TransferTotal o1, TransferTotal o2) {
				return o1.quantity - o2.quantity;
			}});
		
		
		for (TransferTotal candidate : candidates) {
			// Entries with no positive quantity are never ranked.
			if (candidate.quantity <= 0) continue;
			// When num is zero or negative this branch never runs and peek is null, so the result
			// is empty.
			if (queue.size() < num) {
				queue.add(candidate);
			} else {
				TransferTotal top = queue.peek();
				// Only a strictly larger quantity displaces the head, so on ties the earlier
				// candidate stays.
				if (top != null && top.quantity < candidate.quantity) {
					queue.poll();
					queue.add(candidate);
				}
			}
		}
		
		List<TransferTotalAPI> result = new ArrayList<TransferTotalAPI>();
		
		// Polling yields ascending quantities; inserting each at index 0 reverses them into
		// descending order.
		while (!queue.isEmpty()) {
			TransferTotal item = queue.poll();
			result.add(0, item);
		}
		
		return result;
		
	}

	/**
	 * Returns the stored history object itself, not a copy.
	 */
	public ValueHistory getDemandHistory() {
		return demandHistory;
	}
	
	public ValueHistory getStockpileHistory() {
		return stockpileHistory;
	}
	
	/**
	 * Returns the stored supply history; advance adds no samples to it.
	 */
	public ValueHistory getSupplyHistory() {
		return supplyHistory;
	}
	
	public ValueHistory getImportHistory() {
		return importHistory;
	}
	
	public ValueHistory getExportHistory() {
		return exportHistory;
	}
	
	public CommodityOnMarket getCommodity() {
		return commodity;
	}
	
}
