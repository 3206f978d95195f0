/*
 * Reads a market condition from a table row and keeps its supply and demand maps, hazard and
 * stability. getNewPluginInstance hands these to a new BaseMarketConditionPlugin on each call.
 */
package com.fs.starfarer.loading;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import com.fs.starfarer.api.campaign.econ.MarketConditionPlugin;
import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;

/**
 * A market condition, read from a row of data/campaign/market_conditions.csv: its name and its
 * effects ("supply" and "demand" as "id:amount,id:amount", "hazard", "stability").
 */
public class MarketConditionSpec {

	private String name;
	private Map<String, Float> supply;
	private Map<String, Float> demand;
	private float hazard;
	private float stability;

	public MarketConditionSpec(JSONObject row) {
		// The name falls back to the id only when the table has no name column.
		name = row.optString("name", row.getString("id"));
		supply = parseAmounts(row.optString("supply", ""));
		demand = parseAmounts(row.optString("demand", ""));
		hazard = (float) row.optDouble("hazard", 0);
		stability = (float) row.optDouble("stability", 0);
	}

	public String getName() {
		return name;
	}

	public MarketConditionPlugin getNewPluginInstance() {
		return new BaseMarketConditionPlugin(supply, demand, hazard, stability);
	}

	/** "ore:3,food:2" gives {ore=3, food=2}. */
	public static Map<String, Float> parseAmounts(String text) {
		Map<String, Float> result = new LinkedHashMap<String, Float>();
		// An empty text gives an empty map, and a repeated id keeps the last amount.
		for (String part : text.split(",")) {
			if (part.trim().isEmpty()) continue;
			// A piece without ":" has no kv[1], and a non-numeric amount makes parseFloat throw.
			String[] kv = part.split(":");
			result.put(kv[0].trim(), Float.parseFloat(kv[1].trim()));
		}
		return result;
	}
}
