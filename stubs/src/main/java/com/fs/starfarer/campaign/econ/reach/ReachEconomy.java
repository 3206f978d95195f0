/* Plain stand-in for the engine's economy model: it holds the markets, where they are and the trade connections between them; a step moves each commodity's stockpile by its supply and demand and reprices it. */
package com.fs.starfarer.campaign.econ.reach;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.MarketConnection;
import com.fs.starfarer.loading.CommoditySpec;

public class ReachEconomy {

	private List<MarketAPI> markets = new ArrayList<MarketAPI>();
	private Map<String, MarketAPI> idToMarket = new LinkedHashMap<String, MarketAPI>();
	private Map<String, MarketConnection> connections = new LinkedHashMap<String, MarketConnection>();

	private transient Map<LocationAPI, List<MarketAPI>> locationMap = new LinkedHashMap<LocationAPI, List<MarketAPI>>();
	private transient boolean locationCacheNeedsUpdate = true;

	Object readResolve() {
		locationMap = new LinkedHashMap<LocationAPI, List<MarketAPI>>();
		locationCacheNeedsUpdate = true;
		return this;
	}

	public List<MarketAPI> getMarkets() {
		return markets;
	}

	public Map<String, MarketAPI> getIdToMarket() {
		return idToMarket;
	}

	public void addMarket(MarketAPI market) {
		if (idToMarket.containsKey(market.getId())) return;
		markets.add(market);
		idToMarket.put(market.getId(), market);
		locationCacheNeedsUpdate = true;
	}

	public void removeMarket(MarketAPI market) {
		markets.remove(market);
		idToMarket.remove(market.getId());
		locationCacheNeedsUpdate = true;
	}

	public void setLocationCacheNeedsUpdate(boolean locationCacheNeedsUpdate) {
		this.locationCacheNeedsUpdate = locationCacheNeedsUpdate;
	}

	public void updateLocationMap() {
		if (!locationCacheNeedsUpdate) return;
		locationMap.clear();
		for (MarketAPI market : markets) {
			LocationAPI loc = market.getContainingLocation();
			if (loc == null) continue;
			List<MarketAPI> list = locationMap.get(loc);
			if (list == null) {
				list = new ArrayList<MarketAPI>();
				locationMap.put(loc, list);
			}
			list.add(market);
		}
		locationCacheNeedsUpdate = false;
	}

	public List<MarketAPI> getMarkets(LocationAPI location) {
		updateLocationMap();
		List<MarketAPI> list = locationMap.get(location);
		if (list == null) return new ArrayList<MarketAPI>();
		return new ArrayList<MarketAPI>(list);
	}

	public List<LocationAPI> getLocationsWithMarkets() {
		updateLocationMap();
		return new ArrayList<LocationAPI>(locationMap.keySet());
	}

	public List<StarSystemAPI> getStarSystemsWithMarkets() {
		List<StarSystemAPI> result = new ArrayList<StarSystemAPI>();
		for (LocationAPI loc : getLocationsWithMarkets()) {
			if (loc instanceof StarSystemAPI) result.add((StarSystemAPI) loc);
		}
		return result;
	}

	/** The trade connection between two markets, made on first use; its id is "a|b" in id order. */
	public MarketConnection getConnection(MarketAPI one, MarketAPI two) {
		String a = one.getId(), b = two.getId();
		String id = a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
		MarketConnection conn = connections.get(id);
		if (conn == null) {
			conn = new MarketConnection(id);
			connections.put(id, conn);
		}
		return conn;
	}

	/** Only the stockpile update is modelled; income and immigration are not. */
	public void nextStep(MainWorkTask.EconWorkParams params) {
		if (!params.withStockpileUpdate) return;
		for (MarketAPI market : new ArrayList<MarketAPI>(markets)) {
			if (!(market instanceof Market)) continue;
			for (CommodityOnMarketAPI com : market.getAllCommodities()) {
				if (com.isNonEcon()) continue;
				MainWorkTask2.updateStockpileAndPrice((Market) market, (CommoditySpec) com.getCommodity());
			}
		}
	}

	public List<MarketAPI> getMarketsInGroup(String marketIdInGroup) {
		MarketAPI market = idToMarket.get(marketIdInGroup);
		if (market == null) return new ArrayList<MarketAPI>();
		return getMarketsWithSameGroup(market);
	}

	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI marketInGroup) {
		return getMarketsWithSameGroup(marketInGroup, markets);
	}

	/** Markets share a group when their econ groups are equal; markets with no group form one. */
	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI marketInGroup, List<MarketAPI> markets) {
		String group = marketInGroup.getEconGroup();
		List<MarketAPI> result = new ArrayList<MarketAPI>();
		for (MarketAPI market : markets) {
			String other = market.getEconGroup();
			if (group == null ? other == null : group.equals(other)) result.add(market);
		}
		return result;
	}
}
