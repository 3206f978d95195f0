/*
 * Tracks a campaign event that gathers time only after startEvent and reports done once DURATION
 * has passed. init records the type and target, and the getters return them. The stage ids and
 * warning priorities are fixed answers, and no second one may run at the same target.
 */
package data.scripts.events;

import com.fs.starfarer.api.campaign.comm.MessagePriority;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;

/**
 * A supply convoy on its way to the target: once started it runs for a set time, then is done.
 */
public class SupplyConvoyEvent implements CampaignEventPlugin {

	/**
	 * Time that advance must add up after the start before isDone turns true; at 1/60 per call
	 * that takes 1800 calls.
	 */
	public static final float DURATION = 30f;

	private String eventType;
	private CampaignEventTarget eventTarget;
	private Object param;
	private float probability;
	private boolean started = false;
	private float elapsed = 0f;

	public void init(String eventType, CampaignEventTarget eventTarget) {
		this.eventType = eventType;
		this.eventTarget = eventTarget;
	}

	public String getEventType() {
		return eventType;
	}

	public CampaignEventTarget getEventTarget() {
		return eventTarget;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public void setProbability(float probability) {
		this.probability = probability;
	}

	public boolean allowMultipleOngoingForSameTarget() {
		return false;
	}

	public void startEvent() {
		started = true;
	}

	public void advance(float amount) {
		// Time advanced before startEvent is dropped, so the duration counts from the start, not
		// from creation.
		if (started) elapsed += amount;
	}

	public boolean isDone() {
		// Needing started means an event that is never started never finishes; with >=, an elapsed
		// of exactly 30 already counts as done.
		return started && elapsed >= DURATION;
	}

	public void cleanup() {
	}

	public String getStageIdForLikely() {
		return "likely";
	}

	public String getStageIdForPossible() {
		return "possible";
	}

	/** No warning goes out before this event. */
	public MessagePriority getWarningWhenLikelyPriority() {
		return null;
	}

	public MessagePriority getWarningWhenPossiblePriority() {
		return null;
	}
}
