package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

/**
 * What a hull carries and needs, from its "capacity" object: cargo space, fuel, fuel used per
 * light year, and minimum and maximum crew. Missing values are zero.
 */
public class CapacitySpec {

	private float cargo;
	private float fuel;
	private float fuelUse;
	private float minCrew;
	private float maxCrew;

	public CapacitySpec(JSONObject json) {
		// A hull without a capacity object gets a spec with every value at zero, not a null spec.
		if (json == null) return;
		cargo = (float) json.optDouble("cargo", 0);
		fuel = (float) json.optDouble("fuel", 0);
		fuelUse = (float) json.optDouble("fuelUse", 0);
		minCrew = (float) json.optDouble("minCrew", 0);
		maxCrew = (float) json.optDouble("maxCrew", 0);
	}

	public float getCargo() {
		return cargo;
	}

	public float getFuel() {
		return fuel;
	}

	public float getFuelUse() {
		return fuelUse;
	}

	public float getMinCrew() {
		return minCrew;
	}

	public float getMaxCrew() {
		return maxCrew;
	}
}
