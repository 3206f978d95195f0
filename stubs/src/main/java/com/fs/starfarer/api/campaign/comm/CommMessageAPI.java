/* Stand-in for the maker's modding API: an old-style comm message. */
package com.fs.starfarer.api.campaign.comm;

public interface CommMessageAPI {

	/** What clicking the message in the campaign list opens. */
	public static enum MessageClickAction {
		NOTHING,
		INTEL_TAB,
	}
}
