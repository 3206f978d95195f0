/*
 * Describes one order for a fleet member: its type, an optional combat task, and an arbitrary
 * return value. It also tracks elapsed time against a timeout. Callers pass frame time to advance,
 * and isTimedOut turns true once that time exceeds the timeout. The first advance while the combat
 * engine is not paused clears the fresh flag.
 */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

public class FleetOrder {

	public enum OrderType {
		CARRY_OUT_COMBAT_TASK,
		RETREAT,
		REPAIR_AND_REFIT,
		SEARCH_AND_DESTROY,
		NO_ORDERS,
	}
	
	private OrderType type;
	private CombatTask task;
	private Object returnValue;

	private boolean fresh = true;
	private float elapsed = 0;
	private float timeout = 30;
	
	private boolean expedited = false;
	
	public FleetOrder(OrderType type, CombatTask task, CombatFleetManager.DeployedFleetMember dfm) {
		this.type = type;
		this.task = task;
		
		// Strike-force and rally-fighters tasks time out after the ETA that
		// CombatTaskManager.computeEta gives for this member and target. Every other case,
		// including a null task, gets 10000000, which acts as no timeout.
		if (task != null && task.getType() == CombatTaskType.RALLY_TASK_FORCE) {
			timeout = 10000000; // effectively no timeout
		} else if (task != null 
				&& (task.getType() == CombatTaskType.STRIKE_FORCE 
					|| task.getType() == CombatTaskType.RALLY_FIGHTERS)) {
			timeout = CombatTaskManager.computeEta(dfm, task.getTarget());
		} else {
			timeout = 10000000;
		}
	}
	
	public FleetOrder(OrderType type, boolean expedited) {
		this.type = type;
		this.expedited = expedited;
		timeout = 10000000;
	}
	public FleetOrder(OrderType type, Object meta) {
		this.type = type;
		this.returnValue = meta;
		timeout = 10000000;
	}
	
	public boolean isExpedited() {
		return expedited;
	}

	public OrderType getType() {
		return type;
	}

	public CombatTask getTask() {
		return task;
	}
	
	public Object getReturnValue() {
		return returnValue;
	}
	
	public void setReturnValue(Object meta) {
		this.returnValue = meta;
	}
	
	/**
	 * Compares type, task and return value by reference. Elapsed time, timeout, the expedited flag
	 * and freshness are ignored, and a null argument yields false.
	 */
	public boolean matches(FleetOrder other) {
		if (other == null) return false;
		return this.type == other.type
			&& this.task == other.task
			&& this.returnValue == other.returnValue;
	}
	
	public void advance(float elapsed) {
		if (!CombatEngine.getInstance().isPaused()) {
			fresh = false;
		}
		// Time accumulates even while the engine is paused; only the fresh flag depends on the
		// pause state.
		this.elapsed += elapsed;
	}
	
	public float getElapsed() {
		return elapsed;
	}
	
	public boolean isTimedOut() {
		// Uses a strict comparison, so with a timeout of 30 the order is still current at exactly
		// 30 elapsed.
		if (elapsed > timeout) return true;
		return false;
	}

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean fresh) {
		if (fresh) {
			System.out.println("23r23r32r2");
		}
		this.fresh = fresh;
	}
	
}
