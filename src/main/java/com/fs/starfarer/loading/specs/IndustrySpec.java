/*
 * Reads one industry row into a name, income, upkeep, and supply and demand maps, then hands those
 * values to a new BaseIndustry for each market that asks. The name falls back to the id, and the
 * money values fall back to 0.
 */
package com.fs.starfarer.loading.specs;

import java.util.Map;

import org.json.JSONObject;

import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.loading.MarketConditionSpec;

/**
 * An industry, read from a row of data/campaign/industries.csv: its name, monthly income and
 * upkeep, and what it supplies and demands ("id:amount,id:amount").
 */
public class IndustrySpec {

	private String id;
	private String name;
	private float income;
	private float upkeep;
	private Map<String, Float> supply;
	private Map<String, Float> demand;

	public IndustrySpec(JSONObject row) {
		id = row.getString("id");
		name = row.optString("name", id);
		income = (float) row.optDouble("income", 0);
		upkeep = (float) row.optDouble("upkeep", 0);
		// A missing column is passed to MarketConditionSpec.parseAmounts as an empty string.
		supply = MarketConditionSpec.parseAmounts(row.optString("supply", ""));
		demand = MarketConditionSpec.parseAmounts(row.optString("demand", ""));
	}

	public Industry getNewPluginInstance(MarketAPI market) {
		// Each call builds a separate industry for the given market, and every one of them gets
		// this spec's supply and demand maps.
		return new BaseIndustry(id, name, market, income, upkeep, supply, demand);
	}
}
