/* Stand-in for the maker's modding API: a campaign mission. */
package com.fs.starfarer.api.campaign;

public interface CampaignMissionPlugin {
}
