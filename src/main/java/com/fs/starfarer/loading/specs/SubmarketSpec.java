package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

import com.fs.starfarer.api.campaign.SubmarketPlugin;

/**
 * A submarket, read from a row of data/campaign/submarkets.csv: its place in a market's list of
 * submarkets and the class of its plugin.
 */
public class SubmarketSpec {

	private String id;
	private float order;
	private String plugin;

	public SubmarketSpec(JSONObject row) {
		// id and plugin are required, since getString throws when either key is missing.
		id = row.getString("id");
		// A row without an order gets 0.
		order = (float) row.optDouble("order", 0);
		plugin = row.getString("plugin");
	}

	public float getOrder() {
		return order;
	}

	public SubmarketPlugin getNewPluginInstance() {
		try {
			// Each call makes a new instance, so the class must declare a no-argument constructor
			// that can be reached.
			return (SubmarketPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Any failure, including a class that is not a SubmarketPlugin, is rethrown unchecked
			// with the id and class name.
			throw new RuntimeException("Submarket [" + id + "]: cannot create plugin [" + plugin + "]", e);
		}
	}
}
