/*
 * Keeps one market's bids and contracts in two maps keyed by demand class; every add or remove
 * goes through getList, which creates an empty list for a class on first use, so classes keep
 * first-use order.
 */
package com.fs.starfarer.campaign.econ.contract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fs.starfarer.campaign.econ.Market;

/**
 * The accepted bids (as seller) and contracts (as buyer) of one market, by demand class.
 */
public class ExistingMarketContracts {
	public Market market;
	private Map<String, List<Bid>> bids = new LinkedHashMap<String, List<Bid>>();
	private Map<String, List<Contract>> contracts = new LinkedHashMap<String, List<Contract>>();

	public void addBid(String demandClass, Bid bid) {
		getList(bids, demandClass).add(bid);
	}

	public void removeBid(String demandClass, Bid bid) {
		// Drops only the first matching entry; removing an absent bid changes nothing but still
		// creates an empty list for that class.
		getList(bids, demandClass).remove(bid);
	}

	public void addContract(String demandClass, Contract contract) {
		getList(contracts, demandClass).add(contract);
	}

	public void removeContract(String demandClass, Contract contract) {
		getList(contracts, demandClass).remove(contract);
	}

	private static <T> List<T> getList(Map<String, List<T>> map, String demandClass) {
		List<T> list = map.get(demandClass);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(demandClass, list);
		}
		return list;
	}
}
