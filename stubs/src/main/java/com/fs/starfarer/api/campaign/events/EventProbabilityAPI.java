/* Stand-in for the maker's modding API: the chance that an event of one type starts for one
 * target. */
package com.fs.starfarer.api.campaign.events;

public interface EventProbabilityAPI {
	String getEventType();
	CampaignEventTarget getEventTarget();
	CampaignEventPlugin getPlugin();
	void setPrimed(boolean primed);
}
