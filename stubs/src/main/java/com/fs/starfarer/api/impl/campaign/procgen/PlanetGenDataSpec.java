/* Stand-in for the maker's modding API: how the generator varies a planet type, read from
   data/campaign/procgen/planet_gen_data.json; here the range of colours a planet of it takes. */
package com.fs.starfarer.api.impl.campaign.procgen;

import com.fs.starfarer.loading.LoadingUtils;

import java.awt.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanetGenDataSpec {

	private Color minColor;
	private Color maxColor;

	public PlanetGenDataSpec(JSONObject json) throws JSONException {
		minColor = LoadingUtils.getColor(json, "minColor");
		maxColor = LoadingUtils.getColor(json, "maxColor");
	}

	public Color getMinColor() {
		return minColor;
	}

	public Color getMaxColor() {
		return maxColor;
	}
}
