package com.fs.starfarer.loading.specs;

import com.fs.starfarer.loading.LoadingUtils;

import java.awt.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The look shared by a family of hulls: the colour of their glows and flashes and of the jitter
 * when they jump. Read from a hull's "style" object; missing colours are white.
 */
public class HullStyle {

	private Color color = Color.white;
	private Color jitterColor = Color.white;
	private String texturePath = null;

	public HullStyle(JSONObject json) throws JSONException {
		// A hull with no "style" object keeps white colours and a null texture.
		if (json == null) return;
		if (json.has("color")) color = LoadingUtils.getColor(json, "color");
		if (json.has("jitterColor")) jitterColor = LoadingUtils.getColor(json, "jitterColor");
		// A missing "texture" leaves the path null.
		texturePath = json.optString("texture", null);
	}

	public Color getColor() {
		return color;
	}

	public Color getJitterColor() {
		return jitterColor;
	}

	/** The image of the glow round hulls of this style; null for the default. */
	public String getTexturePath() {
		return texturePath;
	}
}
