/*
 * Picks campaign music by mapping the current campaign state token to a music set spec, and
 * refreshes that choice before each superclass refresh and whenever the token changes.
 */
package com.fs.starfarer.String;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.MusicSetSpec;

public class CampaignMusicSelector extends MusicSelector {
	private Object campaignStateToken;
	
	@Override
	public void reset() {
		super.reset();
		campaignStateToken = null;
	}
	
	public CampaignMusicSelector(Object campaignStateToken, java.lang.String playerAudioCategory) {
		super(campaignStateToken, playerAudioCategory, false);
	}
	
	@Override
	public void refresh() {
		// Runs first so that the superclass refresh works with the set that matches the current
		// token.
		updateMusicSet();
		super.refresh();
	}
	
	@Override
	public void setCampaignStateToken(Object campaignState) {
		// Stored before updateMusicSet is called, because that method reads this field.
		this.campaignStateToken = campaignState;
		updateMusicSet();
		super.setCampaignStateToken(campaignState);
	}
	
	private void updateMusicSet() {
		java.lang.String musicSetId = Misc.getMusicPlayerPlugin().getMusicSetIdForCampaignStateToken(musicType, campaignStateToken);
		// The playing track is stopped only when switching between two different sets; a null new
		// id, or no current set, changes the set without stopping the track.
		if (musicSetId != null && musicSet != null) {
			if (!musicSet.getId().equals(musicSetId)) {
				stopCurrentTrack();
			}
		}
		musicSet = null;
		if (musicSetId != null) {
			musicSet = SpecStore.getSpec(MusicSetSpec.class, musicSetId);
			if (musicSet.getTrackPicker().getItems().size() == 1) {
				singleTrack = true;
			}
		}
	}

}
