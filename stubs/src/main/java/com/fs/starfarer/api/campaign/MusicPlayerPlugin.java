/* Stand-in for the maker's modding API: chooses the music set for what the campaign shows. */
package com.fs.starfarer.api.campaign;

public interface MusicPlayerPlugin {
	String getMusicSetIdForCampaignStateToken(String musicType, Object token);
}
