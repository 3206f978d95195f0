/* Stand-in for the maker's modding API: how a campaign ping looks, read from data/campaign/pings.json. */
package com.fs.starfarer.api.loading;

import com.fs.starfarer.loading.LoadingUtils;

import java.awt.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignPingSpec {

	private Color color = Color.white;
	private float width;
	private float minRange;
	private float range;
	private float duration;
	private float alphaMult;
	private float inFraction;
	private boolean invert;
	private boolean useFactionColor;

	public CampaignPingSpec(JSONObject json) throws JSONException {
		if (json.has("color")) color = LoadingUtils.getColor(json, "color");
		width = (float) json.optDouble("width", 10);
		minRange = (float) json.optDouble("minRange", 0);
		range = (float) json.optDouble("range", 100);
		duration = (float) json.optDouble("duration", 1);
		alphaMult = (float) json.optDouble("alphaMult", 1);
		inFraction = (float) json.optDouble("inFraction", 0.1);
		invert = json.optBoolean("invert", false);
		useFactionColor = json.optBoolean("useFactionColor", false);
	}

	public Color getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public float getMinRange() {
		return minRange;
	}

	public float getRange() {
		return range;
	}

	public float getDuration() {
		return duration;
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public float getInFraction() {
		return inFraction;
	}

	public boolean isInvert() {
		return invert;
	}

	public boolean isUseFactionColor() {
		return useFactionColor;
	}
}
