package com.fs.starfarer.loading.specs;

import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.loading.FormationType;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.loading.SpecStore;

/**
 * A fighter wing, read from its .wing file: the variant its fighters fly, how many, their role
 * and formation, ordnance point cost, fleet points and value.
 */
public class FighterWingSpec implements FighterWingSpecAPI {

	private String id;
	private String variantId;
	private int opCost;
	private int fleetPoints;
	private float baseValue;
	private int numFighters;
	private String role;
	private FormationType formation;

	public FighterWingSpec(JSONObject json) throws JSONException {
		id = json.getString("id");
		// id, variant, OPs and fleetPoints are required, and a missing one throws JSONException.
		variantId = json.getString("variant");
		opCost = json.getInt("OPs");
		fleetPoints = json.getInt("fleetPoints");
		baseValue = (float) json.optDouble("baseValue", 0);
		// Without num, a wing has one fighter.
		numFighters = json.optInt("num", 1);
		// The role stays a string. The comparisons below are case-sensitive, so any other value
		// makes every role check false.
		role = json.optString("role", "FIGHTER");
		// Must be a FormationType constant name, and it defaults to V.
		formation = FormationType.valueOf(json.optString("formation", "V"));
	}

	public String getId() {
		return id;
	}

	public String getVariantId() {
		return variantId;
	}

	/** The wing's ordnance point cost; stats may be null. */
	public int getOpCost(MutableShipStatsAPI stats) {
		return opCost;
	}

	public int getFleetPoints() {
		return fleetPoints;
	}

	public float getBaseValue() {
		return baseValue;
	}

	public int getNumFighters() {
		return numFighters;
	}

	/** The wing's role is one of FIGHTER, BOMBER, INTERCEPTOR, ASSAULT, SUPPORT. */
	public boolean isRegularFighter() {
		return "FIGHTER".equals(role);
	}

	public boolean isBomber() {
		return "BOMBER".equals(role);
	}

	public boolean isInterceptor() {
		return "INTERCEPTOR".equals(role);
	}

	public boolean isAssault() {
		return "ASSAULT".equals(role);
	}

	public boolean isSupport() {
		return "SUPPORT".equals(role);
	}

	/** The formation the wing flies in. */
	public FormationType getFormation() {
		return formation;
	}

	public HullVariantSpec getVariant() {
		// Looked up on each call, and null while no variant with that id is stored.
		return SpecStore.getSpec(HullVariantSpec.class, variantId);
	}
}
