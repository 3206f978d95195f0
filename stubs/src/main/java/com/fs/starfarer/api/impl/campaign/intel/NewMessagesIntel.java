/* Stand-in for the maker's modding API: the summary intel "N new messages" that stands for the
 * intel that arrived in one frame beyond the few shown one by one. */
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;

public class NewMessagesIntel implements IntelInfoPlugin {

	private int numMessages;
	private Long timestamp;

	public NewMessagesIntel(int numMessages) {
		this.numMessages = numMessages;
	}

	public boolean canMakeVisibleToPlayer(boolean playerInRelayRange) {
		return true;
	}

	public boolean forceAddNextFrame() {
		return false;
	}

	public void setForceAddNextFrame(boolean forceAddNextFrame) {
	}

	public boolean isEnded() {
		return false;
	}

	public boolean shouldRemoveIntel() {
		return false;
	}

	public boolean autoAddCampaignMessage() {
		return true;
	}

	public String getCommMessageSound() {
		return null;
	}

	public void reportMadeVisibleToPlayer() {
	}

	public void reportRemovedIntel() {
	}

	public void notifyPlayerAboutToOpenIntelScreen() {
	}

	public Long getPlayerVisibleTimestamp() {
		return timestamp;
	}

	public void setPlayerVisibleTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public IntelSortTier getSortTier() {
		return IntelSortTier.TIER_0;
	}

	public String getSortString() {
		return null;
	}
}
