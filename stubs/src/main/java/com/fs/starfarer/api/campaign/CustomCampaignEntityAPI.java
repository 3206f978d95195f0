/* Stand-in for the maker's modding API: an entity made from a custom entity spec. */
package com.fs.starfarer.api.campaign;

public interface CustomCampaignEntityAPI extends SectorEntityToken {
}
