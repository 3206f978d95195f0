package com.fs.starfarer.campaign.events;

import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.campaign.events.EventProbabilityAPI;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.CampaignEventSpec;
import com.fs.util.DoNotObfuscate;

/**
 * The chance that an event of one type starts for one target. Its plugin is made from the event
 * type's spec the first time it is asked for, and is the one that starts if the event fires.
 */
public class EventProbability implements EventProbabilityAPI, DoNotObfuscate {

	private String eventType;
	private CampaignEventTarget eventTarget;
	private float probability = 0f;
	private boolean primed = false;
	private CampaignEventPlugin plugin;

	public EventProbability(String eventType, CampaignEventTarget eventTarget) {
		this.eventType = eventType;
		this.eventTarget = eventTarget;
	}

	public String getEventType() {
		return eventType;
	}

	public CampaignEventTarget getEventTarget() {
		return eventTarget;
	}

	public float getProbability() {
		return probability;
	}

	public void setProbability(float probability) {
		this.probability = probability;
	}

	/** One roll: true with the current probability. */
	public boolean checkProbability() {
		// Math.random is in [0, 1), so a probability of 0 or less never fires and 1 or more always
		// fires.
		return (float) Math.random() < probability;
	}

	public boolean isPrimed() {
		return primed;
	}

	public void setPrimed(boolean primed) {
		this.primed = primed;
	}

	/**
	 * Made on the first call and cached after that. Later calls return the same plugin, the one
	 * that starts if the event fires.
	 */
	public CampaignEventPlugin getPlugin() {
		if (plugin == null) {
			plugin = SpecStore.getSpec(CampaignEventSpec.class, eventType).createEventPlugin(eventTarget);
		}
		return plugin;
	}
}
