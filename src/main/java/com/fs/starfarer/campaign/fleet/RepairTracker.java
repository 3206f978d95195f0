package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.RepairTrackerAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipStats;

import java.util.ArrayList;
import java.util.List;

/**
 * A fleet member's combat readiness (CR) and mothball state.
 */
public class RepairTracker implements RepairTrackerAPI {

	/** One change of CR and what caused it. */
	public static class CREvent {
		public float amount;
		public String description;
		public CREvent(float amount, String description) {
			this.amount = amount;
			this.description = description;
		}
	}

	private FleetMember member;
	// a new ship starts at the base CR for its crew's level
	private float baseCR = FleetMember.getBaseCRForCrewXPLevel();
	private boolean mothballed = false;
	private boolean crashMothballed = false;
	private boolean suspendRepairs = false;
	private float crRecoveryPerDay = 0f;
	private List<CREvent> recentEvents = new ArrayList<CREvent>();

	public RepairTracker(FleetMember member) {
		this.member = member;
	}

	/**
	 * The base CR, capped by what the ship can hold now.
	 */
	public float getCR() {
		// The max CR can drop below the base CR when stats change, while the base CR stays the
		// same.
		return Math.min(getBaseCR(), getMaxCR());
	}

	public float getBaseCR() {
		return baseCR;
	}

	/**
	 * The base CR for the crew's level, with the ship's modifiers (crew fraction, hull mods),
	 * kept within 0..1.
	 */
	public float getMaxCR() {
		// Without stats, the crew-level base is returned without the 0..1 clamp.
		if (member.getStats() == null) return FleetMember.getBaseCRForCrewXPLevel();
		float max = member.getStats().getMaxCombatReadiness().computeEffective(FleetMember.getBaseCRForCrewXPLevel());
		return Math.max(0f, Math.min(1f, max));
	}

	/**
	 * Adds amount (negative for a loss) to the base CR, kept within 0 and the max CR.
	 */
	public void applyCREvent(float amount, String description) {
		// The event records the amount asked for, not the amount applied. With a base of 0.9, a
		// max of 1 and +0.2, the base becomes 1 but 0.2 is recorded.
		baseCR = Math.max(0f, Math.min(getMaxCR(), getBaseCR() + amount));
		recentEvents.add(new CREvent(amount, description));
	}

	public List<CREvent> getRecentEvents() {
		return recentEvents;
	}

	public boolean isMothballed() {
		return mothballed;
	}

	public void setMothballed(boolean mothballed) {
		this.mothballed = mothballed;
		// Stats are rebuilt straight away so the mothball state takes effect.
		member.updateStats();
	}

	public boolean isCrashMothballed() {
		return crashMothballed;
	}

	public void setCrashMothballed(boolean crashMothballed) {
		this.crashMothballed = crashMothballed;
	}

	public boolean isSuspendRepairs() {
		return suspendRepairs;
	}

	/**
	 * Takes the CR recovery rate from the member's current stats.
	 */
	public void updateRates() {
		// Without stats, the previous rate is kept.
		if (member.getStats() == null) return;
		// Stored as a fraction per day, for example 5% becomes 0.05.
		crRecoveryPerDay = member.getStats().getBaseCRRecoveryRatePercentPerDay().getModifiedValue() / 100f;
	}

	/**
	 * Days to recover the missing CR and hull at the recovery rate, whatever the supplies carried.
	 */
	public float getRemainingRepairAndRecoveryTimeIgnoringLR() {
		// A rate of zero or less reports 0 days rather than dividing by zero.
		if (crRecoveryPerDay <= 0) return 0f;
		// Missing CR and missing hull are added and recovered at the same rate. For example, 0.2
		// CR and 0.3 hull at 0.05 a day take 10 days. A base CR above the max adds a negative
		// share.
		float missing = (getMaxCR() - getBaseCR()) + (1f - member.getStatus().getHullFraction());
		return Math.max(0f, missing) / crRecoveryPerDay;
	}

	public float computeRepairednessFraction() {
		return member.getStatus().getHullFraction();
	}

	// Scuttling salvages what the remaining hull holds, by its fleet points: supplies at one per
	// point, fuel at a half and heavy machinery at a quarter.
	public float getSuppliesFromScuttling() {
		// Each amount is truncated. With 20 fleet points and 0.75 hull left, this gives 15
		// supplies, 7 fuel (from 7.5) and 3 heavy machinery (from 3.75).
		return (int) (member.getFleetPointCost() * member.getStatus().getHullFraction());
	}

	public float getFuelFromScuttling() {
		return (int) (member.getFleetPointCost() * 0.5f * member.getStatus().getHullFraction());
	}

	public float getHeavyMachineryFromScuttling() {
		return (int) (member.getFleetPointCost() * 0.25f * member.getStatus().getHullFraction());
	}

	/**
	 * CR under one half slows a ship, down to 30% slower at zero CR.
	 */
	public static void applyCRToStats(float cr, ShipStats stats, ShipAPI.HullSize size) {
		String id = "cr_effect";
		if (cr < 0.5f) {
			// Falls off linearly: CR 0.25 gives 0.85 and CR 0 gives 0.7.
			stats.getMaxSpeed().modifyMult(id, 1f - 0.3f * (0.5f - cr) / 0.5f);
		} else {
			// At one half or above, the modifier is removed, so any earlier slowdown goes away.
			stats.getMaxSpeed().unmodify(id);
		}
	}

	public static void applyCRToShip(float cr, Ship ship) {
		ship.setCurrentCR(cr);
	}
}
