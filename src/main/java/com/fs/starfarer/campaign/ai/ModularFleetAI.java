package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.AssignmentModulePlugin;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.campaign.fleet.CampaignFleet;

/**
 * The AI the engine gives campaign fleets. The assignment queue, logistics and encounter answers
 * are CampaignFleetAI's; each frame the strategic module then turns the current assignment into
 * travel, patrols, orbits and jumps, and the tactical module moves the fleet there.
 */
public class ModularFleetAI extends CampaignFleetAI implements ModularFleetAIAPI, AssignmentModulePlugin {

	private StrategicModule strategic;
	private TacticalModule tactical;
	private NavModule nav;

	public ModularFleetAI(CampaignFleet fleet) {
		super(fleet);
		strategic = new StrategicModule(fleet, this);
		// The tactical module shares the base AI's pursuit module, so chases started by either
		// side are the same chase.
		tactical = new TacticalModule(fleet, getPursuitAndEvasionModule());
		nav = new NavModule();
	}

	/**
	 * Order matters. The strategic module sets this frame's travel destination and priority target
	 * before the tactical module acts on them, and the tactical module clears the destination
	 * after each advance.
	 */
	public void advance(float amount) {
		super.advance(amount);
		nav.advance(amount);
		strategic.advance(amount);
		tactical.advance(amount);
	}

	public AssignmentModulePlugin getAssignmentModule() {
		// This AI is its own assignment module.
		return this;
	}

	public StrategicModule getStrategicModule() {
		return strategic;
	}

	public TacticalModule getTacticalModule() {
		return tactical;
	}

	public NavModule getNavModule() {
		return nav;
	}

	/** Joins the battle that the fleet it is chasing is fighting in. */
	public boolean wantsToJoin(BattleAPI battle, boolean playerInvolved) {
		// Only a chased fleet counts; chasing a non-fleet or nothing returns false.
		SectorEntityToken target = tactical.getTarget();
		return target instanceof CampaignFleetAPI && ((CampaignFleetAPI) target).getBattle() == battle;
	}
}
