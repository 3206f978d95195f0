/*
 * Checks the task rules on battle targets: how an objective's owner, compared with the asking
 * side, picks a target category, and which task types each category allows, including a target
 * wrapped in a task target. It also checks that a task group collection orders tasks by priority
 * and drops a second task of the same type on the same target. A fleet order stops being fresh
 * after time passes but never reports a timeout.
 */
package com.fs.starfarer.combat.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.BattlefieldWaypoint;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.TaskRules.TargetCategory;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class TaskRulesTest {

	@Test
	public void targetsAreCategorizedBySide() {
		BattleObjective ours = new BattleObjective("A", new Vector2f(), 0);
		// For side 0, owner 0 is its own, owner 1 the other side, and an owner of 100 is
		// categorized as neutral.
		BattleObjective neutral = new BattleObjective("B", new Vector2f(), 100);
		BattleObjective theirs = new BattleObjective("C", new Vector2f(), 1);
		assertEquals(TargetCategory.FRIENDLY_OBJECTIVE, TaskRules.categorize(0, ours));
		assertEquals(TargetCategory.NEUTRAL_OBJECTIVE, TaskRules.categorize(0, neutral));
		assertEquals(TargetCategory.ENEMY_OBJECTIVE, TaskRules.categorize(0, theirs));
		assertEquals(TargetCategory.FRIENDLY_WAYPOINT, TaskRules.categorize(0, new BattlefieldWaypoint(new Vector2f(), 1)));
		// A null target gives INVALID rather than an exception.
		assertEquals(TargetCategory.INVALID, TaskRules.categorize(0, null));
		assertTrue(TaskRules.isAllowed(0, theirs, CombatTaskType.CAPTURE));
		assertFalse(TaskRules.isAllowed(0, ours, CombatTaskType.CAPTURE));
		assertTrue(TaskRules.isAllowed(0, ours, CombatTaskType.DEFEND));
		// a wrapped objective counts as the objective, under the wrapper's owner
		assertTrue(TaskRules.isAllowed(0, new CombatTask.TaskTarget(theirs, 0), CombatTaskType.CONTROL));
	}

	@Test
	public void groupsKeepPriorityOrderAndDropDuplicates() {
		BattleObjective point = new BattleObjective("A", new Vector2f(), 1);
		CombatTaskGroupCollection tasks = new CombatTaskGroupCollection();
		CombatTask low = new CombatTask(CombatTaskType.CAPTURE, point, 1, 5f);
		CombatTask high = new CombatTask(CombatTaskType.ASSAULT, point, 5, 5f);
		tasks.addTask(low);
		tasks.addTask(high);
		// This task repeats the capture on the same point with only its last argument changed, so
		// it is dropped: the count stays 2 and findTask still returns the first capture.
		tasks.addTask(new CombatTask(CombatTaskType.CAPTURE, point, 1, 9f));
		assertEquals(2, tasks.getTaskCount());
		// The priority 5 assault sorts ahead of the priority 1 capture even though it was added
		// after it.
		assertSame(high, tasks.getAllTasks().get(0));
		assertSame(low, tasks.findTask(CombatTaskType.CAPTURE, point));
		// Removing by type and target takes out only the capture and leaves the assault.
		tasks.removeTask(CombatTaskType.CAPTURE, point);
		assertEquals(1, tasks.getTaskCount());
	}

	@Test
	public void ordersWithoutTaskAgeButNeverTimeOut() {
		// An engine instance is created before the order is built and destroyed in finally, so it
		// goes away even when an assertion fails.
		CombatEngine.createInstance();
		try {
			FleetOrder order = new FleetOrder(FleetOrder.OrderType.SEARCH_AND_DESTROY, false);
			assertTrue(order.isFresh());
			// After 1000 seconds of advance the order is no longer fresh, yet isTimedOut stays
			// false.
			order.advance(1000f);
			assertFalse(order.isFresh());
			assertFalse(order.isTimedOut());
		} finally {
			CombatEngine.destroyInstance();
		}
	}
}
