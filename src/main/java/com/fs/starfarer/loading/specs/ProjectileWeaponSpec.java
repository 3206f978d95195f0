package com.fs.starfarer.loading.specs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gun that fires projectiles ("specClass": "projectile").
 */
public class ProjectileWeaponSpec extends BaseWeaponSpec {

	public ProjectileWeaponSpec(JSONObject json) throws JSONException {
		super(json);
	}
}
