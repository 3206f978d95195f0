package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.TacticalModulePlugin;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.EmergencyBurnAbility;

import org.lwjgl.util.vector.Vector2f;

/**
 * Moves the fleet to the travel destination the strategic module sets, unless the pursuit and
 * evasion module is busy chasing or fleeing; priority targets are handed to that module.
 */
public class TacticalModule implements TacticalModulePlugin {

	private CampaignFleet fleet;
	private PursuitAndEvasionModule pursuit;
	private Vector2f travelDest;
	private SectorEntityToken priorityTarget;

	public TacticalModule(CampaignFleet fleet, PursuitAndEvasionModule pursuit) {
		this.fleet = fleet;
		this.pursuit = pursuit;
	}

	public boolean isBusy() {
		return pursuit.isBusy();
	}

	public boolean isFleeing() {
		return pursuit.isFleeing();
	}

	public SectorEntityToken getTarget() {
		return pursuit.getTarget();
	}

	public float getPursuitDays() {
		return pursuit.getPursuitDays();
	}

	/** Where to go this frame; without one the fleet's movement is left alone. */
	public void setTravelDestination(Vector2f dest, float priority) {
		// The destination is copied, so later changes to the caller's vector do not move it.
		// priority is not used.
		travelDest = dest == null ? null : new Vector2f(dest);
	}

	/** A null target ends a chase this module started; chases the fleet started itself go on. */
	public void setPriorityTarget(SectorEntityToken target, float days, boolean follow) {
		// A non-null target replaces any current chase and cancels a flight.
		if (target != null) {
			pursuit.pursueTarget(target, days, follow);
		} else if (priorityTarget != null && pursuit.getTarget() == priorityTarget) {
			pursuit.pursueTarget(null, 0f);
		}
		priorityTarget = target;
	}

	public void advance(float amount) {
		// A chase or flight takes over; travel resumes once the pursuit module is idle.
		if (!pursuit.isBusy() && travelDest != null) {
			fleet.setMoveDestination(travelDest.x, travelDest.y);
			// the strategic module asks for an emergency burn to cross a star's corona
			AbilityPlugin burn = fleet.getAbility(EmergencyBurnAbility.ID);
			// Burns only if the fleet has the ability and the memory flag is set.
			if (burn != null && fleet.getMemoryWithoutUpdate().getBoolean("$ai_useEBForTravel")) {
				burn.activate();
			}
		}
		// Cleared every frame, so the destination must be set again each frame or the fleet keeps
		// its last move destination.
		travelDest = null;
	}

	/**
	 * Whether the fleet knows where the target is when it is in another location. Fixed entities
	 * (planets, stations, jump points) stay where they are, so their location is always known; a
	 * fleet that jumped away is only known while it is still in the same location.
	 */
	public static boolean knowsIfTargetJumped(CampaignFleetAPI fleet, SectorEntityToken target) {
		// Non-fleet targets always count as known.
		if (!(target instanceof CampaignFleetAPI)) return true;
		return target.getContainingLocation() == fleet.getContainingLocation();
	}
}
