/*
 * Ties a market to a submarket spec id; the constructor fetches the spec and builds and
 * initialises a new plugin, while readResolve refetches only the spec after loading.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.SubmarketSpec;

/**
 * A submarket of a market, made from its spec, with its own plugin.
 */
public class Submarket implements SubmarketAPI {

	private final Market market;
	private final String specId;
	/**
	 * Transient, so it is not saved; readResolve restores it from specId.
	 */
	private transient SubmarketSpec spec;
	private SubmarketPlugin plugin;

	public Submarket(Market market, String specId) {
		this.market = market;
		this.specId = specId;
		spec = SpecStore.getSpec(SubmarketSpec.class, specId);
		plugin = spec.getNewPluginInstance();
		// init receives this submarket only after spec and plugin are both set.
		plugin.init(this);
	}

	Object readResolve() {
		// Only the spec is refetched; the plugin is kept as loaded, not rebuilt or re-initialised.
		spec = SpecStore.getSpec(SubmarketSpec.class, specId);
		return this;
	}

	public Market getMarket() {
		return market;
	}

	public String getSpecId() {
		return specId;
	}

	public SubmarketSpec getSpec() {
		return spec;
	}

	public SubmarketPlugin getPlugin() {
		return plugin;
	}
}
