/*
 * Keeps the player's intel in two repositories: a queue of pending items and the set already
 * shown. Each advance call moves queued items that report they may become visible into the shown
 * set. Visibility depends on whether the player fleet can reach a working comm relay, or on a
 * one-frame force flag. Only the first few added items post campaign messages; any extra are
 * summarised in one message. Items that ask to be removed are then dropped. Adding stamps an item
 * with the clock time and tells it it is visible, and removal tells it only if it was actually
 * held.
 */
package com.fs.starfarer.campaign.comms.v2;

import sound.Sound;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.impl.campaign.intel.NewMessagesIntel;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.newui.TextPanel;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.repo.ObjectRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

public class IntelManager implements IntelManagerAPI, DoNotObfuscate {

	/**
	 * Holds intel waiting for its visibility condition; an item leaves it when advance adds it, or
	 * through unqueueIntel or removeIntel.
	 */
	private ObjectRepository commQueue = new ObjectRepository();
	private ObjectRepository intel = new ObjectRepository();
	/**
	 * Offset added to the clock timestamp in addIntel; advance sets it to zero before each batch.
	 */
	private transient long addToTimestamp = 0;
	
	/**
	 * Called on deserialization; a missing intel repository is replaced by an empty one so later
	 * calls do not meet null.
	 */
	protected Object readResolve() {
		if (intel == null) intel = new ObjectRepository();
		return this;
	}
	
	public void advance(float amount) {
		CampaignEngine engine = CampaignEngine.getInstance();
		// Queued items simply wait while paused or without a player fleet.
		if (engine.isPaused()) return;
		if (engine.getPlayerFleet() == null) return;
		
		// Relay reach is computed once per frame and passed to every queued item.
		boolean inRange = isPlayerInRangeOfCommRelay();
		
		
		
		List<IntelInfoPlugin> toAdd = new ArrayList<IntelInfoPlugin>();
		
		// Iterates a copy, so the loop stays independent of any change to the queue.
		for (IntelInfoPlugin plugin : new ArrayList<IntelInfoPlugin>(getCommQueueInternal())) {
			boolean show = plugin.canMakeVisibleToPlayer(inRange);
			show = show || plugin.forceAddNextFrame();
			if (show) {
				if (!intel.contains(plugin)) {
					toAdd.add(plugin);
				}
			}
		}
		
		if (toAdd.size() > 0) {
		
			int MAX_COUNT = 3;
			// Collapsing needs at least five items. With four, all four post messages; with six,
			// the first three post messages, the last three go on the intel button only, and one
			// summary for three is posted.
			boolean useMessageCollapsing = toAdd.size() > MAX_COUNT + 1;
			
			addToTimestamp = 0;
			int count = 0;
			for (IntelInfoPlugin plugin : toAdd) {
				// Every item in toAdd is counted and unqueued even if addIntel returns early
				// because it has ended.
				addIntel(plugin, count >= MAX_COUNT && useMessageCollapsing);
				plugin.setForceAddNextFrame(false);
				count++;
				while (commQueue.remove(plugin));
			}
			if (useMessageCollapsing) {
				NewMessagesIntel messages = new NewMessagesIntel(toAdd.size() - MAX_COUNT);
				CampaignEngine.getInstance().getCampaignUI().addMessage(messages, CommMessageAPI.MessageClickAction.INTEL_TAB, "New");
			}
			
		}
		
		// Runs on every unpaused frame with a fleet, even when nothing was added.
		removeAllThatShouldBeRemoved();
	}
	
	/**
	 * Both ranges are read from settings when the class loads and compared against distances
	 * converted to light years.
	 */
	public static final float MAX_RELAY_RANGE_IN_HYPER_IN_LY = StarfarerSettings.getFloat(
														   "maxRelayRangeInHyperspace");
	public static final float MAX_RANGE_AROUND_SYSTEM = StarfarerSettings.getFloat(
	  															   "commRelayRangeAroundSystem");
	
	public static final float ADD_INTERVAL_DAYS = 0.1f;
	
	public void clear() {
		commQueue.clear();
		intel.clear();
	}
	
	@SuppressWarnings("unchecked")
	public void notifyPlayerAboutToOpenIntelScreen() {
		// Shown intel is notified first, then queued intel, each over a copy of its list.
		for (Iterator<?> iter = new ArrayList<IntelInfoPlugin>(intel.getList(IntelInfoPlugin.class)).iterator(); iter.hasNext();) {
			IntelInfoPlugin info = (IntelInfoPlugin) iter.next();
			info.notifyPlayerAboutToOpenIntelScreen();
		}
		
		for (Iterator<?> iter = new ArrayList<IntelInfoPlugin>(getCommQueueInternal()).iterator(); iter.hasNext();) {
			IntelInfoPlugin info = (IntelInfoPlugin) iter.next();
			info.notifyPlayerAboutToOpenIntelScreen();
		}
	}

	/**
	 * Shown items are checked before queued ones; removeIntel reports the removal to the plugin.
	 */
	public void removeAllThatShouldBeRemoved() {
		for (IntelInfoPlugin intel : new ArrayList<IntelInfoPlugin>(this.intel.getList(IntelInfoPlugin.class))) {
			boolean remove = intel.shouldRemoveIntel();
			if (remove) {
				removeIntel(intel);
			}
		}
		for (IntelInfoPlugin intel : new ArrayList<IntelInfoPlugin>(this.getCommQueueInternal())) {
			boolean remove = intel.shouldRemoveIntel();
			if (remove) {
				removeIntel(intel);
			}
		}
	}
	

	@SuppressWarnings("unchecked")
	public boolean hasIntelOfClass(Class<?> c) {
		// The raw cast lets any class act as a repository key; only shown intel counts, not queued
		// intel.
		List<IntelInfoPlugin> list = intel.getList((Class) c);
		return !list.isEmpty();
	}
	
	public boolean hasIntel(IntelInfoPlugin plugin) {
		return this.intel.contains(plugin);
	}
	/**
	 * Matches by identity, not equals.
	 */
	public boolean hasIntelQueued(IntelInfoPlugin plugin) {
		for (IntelInfoPlugin p : getCommQueueInternal()) {
			if (p == plugin) return true;
		}
		return false;
	}
	
	public ObjectRepository getRepo() {
		return intel;
	}
	public List<IntelInfoPlugin> getIntel() {
		return getIntel(IntelInfoPlugin.class);
	}
	@SuppressWarnings("unchecked")
	public List<IntelInfoPlugin> getIntel(Class c) {
		return intel.getList(c);
	}
	@SuppressWarnings("unchecked")
	public IntelInfoPlugin getFirstIntel(Class c) {
		List<IntelInfoPlugin> list = intel.getList(c);
		if (list.isEmpty()) return null;
		return list.get(0);
	}
	
	
	/**
	 * Returns true only if this exact instance is queued, and calls remove once, unlike advance
	 * which repeats it.
	 */
	public boolean unqueueIntel(IntelInfoPlugin plugin) {
		for (IntelInfoPlugin p : getCommQueueInternal()) {
			if (p == plugin) {
				commQueue.remove(p);
				return true;
			}
		}
		return false;
	}
	public void queueIntel(IntelInfoPlugin plugin) {
		queueIntel(plugin, Float.MAX_VALUE);
	}
	public void queueIntel(IntelInfoPlugin plugin, float commRange) {
		// Removing an already-queued instance first means a repeat call re-adds it rather than
		// queueing it alongside itself.
		for (IntelInfoPlugin p : getCommQueueInternal()) {
			if (p == plugin) {
				commQueue.remove(p);
				break;
			}
		}
		commQueue.add(plugin);
	}
	public void addIntel(IntelInfoPlugin plugin) {
		addIntel(plugin, false);
	}
	
	public void addIntel(IntelInfoPlugin plugin, boolean onButtonOnly) {
		addIntel(plugin, onButtonOnly, null);
	}
	
	public void addIntel(IntelInfoPlugin plugin, boolean onButtonOnly, TextPanelAPI text) {
		// Ended intel is never added.
		if (plugin != null && plugin.isEnded()) return;
		
		// A repeat add is ignored, so the timestamp and visibility report happen once per stay in
		// the set.
		if (intel.contains(plugin)) return;
		
		// The timestamp is set before insertion, and the plugin is told it is visible only after
		// it is in the set.
		plugin.setPlayerVisibleTimestamp(Global.getSector().getClock().getTimestamp() + addToTimestamp);
		intel.add(plugin);
		plugin.reportMadeVisibleToPlayer();
		
		// With a text panel the item is shown there regardless of autoAddCampaignMessage;
		// onButtonOnly suppresses both outputs.
		if (!onButtonOnly) {
			if (text == null && plugin.autoAddCampaignMessage()) {
				CampaignEngine.getInstance().getCampaignUI().addMessage(
										plugin, CommMessageAPI.MessageClickAction.INTEL_TAB, plugin);
			} else if (text != null) {
				addIntelToTextPanel(plugin, text);
			}
		}
	}
	
	public void addIntelToTextPanel(IntelInfoPlugin plugin, TextPanelAPI text) {
		String sound = plugin.getCommMessageSound();
		if (sound != null) {
			Sound.playUISound(sound, 1, 1);
		}

		// A concrete TextPanel gives its width minus 20, floored at 350: a 600 wide panel yields
		// 580, and a 300 wide one yields 350.
		float width = 350f;
		if (text instanceof TextPanel) {
			TextPanel panel = (TextPanel) text;
			width = Math.max(350f, panel.getWidth() - 20);
		}
		IntelTooltip tt = new IntelTooltip(plugin, null, width);
		text.beginTooltip().addCustom(tt, 0f);
		text.addTooltip();
	}
	
	public void removeIntel(IntelInfoPlugin plugin) {
		boolean removed = intel.remove(plugin);
		// Both collections are cleared, and the plugin hears of it once if it was in either.
		removed |= unqueueIntel(plugin);
		if (removed) {
			plugin.reportRemovedIntel();
		}
	}
	
	@SuppressWarnings("unchecked")
	public int getIntelCount(Class c, boolean includeQueuedInCount) {
		int count = getIntel(c).size();
		// Queued items of the same class are added only on request.
		if (includeQueuedInCount) {
			count += getCommQueue(c).size();
		}
		return count;
	}
	
	public ObjectRepository getCommQueueRepo() {
		return commQueue;
	}
	
	public List<IntelInfoPlugin> getCommQueueInternal() {
		return commQueue.getList(IntelInfoPlugin.class);
	}
	public List<IntelInfoPlugin> getCommQueue() {
		return getCommQueue(IntelInfoPlugin.class);
	}
	
	@SuppressWarnings("unchecked")
	public List<IntelInfoPlugin> getCommQueue(Class c) {
		return (List<IntelInfoPlugin>) commQueue.getList(c);
	}
	
	public boolean isPlayerInRangeOfCommRelay() {
		// Any reachable functional relay counts; the distance found is not used here.
		SectorEntityToken nearestRelay = findNearestCommRelayToReceive(Global.getSector().getPlayerFleet());
		if (nearestRelay != null) return true;
		return false;
	}

	
	/**
	 * Returns the nearest functional relay the player can reach, or null.
	 */
	private SectorEntityToken findNearestCommRelayToReceive(SectorEntityToken player) {
		if (player == null) return null;
		Vector2f loc = player.getLocationInHyperspace();
		
		float perLY = StarfarerSettings.getUnitsPerLightYear();
		
		SectorEntityToken nearest = null;
		float minDist = Float.MAX_VALUE;
		
		if (player.isInHyperspace()) {
			List<SectorEntityToken> relays = CampaignEngine.getInstance().getHyperspace().getEntitiesWithTag("comm_relay");
			for (SectorEntityToken relay : relays) {
				boolean flicker = relay.getMemoryWithoutUpdate().getBoolean("$objectiveNonFunctional");
				if (flicker) continue;

				Vector2f relayLoc = relay.getLocationInHyperspace();
				// Hyperspace distances are divided by units per light year; with a strict
				// less-than, ties keep the first relay found.
				float dist = Utils.getDistance(relayLoc, loc) / perLY;
				if (dist < minDist) {
					if (dist <= MAX_RELAY_RANGE_IN_HYPER_IN_LY) {
						minDist = dist;
						nearest = relay;
					}
				}
			}
			
			// a nearby star system with a working relay counts; any one of its relays is picked at random
			List<StarSystemAPI> systems = CampaignEngine.getInstance().getStarSystems();
			for (StarSystemAPI system : systems) {
				// A system's own location is measured against the player, in light years.
				float dist = Utils.getDistance(system.getLocation(), loc) / perLY;
				if (dist > MAX_RANGE_AROUND_SYSTEM) continue;
				
				// Filtering a copy leaves the system's own list untouched.
				List<SectorEntityToken> copy = new ArrayList<SectorEntityToken>(system.getEntitiesWithTag("comm_relay"));
				for (Iterator<SectorEntityToken> iter = copy.iterator(); iter.hasNext();) {
					SectorEntityToken relay = (SectorEntityToken) iter.next();
					boolean flicker = relay.getMemoryWithoutUpdate().getBoolean("$objectiveNonFunctional");
					if (flicker) {
						iter.remove();
					}
				}
				
				relays = copy;
				if (relays.isEmpty()) continue;
				
				// Systems compete with hyperspace relays on the same light-year distance. A relay
				// 3 away loses to a system 2 away that holds two functional relays, and one of
				// those two is returned.
				if (dist < minDist) {
					if (dist <= MAX_RANGE_AROUND_SYSTEM) {
						minDist = dist;
						// A fresh Random per pick means repeated calls may return different relays
						// from the same system.
						Random r = new Random();
						nearest = relays.get(r.nextInt(relays.size()));
					}
				}
			}
			return nearest;
		} 
		
		// Inside a location, any functional relay there is reachable with no range limit; distance
		// only picks the nearest.
		List<SectorEntityToken> relays = player.getContainingLocation().getEntitiesWithTag("comm_relay");
		for (SectorEntityToken relay : relays) {
			boolean flicker = relay.getMemoryWithoutUpdate().getBoolean("$objectiveNonFunctional");
			if (flicker) continue;
			
			float dist = Utils.getDistance(player.getLocation(), relay.getLocation());
			if (dist < minDist) {
				minDist = dist;
				nearest = relay;
			}
		}
		
		return nearest;
	}
	
	
	public void sortIntel(final List<IntelInfoPlugin> messages) {
		// Sorts the given list in place; the copy preserves its incoming order for the last
		// tie-break.
		final ArrayList<IntelInfoPlugin> copy = new ArrayList<IntelInfoPlugin>(messages);
		Collections.sort(messages, new Comparator<IntelInfoPlugin>() {
			public int compare(IntelInfoPlugin arg0, IntelInfoPlugin arg1) {
				
				int sortT0 = arg0.getSortTier().ordinal();
				int sortT1 = arg1.getSortTier().ordinal();
				
				// Lower tier ordinals come first.
				if (sortT0 != sortT1) {
					return sortT0 - sortT1;
				}
				
				String s0 = arg0.getSortString();
				String s1 = arg1.getSortString();
				
				// Items with a sort string precede those without; two null strings fall through to
				// the timestamp.
				if (s0 != null && s1 == null) return -1;
				if (s1 != null && s0 == null) return 1;
				if (s0 != null && s1 != null) {
					int c = s0.compareTo(s1);
					if (c != 0) return c;
				}
				
				Long t0 = arg0.getPlayerVisibleTimestamp();
				Long t1 = arg1.getPlayerVisibleTimestamp();
				// A missing timestamp counts as zero, so such items sort after stamped ones in the
				// same tier and string.
				if (t0 == null) t0 = 0l;
				if (t1 == null) t1 = 0l;
				
				// Newer first: if arg1 is newer, the result is positive and arg0 moves after it;
				// signum of the long difference avoids int overflow.
				int c = (int) Math.signum(t1.longValue() - t0.longValue());
				if (c == 0) {
					// Full ties reverse the incoming order, since an earlier arg0 yields a
					// positive result; indexOf scans the copy on each such tie.
					c = (int) Math.signum(copy.indexOf(arg1) - copy.indexOf(arg0));
				}
				return c;
			}
		});
	}
	
}
