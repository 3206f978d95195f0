/*
 * Tests the intel manager's queue and its sort order. Queued intel waits in the comm queue until
 * the player's fleet is within range of an entity tagged comm_relay. It then moves to the intel
 * list with a visible timestamp, and it is dropped once it asks to be removed. The nested Intel
 * class is the plugin both tests feed in, and its fields are set directly to steer each case. The
 * manager only notices relays and removal flags when advance is called.
 */
package com.fs.starfarer.campaign.comms.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.ui.newui.TextPanel;

public class IntelManagerTest {

	/** Intel that shows only in relay range and is removed when told to. */
	static class Intel implements IntelInfoPlugin {
		/**
		 * Every instance starts in TIER_1; the sort test moves one instance to TIER_2 to push it
		 * behind the rest.
		 */
		IntelSortTier tier = IntelSortTier.TIER_1;
		String sortString;
		/**
		 * Null until the manager reveals the intel or a test sets it. The sort test gives two
		 * instances timestamps and expects the larger one first.
		 */
		Long timestamp;
		/**
		 * remove is what shouldRemoveIntel returns, and removed records that the manager called
		 * reportRemovedIntel.
		 */
		boolean remove, removed;

		public boolean canMakeVisibleToPlayer(boolean playerInRelayRange) {
			// Visible only when the player is in relay range, which is why all five stay queued
			// until a relay is in reach.
			return playerInRelayRange;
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
			return remove;
		}
		public boolean autoAddCampaignMessage() {
			return true;
		}
		public String getCommMessageSound() {
			return "ui_intel";
		}
		public void reportMadeVisibleToPlayer() {
		}
		public void reportRemovedIntel() {
			removed = true;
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
			return tier;
		}
		public String getSortString() {
			return sortString;
		}
	}

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/**
	 * The comm_relay tag is what the test relies on for the manager to count this jump point as a
	 * relay.
	 */
	private static JumpPoint relay() {
		JumpPoint relay = new JumpPoint(null, "relay");
		relay.addTag("comm_relay");
		return relay;
	}

	@Test
	public void queuedIntelIsRevealedInRelayRangeAndRemovedWhenDone() {
		CampaignEngine engine = CampaignEngine.getInstance();
		StarSystem system = (StarSystem) engine.createStarSystem("Corvus");
		// The star system and the player both sit at 0,0 in hyperspace, so a relay added inside
		// the system is at no distance from the player.
		system.getLocation().set(0, 0);
		CampaignFleet player = new CampaignFleet(engine.getFaction("player"));
		engine.setPlayerFleet(player);
		engine.getHyperspace().addEntity(player);
		player.setLocation(0, 0);
		IntelManager manager = engine.getIntelManager();
		List<Intel> news = new ArrayList<Intel>();
		for (int i = 0; i < 5; i++) {
			news.add(new Intel());
			manager.queueIntel(news.get(i));
		}

		// a relay 15 light-years out in hyperspace is out of range; the star system 0 away has none
		JumpPoint far = relay();
		far.setLocation(30000, 0);
		engine.getHyperspace().addEntity(far);
		// One advance makes the manager re-check relay range. With only the far relay present,
		// nothing is revealed.
		manager.advance(0.1f);
		assertFalse(manager.isPlayerInRangeOfCommRelay());
		assertEquals(5, manager.getCommQueue().size());

		system.addEntity(relay());
		// Once the relay is in the player's system, the next advance empties the queue into the
		// intel list.
		manager.advance(0.1f);
		assertTrue(manager.isPlayerInRangeOfCommRelay());
		assertEquals(5, manager.getIntel().size());
		assertEquals(0, manager.getCommQueue().size());
		// Revealed intel is stamped with the clock's current timestamp.
		assertEquals((Long) engine.getClock().getTimestamp(), news.get(0).getPlayerVisibleTimestamp());

		// The removal flag takes effect on the next advance, which both reports the removal to the
		// intel and drops it.
		news.get(1).remove = true;
		manager.advance(0.1f);
		assertTrue(news.get(1).removed);
		assertFalse(manager.hasIntel(news.get(1)));

		Intel shown = new Intel();
		TextPanel panel = new TextPanel(500);
		// Adding directly, with false and a text panel 500 wide, makes the intel present at once,
		// without another advance.
		manager.addIntel(shown, false, panel);
		assertTrue(manager.hasIntel(shown));
	}

	@Test
	public void intelSortsByTierThenTextThenNewestFirst() {
		Intel a = new Intel(), b = new Intel(), c = new Intel(), d = new Intel();
		a.tier = IntelInfoPlugin.IntelSortTier.TIER_2;
		b.sortString = "b";
		c.timestamp = 5L;
		d.timestamp = 9L;
		List<IntelInfoPlugin> list = new ArrayList<IntelInfoPlugin>(Arrays.asList(a, b, c, d));
		// The expected order is b, d, c, a. b has the sort string "b" while c and d have none, so
		// b comes ahead of them. d, with timestamp 9, precedes c with 5. a is last as the only
		// TIER_2.
		new IntelManager().sortIntel(list);
		assertEquals(Arrays.asList(b, d, c, a), list);
	}
}
