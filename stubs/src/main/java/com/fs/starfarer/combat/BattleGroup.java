/* Plain stand-in for the engine's battle group: members of one side under a queue of orders. */
package com.fs.starfarer.combat;

import com.fs.starfarer.combat.entities.Ship;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BattleGroup {
	private int owner;
	private List<CombatFleetManager.DeployedFleetMember> members = new ArrayList<CombatFleetManager.DeployedFleetMember>();
	private LinkedList<CombatOrder> orders = new LinkedList<CombatOrder>();

	public BattleGroup(int owner) {
		this.owner = owner;
	}

	public int getOwner() {
		return owner;
	}

	public List<CombatFleetManager.DeployedFleetMember> getMembers() {
		return members;
	}

	/**
	 * The first order is the current one.
	 */
	public List<CombatOrder> getOrders() {
		return orders;
	}

	public void addOrder(CombatOrder order) {
		orders.add(order);
	}

	public void popCurrentOrder() {
		if (!orders.isEmpty()) orders.removeFirst();
	}

	/**
	 * True while a member's ship has left the battle or been destroyed.
	 */
	public boolean needsCleanup() {
		for (CombatFleetManager.DeployedFleetMember member : members) {
			if (isGone(member.getShip())) return true;
		}
		return false;
	}

	public void cleanUp() {
		for (int i = members.size() - 1; i >= 0; i--) {
			if (isGone(members.get(i).getShip())) members.remove(i);
		}
	}

	private boolean isGone(Ship ship) {
		return ship.wasRemoved() || ship.isHulk();
	}
}
