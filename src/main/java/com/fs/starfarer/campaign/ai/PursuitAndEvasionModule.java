/*
 * Each advance converts the frame's time to days. It then ends the current chase if needed, drops
 * a flight once the threat no longer qualifies, and only when idle scans for a new chase or threat
 * on the tracker's interval. Last, it steers the fleet: fleeing wins over chasing. target,
 * pursuitDays and orderedDaysLeft are changed only through pursueTarget and stopPursuit, which
 * keep them consistent. Every decision to chase or flee asks the fleet's AI whether the other
 * fleet is hostile and which encounter option it would pick. For a modular AI, it also needs the
 * strategic module's permission.
 */
package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

/**
 * Chases hostile fleets that the fleet's AI would fight and runs from the ones it would not,
 * within its detection ranges (edge to edge). A chase can also be ordered with pursueTarget; it
 * lasts at least the given days unless the target is lost.
 */
public class PursuitAndEvasionModule {

	private CampaignFleet fleet;
	private CampaignFleetAI ai;

	// in days; looks around for fleets to chase or flee each time it elapses
	private IntervalTracker tracker = new IntervalTracker(0.1f, 0.3f);

	/**
	 * Measured edge to edge by edgeDistance; a range of 0 or less turns that behaviour off.
	 */
	private float fleeDetectionRange = 500f;
	private float pursueDetectionRange = 500f;

	private SectorEntityToken target;
	private boolean follow;
	/**
	 * Can go negative. Once it is at or below 0, the chase goes on only while the target still
	 * qualifies.
	 */
	private float orderedDaysLeft;
	private float pursuitDays;

	private CampaignFleetAPI fleeingFrom;

	public PursuitAndEvasionModule(CampaignFleet fleet, CampaignFleetAI ai) {
		this.fleet = fleet;
		this.ai = ai;
	}

	public IntervalTracker getTracker() {
		return tracker;
	}

	public void setFleeDetectionRange(float fleeDetectionRange) {
		this.fleeDetectionRange = fleeDetectionRange;
	}

	public void setPursueDetectionRange(float pursueDetectionRange) {
		this.pursueDetectionRange = pursueDetectionRange;
	}

	public boolean isBusy() {
		return target != null || fleeingFrom != null;
	}

	public boolean isFleeing() {
		return fleeingFrom != null;
	}

	public SectorEntityToken getTarget() {
		return target;
	}

	/** Days spent chasing the current target. */
	public float getPursuitDays() {
		return pursuitDays;
	}

	public void pursueTarget(SectorEntityToken target, float days) {
		pursueTarget(target, days, false);
	}

	/**
	 * Chases the target for at least the given days; a follow keeps close without making contact.
	 * A null target ends the chase.
	 */
	public void pursueTarget(SectorEntityToken target, float days, boolean follow) {
		// Re-ordering the same target keeps the days already spent and only resets the days left.
		if (target != this.target) pursuitDays = 0f;
		this.target = target;
		this.follow = follow;
		orderedDaysLeft = days;
		// An ordered chase cancels any flight in progress.
		if (target != null) fleeingFrom = null;
	}

	public void advance(float amount) {
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);

		if (target != null) {
			pursuitDays += days;
			orderedDaysLeft -= days;
			// Uses 1.5 times the pickup range so chases don't flicker at the edge: with a range of
			// 500, a scanned target is picked up within 500 and kept until it is more than 750
			// away.
			if (isLost(target) || (orderedDaysLeft <= 0 && !wantsToPursue(target, pursueDetectionRange * 1.5f))) {
				stopPursuit();
			}
		}
		// Same idea for fleeing at twice the range: a threat met within 500 is fled until it is
		// more than 1000 away.
		if (fleeingFrom != null && !wantsToFlee(fleeingFrom, fleeDetectionRange * 2f)) {
			fleeingFrom = null;
		}

		tracker.advance(days);
		// Only an idle fleet scans, so a closer fleet never replaces the current target or threat.
		if (tracker.intervalElapsed() && !isBusy()) {
			lookAround();
		}

		if (fleeingFrom != null) {
			// heads straight away from the threat
			Vector2f away = Utils.getUnitVector(Utils.getAngle(fleeingFrom.getLocation(), fleet.getLocation()));
			away.scale(1000f);
			Vector2f.add(away, fleet.getLocation(), away);
			fleet.setMoveDestination(away.x, away.y);
			// Dropping the interaction target stops the fleet from making contact with the fleet
			// it is running from.
			if (fleet.getInteractionTarget() == fleeingFrom) fleet.setInteractionTarget(null);
		} else if (target != null) {
			fleet.setMoveDestination(target.getLocation().x, target.getLocation().y);
			// A follow sets only the move destination, so the fleet keeps close without starting
			// an encounter.
			if (!follow) fleet.setInteractionTarget(target);
		}
	}

	private void stopPursuit() {
		// Only clears the interaction target if it is still the chased entity, so a target set by
		// other code survives.
		if (fleet.getInteractionTarget() == target) fleet.setInteractionTarget(null);
		target = null;
		pursuitDays = 0f;
		orderedDaysLeft = 0f;
	}

	/** Picks the closest fleet to flee from, or else the closest one to chase. */
	private void lookAround() {
		if (fleet.getContainingLocation() == null) return;
		CampaignFleetAPI flee = null;
		CampaignFleetAPI pursue = null;
		float fleeDist = Float.MAX_VALUE;
		float pursueDist = Float.MAX_VALUE;
		for (CampaignFleetAPI other : fleet.getContainingLocation().getFleets()) {
			if (other == fleet) continue;
			float dist = edgeDistance(other);
			// Both checks run for each fleet. After the loop a threat wins over a chase target,
			// however close the chase target is.
			if (dist < fleeDist && wantsToFlee(other, fleeDetectionRange)) {
				flee = other;
				fleeDist = dist;
			}
			if (dist < pursueDist && wantsToPursue(other, pursueDetectionRange)) {
				pursue = other;
				pursueDist = dist;
			}
		}
		if (flee != null) {
			fleeingFrom = flee;
		} else if (pursue != null) {
			// A chase found by scanning has 0 ordered days, so from the next advance it lasts only
			// while the 1.5-times-range check passes.
			pursueTarget(pursue, 0f);
		}
	}

	private float edgeDistance(SectorEntityToken other) {
		// Negative when the two circles overlap, so overlapping fleets always fall inside any
		// positive range.
		return Utils.getDistance(fleet.getLocation(), other.getLocation()) - fleet.getRadius() - other.getRadius();
	}

	private boolean isLost(SectorEntityToken target) {
		// Non-fleet entities count as lost only when they leave the location; fleets also count as
		// lost when dead or empty.
		if (target.getContainingLocation() != fleet.getContainingLocation()) return true;
		if (target instanceof CampaignFleetAPI) {
			CampaignFleetAPI other = (CampaignFleetAPI) target;
			if (!other.isAlive() || other.isEmpty()) return true;
		}
		return false;
	}

	private boolean wantsToPursue(SectorEntityToken entity, float range) {
		// Range is checked first, before the AI is asked anything. Only fleets can be chased, even
		// by wantsToPursue.
		if (range <= 0 || edgeDistance(entity) > range) return false;
		if (!(entity instanceof CampaignFleetAPI)) return false;
		CampaignFleetAPI other = (CampaignFleetAPI) entity;
		if (!canEngage(other) || !ai.isHostileTo(other)) return false;
		if (ai.pickEncounterOption(null, other) != CampaignFleetAIAPI.EncounterOption.ENGAGE) return false;
		if (ai instanceof ModularFleetAIAPI) {
			return ((ModularFleetAIAPI) ai).getStrategicModule().isAllowedToEngage(other);
		}
		return true;
	}

	private boolean wantsToFlee(CampaignFleetAPI other, float range) {
		if (range <= 0 || edgeDistance(other) > range) return false;
		if (!canEngage(other) || !ai.isHostileTo(other)) return false;
		if (ai.pickEncounterOption(null, other) != CampaignFleetAIAPI.EncounterOption.DISENGAGE) return false;
		if (ai instanceof ModularFleetAIAPI) {
			return ((ModularFleetAIAPI) ai).getStrategicModule().isAllowedToEvade(other);
		}
		return true;
	}

	private boolean canEngage(CampaignFleetAPI other) {
		if (!other.isAlive() || other.isEmpty()) return false;
		// Both the other fleet and this fleet must be engageable; a non-CampaignFleet only needs
		// to be alive and non-empty.
		if (other instanceof CampaignFleet && !((CampaignFleet) other).canBeEngaged()) return false;
		return fleet.canBeEngaged();
	}
}
