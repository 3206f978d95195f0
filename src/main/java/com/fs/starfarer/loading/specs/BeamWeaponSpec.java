package com.fs.starfarer.loading.specs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beam ("specClass": "beam"): continuous, or a burst beam that fires for burstDuration after
 * charging up for chargeupTime, using energyPerSecond flux while it fires.
 */
public class BeamWeaponSpec extends BaseWeaponSpec {

	private float energyPerSecond;
	private float burstDuration;
	private float chargeupTime;

	public BeamWeaponSpec(JSONObject json) throws JSONException {
		super(json);
		// Unlike the optional values below, energyPerSecond is required for a beam and throws if
		// missing.
		energyPerSecond = (float) json.getDouble("energyPerSecond");
		burstDuration = (float) json.optDouble("burstDuration", 0);
		chargeupTime = (float) json.optDouble("chargeupTime", 0);
	}

	/**
	 * A missing or zero burstDuration makes the beam continuous.
	 */
	public boolean isBurstBeam() {
		return burstDuration > 0;
	}

	public float getEnergyPerSecond() {
		return energyPerSecond;
	}

	public float getBurstDuration() {
		return burstDuration;
	}

	public float getChargeupTime() {
		return chargeupTime;
	}
}
