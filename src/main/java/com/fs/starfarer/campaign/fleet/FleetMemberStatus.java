package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.fleet.FleetMemberStatusAPI;
import com.fs.starfarer.campaign.battle.AutoresolveData;
import com.fs.starfarer.combat.entities.Ship;

/**
 * A fleet member's hull damage, as the fraction of its hull left.
 */
public class FleetMemberStatus implements FleetMemberStatusAPI {

	private float hullFraction = 1f;

	public FleetMemberStatus(FleetMember member) {
	}

	public float getHullFraction() {
		return hullFraction;
	}

	public boolean needsRepairs() {
		return hullFraction < 1f;
	}

	public void repairFully() {
		hullFraction = 1f;
	}

	/**
	 * The damage is the hull lost in all, so the hull left is one less the damage, at least zero.
	 */
	public void updateFromAutoresolveData(AutoresolveData data) {
		// Damage above 1 still leaves a hull of 0. For example, damage 0.3 leaves 0.7.
		hullFraction = Math.max(0f, 1f - data.getDamage().get());
	}

	/**
	 * The combat ship starts with the hull this member has left.
	 */
	public void applyToShip(Ship ship, int combatSide) {
		ship.setHitpoints(ship.getMaxHitpoints() * hullFraction);
	}
}
