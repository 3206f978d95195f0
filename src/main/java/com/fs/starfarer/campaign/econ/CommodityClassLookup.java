/*
 * Returns the first primary spec of the demand class in spec-store order, else the first spec of
 * that class seen, else null when no spec has that class.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;

/**
 * The base commodity of a demand class: its primary commodity.
 */
public class CommodityClassLookup {

	public static CommoditySpec getCommodityForClass(String demandClass) {
		CommoditySpec first = null;
		for (CommoditySpec spec : SpecStore.getAllSpecs(CommoditySpec.class)) {
			if (!spec.getDemandClass().equals(demandClass)) continue;
			if (spec.isPrimary()) return spec;
			if (first == null) first = spec;
		}
		return first;
	}
}
