/* Stand-in for the maker's modding API implementation: a population as weights per faction. */
package com.fs.starfarer.api.impl.campaign.population;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopulationComposition {

	private Map<String, Float> comp = new LinkedHashMap<String, Float>();
	private float weight = 0f;

	public void add(String factionId, float weight) {
		Float prev = comp.get(factionId);
		comp.put(factionId, (prev == null ? 0f : prev) + weight);
	}

	/** The total weight becomes the sum of the factions' weights. */
	public void updateWeight() {
		weight = 0f;
		for (float w : comp.values()) weight += w;
	}
}
