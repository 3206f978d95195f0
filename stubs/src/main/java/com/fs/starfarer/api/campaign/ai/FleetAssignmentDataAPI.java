/* Stand-in for the maker's modding API: one queued fleet assignment. */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.FleetAssignment;

public interface FleetAssignmentDataAPI {
	FleetAssignment getAssignment();
	String getActionText();
}
