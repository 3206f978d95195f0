/*
 * Turns a set's "tracks" array into a weighted picker of track file names; a track with no
 * "weight" counts as 1, so two unweighted tracks get equal weight.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.util.WeightedRandomPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of music tracks from data/config/music.json, picked among by weight.
 */
public class MusicSetSpec {

	private String id;
	private WeightedRandomPicker<String> trackPicker = new WeightedRandomPicker<String>();

	public MusicSetSpec(String id, JSONObject json) throws JSONException {
		this.id = id;
		// "tracks" is required, and an empty array leaves the picker empty.
		JSONArray tracks = json.getJSONArray("tracks");
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			trackPicker.add(track.getString("file"), (float) track.optDouble("weight", 1));
		}
	}

	public String getId() {
		return id;
	}

	public WeightedRandomPicker<String> getTrackPicker() {
		return trackPicker;
	}
}
