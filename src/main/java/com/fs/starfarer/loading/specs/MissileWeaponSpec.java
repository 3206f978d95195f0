package com.fs.starfarer.loading.specs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A missile launcher ("specClass": "missile"): fires bursts of burstSize after chargeTime, with
 * flux per shot and per second of charging.
 */
public class MissileWeaponSpec extends BaseWeaponSpec {

	/**
	 * How the launcher is animated: not at all, a glow, or a glow with a flash when it fires.
	 */
	public static enum AnimationType {
		NONE, GLOW, GLOW_AND_FLASH
	}

	private AnimationType animationType;
	private String hardpointGunSpriteName, turretGunSpriteName;

	private int burstSize;
	private boolean interruptibleBurst;
	private float chargeTime;
	private float energyPerSecond;
	private float energyPerShot;

	public MissileWeaponSpec(JSONObject json) throws JSONException {
		super(json);
		// A launcher with no "burstSize" fires one shot per burst.
		burstSize = json.optInt("burstSize", 1);
		// The name must be exactly NONE, GLOW or GLOW_AND_FLASH, or valueOf throws
		// IllegalArgumentException.
		animationType = AnimationType.valueOf(json.optString("animationType", "NONE"));
		// The gun sprites fall back to the mount sprites. Those come from the base spec, so
		// super(json) must run first.
		hardpointGunSpriteName = json.optString("hardpointGunSprite", getHardpointSpriteName());
		turretGunSpriteName = json.optString("turretGunSprite", getTurretSpriteName());
		interruptibleBurst = json.optBoolean("interruptibleBurst", false);
		chargeTime = (float) json.optDouble("chargeTime", 0);
		energyPerSecond = (float) json.optDouble("energyPerSecond", 0);
		energyPerShot = (float) json.optDouble("energyPerShot", 0);
	}

	public AnimationType getAnimationType() {
		return animationType;
	}

	public String getHardpointGunSpriteName() {
		return hardpointGunSpriteName;
	}

	public String getTurretGunSpriteName() {
		return turretGunSpriteName;
	}

	public int getBurstSize() {
		return burstSize;
	}

	public boolean isInterruptibleBurst() {
		return interruptibleBurst;
	}

	public float getChargeTime() {
		return chargeTime;
	}

	public float getEnergyPerSecond() {
		return energyPerSecond;
	}

	public float getEnergyPerShot() {
		return energyPerShot;
	}
}
