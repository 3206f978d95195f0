/*
 * Keeps one pending EventProbability per pair of event type and target, advances the event plugins
 * that are running, and on a randomized day timer alternately gives one pending entry either a
 * start check or a warning check. Pending entries are created on demand by getProbability and
 * leave the map when their event starts, when endEvent drops them, or when a start check finds
 * their probability at zero or less. Both checks walk their own shuffled snapshot of the map's
 * keys, one key per turn, so every entry gets its turn before a new snapshot is taken.
 */
package com.fs.starfarer.campaign.events;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.events.CampaignEventManagerAPI;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.campaign.events.EventProbabilityAPI;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.CampaignEventSpec;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignEventManager implements DoNotObfuscate, CampaignEventManagerAPI {
	
	/**
	 * Read from settings once, at class load; the advance loop divides this span of days among all
	 * pending entries.
	 */
	public static float EVENT_CHECK_PERIOD = StarfarerSettings.getFloat("eventCheckInterval");
	
	/**
	 * An entry is looked up by value, so a later call with an equal type and target returns the
	 * same object.
	 */
	private Map<Pair<String, CampaignEventTarget>, EventProbability> eventProbabilities = new HashMap<Pair<String, CampaignEventTarget>, EventProbability>();
	private List<CampaignEventPlugin> ongoingEvents = new ArrayList<CampaignEventPlugin>();
	
	private IntervalTracker tracker = new IntervalTracker(1f, 1f);
	/**
	 * Shuffled snapshot of the keys for start checks; keys added after it is taken are seen only
	 * after the cursor wraps.
	 */
	private List<Pair<String, CampaignEventTarget>> keyList = new ArrayList<Pair<String, CampaignEventTarget>>();
	private int currIndex = 0;
	
	/**
	 * Separate snapshot and cursor for warnings, so the two kinds of check cycle independently.
	 */
	private List<Pair<String, CampaignEventTarget>> keyListForWarnings = new ArrayList<Pair<String, CampaignEventTarget>>();
	private int currIndexForWarning = 0;
	/**
	 * Flipped before use, so the first elapsed interval runs a start check.
	 */
	private boolean checkWarning = true;
	
	
	/**
	 * Deserialization hook: saved data that lacks the warning list would leave it null, and
	 * processNextWarning would then fail on size().
	 */
	Object readResolve() {
		if (keyListForWarnings == null) keyListForWarnings = new ArrayList<Pair<String, CampaignEventTarget>>();
		return this;
	}
	

	public EventProbabilityAPI getProbability(String eventType, LocationAPI location) {
		return getProbability(eventType, new CampaignEventTarget(location));
	}
	
	public EventProbabilityAPI getProbability(String eventType, SectorEntityToken token) {
		return getProbability(eventType, new CampaignEventTarget(token));
	}
	
	public EventProbabilityAPI getProbability(String eventType, Object pluginParam) {
		return getProbability(eventType, new CampaignEventTarget(pluginParam));
	}
	
	public EventProbabilityAPI getProbability(String eventType, MarketAPI market) {
		return getProbability(eventType, new CampaignEventTarget(market.getPrimaryEntity()));
	}
	
	/**
	 * Creates the entry lazily, so merely asking for a probability registers the pair for future
	 * checks.
	 */
	public EventProbabilityAPI getProbability(String eventType, CampaignEventTarget eventTarget) {
		Pair<String, CampaignEventTarget> key = new Pair<String, CampaignEventTarget>(eventType, eventTarget);
		EventProbability ep = eventProbabilities.get(key);
		if (ep == null) {
			ep = new EventProbability(eventType, eventTarget);
			eventProbabilities.put(key, ep);
		}
		return ep;
	}
	
	public void advance(float amount) {
		// While paused, neither the checks nor the running plugins advance.
		if (CampaignEngine.getInstance().isPaused()) return;
		
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		
		tracker.advance(days);
		if (tracker.intervalElapsed()) {
			// alternate between warning checks and event checks
			checkWarning = !checkWarning;
			
			if (checkWarning) {
				processNextWarning();
			} else {
				processNextEventCheck();
			}
			
			// Spreads one period over two checks per entry: a period of 10 days with 4 entries
			// gives 10 / 8 = 1.25, and the next interval bounds are 0.625 to 1.875 days. With no
			// entries, max keeps the divisor at 1.
			float interval = EVENT_CHECK_PERIOD / Math.max(1f, eventProbabilities.size() * 2f);
			tracker.setInterval(interval * 0.5f, interval * 1.5f);
		}
		
		List<CampaignEventPlugin> toRemove = new ArrayList<CampaignEventPlugin>();
		// A copy is iterated because a plugin's advance may start or end events, which changes
		// ongoingEvents.
		List<CampaignEventPlugin> copy = new ArrayList<CampaignEventPlugin>(ongoingEvents);
		for (CampaignEventPlugin p : copy) {
			p.advance(amount);
			if (p.isDone()) {
				toRemove.add(p);
			}
		}
		
		for (CampaignEventPlugin p : toRemove) {
			p.cleanup();
			ongoingEvents.remove(p);
		}
	}
	
	/**
	 * A plugin that is not running is treated as a pending entry, so its map entry is dropped
	 * instead.
	 */
	public void endEvent(CampaignEventPlugin plugin) {
		if (ongoingEvents.contains(plugin)) {
			plugin.cleanup();
			ongoingEvents.remove(plugin);
		} else {
			Pair<String, CampaignEventTarget> key = new Pair<String, CampaignEventTarget>(plugin.getEventType(), plugin.getEventTarget());
			plugin.cleanup();
			eventProbabilities.remove(key);
		}
	}
	
	private void processNextEventCheck() {
		// Incremented before use, so the snapshot is rebuilt once the cursor passes its end,
		// including on the very first call.
		currIndex++;
		if (currIndex >= keyList.size()) {
			keyList = new ArrayList<Pair<String, CampaignEventTarget>>(eventProbabilities.keySet());
			Collections.shuffle(keyList);
			currIndex = 0;
		}
		if (keyList.isEmpty()) return;
		
		EventProbability ep = eventProbabilities.get(keyList.get(currIndex));
		// The key may have left the map since the snapshot was taken.
		if (ep == null) return;
		// Primed entries are skipped here.
		if (ep.isPrimed()) return;
		
		float prob = ep.getProbability();
		boolean procced = ep.checkProbability();
		CampaignEventSpec spec = SpecStore.getSpec(CampaignEventSpec.class, ep.getEventType());
		
		int maxOngoing = spec.getMaxOngoing();
		int ongoing = getNumOngoing(ep.getEventType());
		
		// The roll happens before the limit is checked, and a negative maxOngoing means no limit.
		// With maxOngoing 2 and two of the type running, a successful roll still starts nothing.
		if (procced && !isOngoing(ep) && (maxOngoing < 0 || maxOngoing > ongoing)) {
			CampaignEventPlugin plugin = ep.getPlugin();
			ongoingEvents.add(plugin);
			plugin.setProbability(prob);
			plugin.startEvent();
			// Removing the entry means the next getProbability for this pair builds a fresh one.
			eventProbabilities.remove(keyList.get(currIndex));
		} else {
			// A failed or blocked entry is kept unless its probability is zero or less, in which
			// case its plugin is cleaned up and it is discarded.
			if (ep.getProbability() <= 0) {
				ep.getPlugin().cleanup();
				eventProbabilities.remove(keyList.get(currIndex));
			}
		}
	}
	
	public CampaignEventPlugin primeEvent(CampaignEventTarget target, String eventType, Object pluginParam) {
		if (target == null) {
			// Without a target, a hyperspace token at random coordinates between 0 and 1 is made
			// up.
			BaseLocation.LocationToken dummy = new BaseLocation.LocationToken(null, (float) Math.random(), (float) Math.random());
			target = new CampaignEventTarget(dummy);
			target.setLocation(CampaignEngine.getInstance().getHyperspace());
		}
		EventProbabilityAPI ep = getProbability(eventType, target);
		
		// Returns null when the plugin forbids a second event of this type on this target and one
		// is already running.
		if (!ep.getPlugin().allowMultipleOngoingForSameTarget() && isOngoing(ep)) return null;
		
		if (pluginParam != null) {
			ep.getPlugin().setParam(pluginParam);
		}
		
		// The entry stays pending, but start checks now skip it.
		ep.setPrimed(true);
		return ep.getPlugin();
	}
	
	
	public void startEvent(CampaignEventPlugin plugin) {
		ongoingEvents.add(plugin);
		
		Pair<String, CampaignEventTarget> key = new Pair<String, CampaignEventTarget>(plugin.getEventType(), plugin.getEventTarget());
		eventProbabilities.remove(key);
		
		plugin.setProbability(1f);
		plugin.startEvent();
	}
	
	/**
	 * Unlike primeEvent, this starts the event at once with probability 1 and removes the pending
	 * entry.
	 */
	public CampaignEventPlugin startEvent(CampaignEventTarget target, String eventType, Object pluginParam) {
		if (target == null) {
			BaseLocation.LocationToken dummy = new BaseLocation.LocationToken(null, (float) Math.random(), (float) Math.random());
			target = new CampaignEventTarget(dummy);
			target.setLocation(CampaignEngine.getInstance().getHyperspace());
		}
		EventProbabilityAPI ep = getProbability(eventType, target);
		
		if (!ep.getPlugin().allowMultipleOngoingForSameTarget() && isOngoing(ep)) return null;
		
		if (pluginParam != null) {
			ep.getPlugin().setParam(pluginParam);
		}
		
		ongoingEvents.add(ep.getPlugin());
		
		Pair<String, CampaignEventTarget> key = new Pair<String, CampaignEventTarget>(eventType, target);
		eventProbabilities.remove(key);
		
		ep.getPlugin().setProbability(1f);
		ep.getPlugin().startEvent();
		return ep.getPlugin();
	}
	
	public boolean isOngoing(EventProbabilityAPI ep) {
		if (getOngoingEvent(ep.getEventTarget(), ep.getEventType()) != null) {
			return true;
		}
		return false;
	}
	
	public boolean isOngoing(CampaignEventTarget target, String eventType) {
		if (getOngoingEvent(target, eventType) != null) {
			return true;
		}
		return false;
	}
	
	public CampaignEventPlugin getOngoingEvent(CampaignEventTarget target, String eventType) {
		for (CampaignEventPlugin p : ongoingEvents) {
			// A null target skips the equality test, so it matches the first running plugin of
			// that type on any target.
			if (target != null && (target == null || !target.equals(p.getEventTarget()))) continue;
			if (!eventType.equals(p.getEventType())) continue;
			return p;
		}
		return null;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<CampaignEventPlugin> getOngoingEvents() {
		return ongoingEvents;
	}
	
	public int getNumOngoing(String eventType) {
		int count = 0;
		for (CampaignEventPlugin p : ongoingEvents) {
			if (!eventType.equals(p.getEventType())) continue;
			count++;
		}
		return count;
	}
	
	private void processNextWarning() {
		currIndexForWarning++;
		if (currIndexForWarning >= keyListForWarnings.size()) {
			keyListForWarnings = new ArrayList<Pair<String, CampaignEventTarget>>(eventProbabilities.keySet());
			Collections.shuffle(keyListForWarnings);
			currIndexForWarning = 0;
		}
		if (keyListForWarnings.isEmpty()) return;
		
		EventProbability ep = eventProbabilities.get(keyListForWarnings.get(currIndexForWarning));
		if (ep == null) return;
		// Running events raise no warnings.
		if (isOngoing(ep)) return;
		
		float prob = ep.getProbability();
		// A probability of at least 1 reports the likely stage, one above 0.25 the possible stage
		// (0.5 gives possible), and one of 0.25 or less reports nothing.
		if (prob >= 1f) {
			String stage = ep.getPlugin().getStageIdForLikely();
			CampaignEngine.getInstance().reportEventStage(ep.getPlugin(), stage, ep.getPlugin().getWarningWhenLikelyPriority());
		} else if (prob > 0.25f) {
			String stage = ep.getPlugin().getStageIdForPossible();
			CampaignEngine.getInstance().reportEventStage(ep.getPlugin(), stage, ep.getPlugin().getWarningWhenPossiblePriority());
		}
	}
}
