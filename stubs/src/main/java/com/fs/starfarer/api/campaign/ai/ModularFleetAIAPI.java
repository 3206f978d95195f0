/* Stand-in for the maker's modding API: a fleet AI made of assignment, strategic, tactical and navigation modules. */
package com.fs.starfarer.api.campaign.ai;

public interface ModularFleetAIAPI extends CampaignFleetAIAPI {
	AssignmentModulePlugin getAssignmentModule();
	StrategicModulePlugin getStrategicModule();
	TacticalModulePlugin getTacticalModule();
	NavigationModulePlugin getNavModule();
}
