/*
 * Runs a battle group's periodic order-following and passes new orders on to its members' AIs.
 * advance first lets the group clean itself up, and skips that frame's update when it does. It
 * then ticks an interval timer (0.5 to 1) that triggers followOrders.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.BattleGroup;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatOrder;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class BattleGroupAI implements AI {
	public static final float CLOSENESS_THRESHOLD = 500f;
	private BattleGroup group;
	private IntervalTracker periodicChecks = new IntervalTracker(0.5f, 1f);
	
	private CombatFleetManager.DeployedFleetMember groupLeader = null;
	
	public BattleGroupAI(BattleGroup group) {
		this.group = group;
	}
	
	
	public void advance(float amount) {
		if (group.needsCleanup()) {
			group.cleanUp();
			return;
		}
		
		periodicChecks.advance(amount);
		if (periodicChecks.intervalElapsed()) {
			followOrders();
		}
	}
	
	public void reset() {
		groupLeader = null;
	}
	
	public void notifyNewOrderGivenToBattleGroup(CombatOrder order) {
		// Members whose ship has no orderable AI are skipped.
		for (CombatFleetManager.DeployedFleetMember m : group.getMembers()) {
			Orderable ai = ShipAILookup.getOrderable(m.getShip());
			if (ai != null) {
				ai.notifyNewOrderGivenToBattleGroup(order);
			}
		}
	}
	
	public CombatFleetManager.DeployedFleetMember getGroupLeader() {
		return groupLeader;
	}
	
	/**
	 * Popping the last order would leave the group with none, so a DEFEND order at the fallback
	 * point takes its place; popCurrentOrderAndEngage does the same with ENGAGE.
	 */
	private void popCurrentOrderAndDefend(Vector2f fallback) {
		group.popCurrentOrder();
		if (group.getOrders().isEmpty()) {
			group.addOrder(new CombatOrder(group, CombatOrder.OrderType.DEFEND, fallback));
		}		
	}
	private void popCurrentOrderAndEngage() {
		group.popCurrentOrder();
		if (group.getOrders().isEmpty()) {
			group.addOrder(new CombatOrder(group, CombatOrder.OrderType.ENGAGE));
		}
	}
	
	private void followOrders() {
	}
	
	public boolean isGroupLeaderReturningToCarrier() {
		if (groupLeader == null) {
			return false;
		}
		groupLeader.getShip();
		return false;
	}
	
	public void render() {
	}
	
}
