/* Stand-in for the maker's modding API: the campaign calendar. */
package com.fs.starfarer.api.campaign;

public interface CampaignClockAPI {
	float convertToDays(float seconds);
	long getTimestamp();
}
