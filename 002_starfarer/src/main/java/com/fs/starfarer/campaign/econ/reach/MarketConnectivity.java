package com.fs.starfarer.campaign.econ.reach;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.econ.Economy;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a graph of nodes keyed by market id over a fixed market list. Node links are kept per
 * node; nodes are created lazily on first lookup.
 */
public class MarketConnectivity {

	private List<MarketAPI> markets;
	private Map<String, Node> nodesByMarketId = new LinkedHashMap<String, Node>();
	
	public MarketConnectivity(List<MarketAPI> markets) {
		this.markets = markets;
	}

	public void connectAll() {
		nodesByMarketId.clear();
		for (int i = 0; i < markets.size(); i++) {
			connectFrom(i);
		}
	}
	
	
	/**
	 * Visits each unordered pair once, since j starts at i + 1. With 4 markets, index 0 pairs with
	 * 1, 2 and 3, and index 3 pairs with none. Each pair's distance is converted from map units to
	 * light years; pairs within the economy's trade range are linked both ways.
	 */
	public void connectFrom(int i) {
		float unitsPerLightYear = Misc.getUnitsPerLightYear();
		
		MarketAPI from = markets.get(i);
		Node n = getNode(from);
		for (int j = i + 1; j < markets.size(); j++) {
			MarketAPI to = markets.get(j);
			float ly = Misc.getDistance(from.getLocation(), to.getLocation()) / unitsPerLightYear;
			Node n2 = getNode(to);
			if (ly <= Economy.RANGE_FOR_MAX_EXOTIC_DEMAND) {
				n.otherLinks.add(n2);
				n2.otherLinks.add(n);
			}
		}
	}
	
	/**
	 * A direct link counts as connected before any search. The visited set is fresh per call, so
	 * results do not depend on earlier queries.
	 */
	public boolean isConnected(MarketAPI from, MarketAPI to) {
		Set<Node> visited = new HashSet<Node>();
		Node n = getNode(from);
		Node dest = getNode(to);
		
		for (Node d : n.directLinks) {
			if (d == dest) return true;
		}
		
		return hasPath(n, dest, visited, n);
	}
	
	/**
	 * Only passes through nodes whose faction matches either the starting node or the destination.
	 */
	public boolean hasPath(Node curr, Node to, Set<Node> visited, Node from) {
		
		if (curr == to) return true;
		
		// Neighbors only end the search when they are the destination. They are never recursed
		// into.
		for (Node d : curr.neighbors) {
			if (d.market.getFaction() != from.market.getFaction()) {
				if (d.market.getFaction() != to.market.getFaction()) continue;
			}
			if (d == to) return true; 
		}
		
		for (Node d : curr.otherLinks) {
			if (d == to) return true;
			if (d.market.getFaction() != from.market.getFaction()) {
				if (d.market.getFaction() != to.market.getFaction()) continue;
			}
			if (visited.contains(d)) continue;
			visited.add(d);
			if (hasPath(d, to, visited, from)) return true;
		}
		
		return false;
	}
	
	/**
	 * Creates and registers a node when the id is unseen, so two calls with the same market id
	 * share one node.
	 */
	public Node getNode(MarketAPI market) {
		Node n = nodesByMarketId.get(market.getId());
		if (n == null) {
			n = new Node();
			n.market = market;
			nodesByMarketId.put(market.getId(), n);
		}
		return n;
	}
	
	
	public static class Node {
		public MarketAPI market;
		public Set<Node> directLinks = new LinkedHashSet<Node>();
		public Set<Node> otherLinks = new LinkedHashSet<Node>();
		public Set<Node> neighbors = new LinkedHashSet<Node>();
		public boolean visited;
	}
	
}
