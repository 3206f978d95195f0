/*
 * Reads the weapon through BaseWeaponSpec, then two optional effect blocks, a muzzle flash and
 * smoke, each built only when its object is present.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.loading.MuzzleFlashSpec;
import com.fs.starfarer.loading.LoadingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gun that fires projectiles ("specClass": "projectile"), with the flash and smoke of its shots.
 */
public class ProjectileWeaponSpec extends BaseWeaponSpec {

	private MuzzleFlashSpec muzzleFlashSpec;
	private SmokeSpec smokeSpec;

	public ProjectileWeaponSpec(JSONObject json) throws JSONException {
		super(json);
		JSONObject flash = json.optJSONObject("muzzleFlash");
		// Without "muzzleFlash" the spec stays null; with it, every key read here is required, and
		// a missing one throws JSONException.
		if (flash != null) {
			muzzleFlashSpec = new MuzzleFlashSpec((float) flash.getDouble("length"), (float) flash.getDouble("spread"),
					(float) flash.getDouble("sizeMin"), (float) flash.getDouble("sizeRange"), (float) flash.getDouble("duration"),
					flash.getInt("count"), LoadingUtils.getColor(flash, "color"));
		}
		JSONObject smoke = json.optJSONObject("smoke");
		// "smoke" follows the same rule, and its "count" and "reverseCount" become the two
		// particle counts of SmokeSpec.
		if (smoke != null) {
			smokeSpec = new SmokeSpec((float) smoke.getDouble("sizeMin"), (float) smoke.getDouble("sizeRange"),
					(float) smoke.getDouble("radius"), (float) smoke.getDouble("duration"), smoke.getInt("count"),
					(float) smoke.getDouble("reverseRadius"), (float) smoke.getDouble("reverseDuration"),
					(float) smoke.getDouble("reverseSpread"), smoke.getInt("reverseCount"), LoadingUtils.getColor(smoke, "color"));
		}
	}

	/** Null when the gun makes no flash. */
	public MuzzleFlashSpec getMuzzleFlashSpec() {
		return muzzleFlashSpec;
	}

	/** Null when the gun makes no smoke. */
	public SmokeSpec getSmokeSpec() {
		return smokeSpec;
	}
}
