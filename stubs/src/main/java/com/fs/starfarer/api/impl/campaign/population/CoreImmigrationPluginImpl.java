/* Stand-in for the maker's modding API implementation: the core immigration rules, as far as markets use them. */
package com.fs.starfarer.api.impl.campaign.population;

import com.fs.starfarer.api.campaign.econ.ImmigrationPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class CoreImmigrationPluginImpl implements ImmigrationPlugin {

	public static final float INCENTIVE_POINTS_EXTRA = 10f;
	public static final float INCENTIVE_CREDITS_PER_POINT = 100f;

	private MarketAPI market;

	public CoreImmigrationPluginImpl(MarketAPI market) {
		this.market = market;
	}

	/** A market of size n weighs 2^(n-1). */
	public float getWeightForMarketSize(float size) {
		return (float) Math.pow(2, size - 1);
	}

	/** Immigration points lost to hazard: 10 per 100% of hazard above the base 100%. */
	public static float getImmigrationHazardPenalty(MarketAPI market) {
		return Math.max(0f, market.getHazardValue() - 1f) * 10f;
	}
}
