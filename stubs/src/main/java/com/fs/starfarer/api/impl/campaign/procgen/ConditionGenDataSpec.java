/* Stand-in for the maker's modding API implementation: how a planet condition is generated; here only whether it must be surveyed to be known. */
package com.fs.starfarer.api.impl.campaign.procgen;

public class ConditionGenDataSpec {

	private boolean requiresSurvey;

	public ConditionGenDataSpec(boolean requiresSurvey) {
		this.requiresSurvey = requiresSurvey;
	}

	public boolean isRequiresSurvey() {
		return requiresSurvey;
	}
}
