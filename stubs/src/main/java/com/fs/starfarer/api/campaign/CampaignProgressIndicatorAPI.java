/* Stand-in for the maker's modding API: a progress bar shown over an entity for a while. */
package com.fs.starfarer.api.campaign;

public interface CampaignProgressIndicatorAPI {
}
