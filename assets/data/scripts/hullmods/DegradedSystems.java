/*
 * Hull mod whose only effect is one negative flat modifier on the stats before the ship is built.
 * It leaves ordnance point costs alone and adds nothing after creation.
 */
package data.scripts.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

/**
 * Lasting damage: lowers the ship's maximum combat readiness by 10 percentage points.
 */
public class DegradedSystems extends BaseHullMod {

	public boolean affectsOPCosts() {
		return false;
	}

	public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
		// Combat readiness is a fraction here, so -0.1 stands for ten points.
		stats.getMaxCombatReadiness().modifyFlat(id, -0.1f);
	}

	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
	}
}
