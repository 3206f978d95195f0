/*
 * Binds a market condition id to a market, the condition's spec and its plugin. Both the
 * constructor and deserialization go through readResolve, which finds the spec, builds the
 * per-instance modifier id and creates the plugin if there is none. When the plugin reports itself
 * as transient, writeReplace stores a copy without it, so loading creates a new plugin.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionPlugin;
import com.fs.starfarer.api.impl.campaign.procgen.ConditionGenDataSpec;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.MarketConditionSpec;
import com.fs.util.DoNotObfuscate;

public class MarketCondition implements DoNotObfuscate, MarketConditionAPI {
	
	private String id;
	
	
	/**
	 * Transient, so it is looked up again by readResolve after loading.
	 */
	private transient MarketConditionSpec spec;
	private MarketConditionPlugin plugin;
	/**
	 * A fresh UID for each instance, so two conditions with the same id still get different
	 * modifier ids.
	 */
	private String unique = Misc.genUID();
	private MarketAPI market;
	private boolean isSurveyed = true;
	
	/**
	 * Built as id + "_" + unique; for example, id "foo" with unique "u1" gives "foo_u1".
	 */
	private transient String idForMod = null;
	
	/**
	 * Used only by writeReplace; the UID its initializer generates is overwritten there.
	 */
	@SuppressWarnings("unused")
	private MarketCondition() {}
	public MarketCondition(String id, MarketAPI market) {
		this.id = id;
		this.market = market;
		// Shares the setup done on load, so an id with no spec throws right here.
		readResolve();
	}
	
	Object readResolve() {
		idForMod = id + "_" + unique;
		spec = SpecStore.getSpec(MarketConditionSpec.class, id);
		if (spec == null) {
			throw new RuntimeException("Market condition [" + id + "] not found");
		}
		// A plugin restored with the instance is kept; otherwise a new one is made and initialized
		// with this market and condition.
		if (plugin == null) {
			plugin = spec.getNewPluginInstance();
			plugin.init(market, this);
		}
		
		return this;
	}
	
	/**
	 * The copy keeps id, market, spec, unique and survey state, so readResolve rebuilds the same
	 * modifier id with a fresh plugin.
	 */
	Object writeReplace() {
		if (plugin != null && plugin.isTransient()) {
			MarketCondition other = new MarketCondition();
			other.id = id;
			other.market = market;
			other.spec = spec;
			other.unique = unique;
			other.isSurveyed = isSurveyed;
			other.plugin = null;
			return other;
		}
		return this;
	}
	
	
	public MarketAPI getMarket() {
		return market;
	}
	public String getIdForPluginModifications() {
		return idForMod;
	}
	public String getId() {
		return id;
	}
	/**
	 * The plugin's name takes priority; the spec name is used when there is no plugin or it
	 * returns null.
	 */
	public String getName() {
		if (plugin != null) {
			String name = plugin.getName();
			if (name != null) return name;
		}
		return spec.getName();
	}
	public MarketConditionPlugin getPlugin() {
		return plugin;
	}
	public MarketConditionSpec getSpec() {
		return spec;
	}

	public boolean isSurveyed() {
		return isSurveyed;
	}
	public void setSurveyed(boolean isSurveyed) {
		this.isSurveyed = isSurveyed;
	}
	
	/**
	 * Any lookup result that is not a ConditionGenDataSpec, null included, gives false.
	 */
	public boolean requiresSurveying() {
		Object genSpec = Global.getSettings().getSpec(ConditionGenDataSpec.class, id, true);
		if (genSpec instanceof ConditionGenDataSpec) {
			ConditionGenDataSpec gs = (ConditionGenDataSpec) genSpec;
			return gs.isRequiresSurvey();
		}
		
		return false;
	}
	
	public ConditionGenDataSpec getGenSpec() {
		Object genSpec = Global.getSettings().getSpec(ConditionGenDataSpec.class, id, true);
		if (genSpec instanceof ConditionGenDataSpec) {
			ConditionGenDataSpec gs = (ConditionGenDataSpec) genSpec;
			return gs;
		}
		return null;
	}

	/**
	 * Treated as planetary when there is no plugin.
	 */
	public boolean isPlanetary() {
		if (getPlugin() == null) return true;
		return getPlugin().isPlanetary();
	}
	
	@Override
	public String toString() {
		return getName() + " id: " + getId() + ", " + getIdForPluginModifications();
	}
}
