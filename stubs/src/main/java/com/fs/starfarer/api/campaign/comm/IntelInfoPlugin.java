/* Stand-in for the maker's modding API: one item of intel that the player may receive. */
package com.fs.starfarer.api.campaign.comm;

public interface IntelInfoPlugin {

	/** Lower tiers sort first in the intel list. */
	public static enum IntelSortTier {
		TIER_0,
		TIER_1,
		TIER_2,
	}

	boolean canMakeVisibleToPlayer(boolean playerInRelayRange);
	boolean forceAddNextFrame();
	void setForceAddNextFrame(boolean forceAddNextFrame);
	boolean isEnded();
	boolean shouldRemoveIntel();
	boolean autoAddCampaignMessage();
	String getCommMessageSound();
	void reportMadeVisibleToPlayer();
	void reportRemovedIntel();
	void notifyPlayerAboutToOpenIntelScreen();
	Long getPlayerVisibleTimestamp();
	void setPlayerVisibleTimestamp(Long timestamp);
	IntelSortTier getSortTier();
	String getSortString();
}
