package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.ai.FleetStubAI;
import com.fs.starfarer.campaign.ai.CampaignFleetAI;

import java.util.List;

/**
 * The AI of a fleet that is not spawned. It has no ships to move, so it only spends the current
 * assignment's time; expired assignments leave the queue and run their completion script.
 */
public class StubAI implements FleetStubAI {

	private FleetStub stub;

	public StubAI(FleetStub stub) {
		this.stub = stub;
	}

	public void advance(float amount) {
		List<CampaignFleetAI.FleetAssignmentData> assignments = stub.getAssignments();
		if (assignments.isEmpty()) return;

		// Only the head of the queue runs. Time left over after it expires is not passed on to the
		// next assignment.
		CampaignFleetAI.FleetAssignmentData curr = assignments.get(0);
		curr.advance(amount);
		if (curr.isExpired()) {
			// Removed before its completion script runs, so the script sees a queue without the
			// expired assignment.
			assignments.remove(0);
			if (curr.onCompletion != null) curr.onCompletion.run();
		}
	}
}
