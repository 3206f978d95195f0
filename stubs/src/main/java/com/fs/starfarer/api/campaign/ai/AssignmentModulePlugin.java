/* Stand-in for the maker's modding API: the assignment queue of a modular fleet AI. */
package com.fs.starfarer.api.campaign.ai;

public interface AssignmentModulePlugin {
	FleetAssignmentDataAPI getCurrentAssignment();
}
