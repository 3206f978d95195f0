/* Plain stand-in for the engine's music selector: keeps the music type, the music set and the
   track it would play from the set; the sound device plays nothing. */
package com.fs.starfarer.String;

import com.fs.starfarer.loading.specs.MusicSetSpec;

public class MusicSelector {
	protected java.lang.String musicType;
	protected MusicSetSpec musicSet;
	protected boolean singleTrack;
	protected java.lang.String currentTrack;
	private Object campaignStateToken;

	public MusicSelector(Object campaignStateToken, java.lang.String musicType, boolean singleTrack) {
		this.campaignStateToken = campaignStateToken;
		this.musicType = musicType;
		this.singleTrack = singleTrack;
	}

	public void reset() {
		musicSet = null;
		singleTrack = false;
		currentTrack = null;
	}

	/** Picks a track from the set when none is playing. */
	public void refresh() {
		if (currentTrack == null && musicSet != null && !musicSet.getTrackPicker().isEmpty()) {
			currentTrack = musicSet.getTrackPicker().pick();
		}
	}

	public void setCampaignStateToken(Object campaignStateToken) {
		this.campaignStateToken = campaignStateToken;
	}

	public void stopCurrentTrack() {
		currentTrack = null;
	}
}
