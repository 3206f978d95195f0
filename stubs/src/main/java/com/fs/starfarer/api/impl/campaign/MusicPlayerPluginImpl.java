/* Stand-in for the maker's modding API: the core music choice. A location or entity shown by the
   campaign may name its set in memory under $musicSetId; otherwise the music type's own set. */
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.MusicPlayerPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public class MusicPlayerPluginImpl implements MusicPlayerPlugin {

	public static final String MUSIC_SET_MEM_KEY = "$musicSetId";

	public String getMusicSetIdForCampaignStateToken(String musicType, Object token) {
		MemoryAPI memory = null;
		if (token instanceof SectorEntityToken) {
			memory = ((SectorEntityToken) token).getMemoryWithoutUpdate();
		}
		if (memory != null && memory.contains(MUSIC_SET_MEM_KEY)) {
			return memory.getString(MUSIC_SET_MEM_KEY);
		}
		return musicType;
	}
}
