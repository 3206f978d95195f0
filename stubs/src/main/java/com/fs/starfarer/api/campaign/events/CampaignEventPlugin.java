/* Stand-in for the maker's modding API: an old-style campaign event (started by the event
 * manager, advanced until it is done, then cleaned up). */
package com.fs.starfarer.api.campaign.events;

import com.fs.starfarer.api.campaign.comm.MessagePriority;

public interface CampaignEventPlugin {

	/** Changes prices on a market while an event runs; messages list them. */
	public static interface PriceUpdatePlugin {
	}

	void init(String eventType, CampaignEventTarget eventTarget);
	String getEventType();
	CampaignEventTarget getEventTarget();
	void setParam(Object param);
	void setProbability(float probability);
	boolean allowMultipleOngoingForSameTarget();
	void startEvent();
	void advance(float amount);
	boolean isDone();
	void cleanup();
	String getStageIdForLikely();
	String getStageIdForPossible();
	MessagePriority getWarningWhenLikelyPriority();
	MessagePriority getWarningWhenPossiblePriority();
}
