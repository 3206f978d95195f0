/* Stand-in for the maker's modding API: the old campaign-event system. */
package com.fs.starfarer.api.campaign.events;

public interface CampaignEventManagerAPI {
}
