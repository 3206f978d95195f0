/*
 * Runs a supply convoy event through the event manager. A probability forced to 1 makes the convoy
 * start by itself, and more game time ends it. A primed event waits until it is started by hand.
 * While the engine is paused, a started event is still ongoing after the span that ended the first
 * one. Time is driven by advance calls of one second each.
 */
package com.fs.starfarer.campaign.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.loading.ResourceLoaderState;

public class CampaignEventManagerTest {

	private static final String CONVOY = "supply_convoy";

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void likelyEventsStartRunAndEnd() {
		CampaignEngine engine = CampaignEngine.getInstance();
		CampaignEventManager events = engine.getEventManager();
		SectorEntityToken where = engine.getHyperspace().createToken(0, 0);
		CampaignEventTarget target = new CampaignEventTarget(where);

		EventProbability chance = (EventProbability) events.getProbability(CONVOY, where);
		// The entity and a target wrapping it give the same probability object, so setting it here
		// changes what the manager rolls for that target.
		assertSame(chance, events.getProbability(CONVOY, target));
		chance.setProbability(1f);
		// checks come about once a day of game time (10 seconds) and take turns with warnings
		for (int i = 0; i < 25; i++) events.advance(1f);
		assertTrue(events.isOngoing(target, CONVOY));
		assertEquals(1, events.getNumOngoing(CONVOY));
		// A second start at the same target returns null while one is running.
		assertNull(events.startEvent(target, CONVOY, null));

		for (int i = 0; i < 40; i++) events.advance(1f);
		// Forty more seconds end the convoy.
		assertFalse(events.isOngoing(null, CONVOY));

		// a primed event is never rolled, only started on demand
		CampaignEventPlugin primed = events.primeEvent(target, CONVOY, "param");
		((EventProbability) events.getProbability(CONVOY, target)).setProbability(1f);
		for (int i = 0; i < 25; i++) events.advance(1f);
		assertFalse(events.isOngoing(target, CONVOY));
		events.startEvent(primed);
		assertSame(primed, events.getOngoingEvent(target, CONVOY));
		events.endEvent(primed);
		// Ending the primed event leaves nothing ongoing.
		assertEquals(0, events.getOngoingEvents().size());

		// Paused, the event started next is still ongoing after the 40 seconds that ended the
		// first convoy.
		engine.setPaused(true);
		events.startEvent(target, CONVOY, null);
		for (int i = 0; i < 40; i++) events.advance(1f);
		assertTrue(events.isOngoing(target, CONVOY));
	}
}
