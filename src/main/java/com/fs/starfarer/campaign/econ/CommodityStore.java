/*
 * Gives commodity specs by id: each call builds a fresh map from every loaded spec, and single
 * lookups go straight to the spec store.
 */
package com.fs.starfarer.campaign.econ;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;

/**
 * The loaded commodity specs by id, in load order.
 */
public class CommodityStore {

	public static Map<String, CommoditySpec> getCommoditySpecMap() {
		Map<String, CommoditySpec> map = new LinkedHashMap<String, CommoditySpec>();
		for (CommoditySpec spec : SpecStore.getAllSpecs(CommoditySpec.class)) {
			// A repeated id overwrites the earlier value but keeps that id's first position in the
			// map.
			map.put(spec.getId(), spec);
		}
		return map;
	}

	public static CommoditySpec getCommoditySpec(String id) {
		return SpecStore.getSpec(CommoditySpec.class, id);
	}
}
