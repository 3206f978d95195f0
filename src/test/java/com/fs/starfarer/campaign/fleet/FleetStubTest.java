/*
 * Checks FleetStub's assignment queue and how it runs its scripts each frame, with the engine
 * singleton reset after each test. The counting script counts advance calls and reports itself
 * done after two, so run counts show when the stub stops calling a script; a paused engine holds
 * back scripts that do not opt in.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.campaign.CampaignEngine;

import org.junit.After;
import org.junit.Test;

public class FleetStubTest {

	private static class CountingScript implements EveryFrameScript {
		int runs = 0;
		boolean whilePaused;
		CountingScript(boolean whilePaused) {
			this.whilePaused = whilePaused;
		}
		public boolean isDone() {
			// Done after two runs: a third advance would show up as runs being 3.
			return runs >= 2;
		}
		public boolean runWhilePaused() {
			return whilePaused;
		}
		public void advance(float amount) {
			runs++;
		}
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void assignmentsQueueAtEitherEnd() {
		FleetStub stub = new FleetStub();
		assertNull(stub.getCurrentAssignment());
		stub.addAssignment(FleetAssignment.PATROL_SYSTEM, null, 100f);
		// addAssignmentAtStart puts the new assignment ahead of the one already queued.
		stub.addAssignmentAtStart(FleetAssignment.GO_TO_LOCATION, null, 100f, null);
		assertTrue(stub.isCurrentAssignment(FleetAssignment.GO_TO_LOCATION));

		stub.removeFirstAssignmentIfItIs(FleetAssignment.PATROL_SYSTEM);
		// The first assignment is not PATROL_SYSTEM, so nothing is removed and both stay.
		assertEquals(2, stub.getAssignmentsCopy().size());
		stub.removeFirstAssignmentIfItIs(FleetAssignment.GO_TO_LOCATION);
		assertTrue(stub.isCurrentAssignment(FleetAssignment.PATROL_SYSTEM));
		stub.clearAssignments();
		assertNull(stub.getCurrentAssignment());
	}

	@Test
	public void scriptsRunUntilDoneAndWaitWhilePausedUnlessTheyOptIn() {
		FleetStub stub = new FleetStub();
		CountingScript normal = new CountingScript(false);
		CountingScript always = new CountingScript(true);
		stub.addScript(normal);
		stub.addScript(always);

		CampaignEngine.getInstance().setPaused(true);
		stub.advance(0.1f);
		assertEquals(0, normal.runs);
		// While paused, only the script that opts in runs.
		assertEquals(1, always.runs);

		CampaignEngine.getInstance().setPaused(false);
		stub.advance(0.1f);
		stub.advance(0.1f);
		stub.advance(0.1f);
		assertEquals(2, normal.runs);
		assertEquals(2, always.runs);
		// Normal runs on the second and third advances; always was at 1 and reaches 2 on the
		// second. Neither goes past 2, and both are dropped from the list once done.
		assertTrue(stub.getScripts().isEmpty());
	}
}
