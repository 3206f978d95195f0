/* Stand-in for the maker's modding API: the AI that steers a campaign fleet and answers its encounters. */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public interface CampaignFleetAIAPI {

	public static enum EncounterOption {
		ENGAGE,
		HOLD,
		HOLD_VS_STRONGER,
		DISENGAGE,
	}

	public static enum PursuitOption {
		PURSUE,
		HARRY,
		LET_THEM_GO,
	}

	public static enum InitialBoardingResponse {
		ENGAGE,
		LET_IT_GO,
	}

	public static class BoardingActionDecision {
	}

	public static enum ActionType {
		HOSTILE,
		CANCEL,
	}

	void advance(float amount);

	void addAssignment(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Script onCompletion);
	void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Script onCompletion);
	boolean isCurrentAssignment(FleetAssignment assignment);

	boolean isHostileTo(CampaignFleetAPI other);
	boolean wantsToJoin(BattleAPI battle, boolean playerInvolved);
	void notifyInteractedWith(CampaignFleetAPI other);
	EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other);
}
