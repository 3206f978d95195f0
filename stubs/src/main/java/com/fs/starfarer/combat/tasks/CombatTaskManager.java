/* Plain stand-in for the engine's combat task manager: one side's tasks (kept in a
 * CombatTaskGroupCollection, allowed by TaskRules), an ENGAGE task on each enemy ship it sees, a
 * LIGHT_ESCORT task above them on each of its own carriers, and every so often an order for each
 * of its members: the highest-priority task still short of strength that TaskAssigner allows and
 * TaskScorer scores best, else search and destroy. */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.DeployedFleetMember;
import com.fs.starfarer.combat.CombatFleetManager.DeployedMember;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTarget;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.assign.TaskAssigner;
import com.fs.starfarer.combat.tasks.assign.TaskAssignment;
import com.fs.starfarer.combat.tasks.assign.TaskScorer;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CombatTaskManager {
	private CombatFleetManager fleetManager;
	private boolean ally;
	private CombatTaskGroupCollection tasks = new CombatTaskGroupCollection();
	private TaskAssigner assigner = new TaskAssigner(this);
	private Map<DeployedMember, FleetOrder> orders = new HashMap<DeployedMember, FleetOrder>();
	private IntervalTracker interval = new IntervalTracker(0.5f, 1f);

	public CombatTaskManager(CombatFleetManager fleetManager, boolean ally) {
		this.fleetManager = fleetManager;
		this.ally = ally;
	}

	public int getOwner() {
		return fleetManager.getOwner();
	}

	public List<CombatTask> getAllTasks() {
		return tasks.getAllTasks();
	}

	public FleetOrder getOrdersForFleetMember(DeployedMember member) {
		return orders.get(member);
	}

	/**
	 * The task aimed at the member, or null.
	 */
	public CombatTask getTaskForTarget(DeployedFleetMember member) {
		for (CombatTask task : tasks.getAllTasks()) {
			if (task.getTargetMember() == member) return task;
		}
		return null;
	}

	/**
	 * Adds the task if TaskRules allows its type on its target for this side.
	 */
	public boolean addTask(CombatTask task) {
		if (!TaskRules.isAllowed(getOwner(), task.getTarget(), task.getType())) return false;
		tasks.addTask(task);
		return true;
	}

	/**
	 * Seconds for the member to reach the target at its cruise speed.
	 */
	public static float computeEta(DeployedFleetMember member, CombatTarget target) {
		float speed = Math.max(1f, TaskScorer.getEffectiveCruiseSpeed(member));
		return Utils.getDistance(member.getLocation(), target.getLocation()) / speed;
	}

	/**
	 * What the member counts for against a task: its strength.
	 */
	public static float getWeightForTask(DeployedFleetMember member) {
		return TaskScorer.scoreSingleTask(member, CombatTaskType.ENGAGE).getStrength();
	}

	public void advance(float amount) {
		assigner.update(amount);
		for (FleetOrder order : orders.values()) {
			order.advance(amount);
		}
		interval.advance(amount);
		if (interval.intervalElapsed()) {
			updateEngageTasks();
			assignOrders();
		}
	}

	private void updateEngageTasks() {
		for (CombatTask task : tasks.getAllTasks()) {
			DeployedFleetMember target = task.getTargetMember();
			if (target != null && (target.getShip().wasRemoved() || target.getShip().isHulk())) {
				tasks.removeTask(task.getType(), task.getTarget());
			}
		}
		CombatEngine engine = CombatEngine.getInstance();
		for (CombatFleetManager other : engine.getFleetManagers()) {
			if (other.getOwner() == getOwner()) continue;
			for (DeployedFleetMember enemy : other.getDeployed()) {
				if (enemy.getShip().isHulk() || !engine.getFogOfWar(getOwner()).isVisible(enemy.getShip())) continue;
				if (tasks.findTask(CombatTaskType.ENGAGE, enemy) != null) continue;
				addTask(new CombatTask(CombatTaskType.ENGAGE, enemy, 1, getWeightForTask(enemy)));
			}
		}
		for (DeployedFleetMember own : fleetManager.getDeployed()) {
			if (own.isAlly() != ally || own.getShip().isHulk() || !own.getShip().isCarrier()) continue;
			if (tasks.findTask(CombatTaskType.LIGHT_ESCORT, own) != null) continue;
			addTask(new CombatTask(CombatTaskType.LIGHT_ESCORT, own, 2, getWeightForTask(own) / 2f));
		}
	}

	private void assignOrders() {
		tasks.updateAll();
		List<CombatTask> all = tasks.getAllTasks();
		for (DeployedFleetMember member : fleetManager.getDeployed()) {
			if (member.isAlly() != ally || member.getShip().isHulk()) continue;
			FleetOrder current = orders.get(member);
			if (current != null && current.getTask() != null && all.contains(current.getTask()) && !current.isTimedOut()) {
				current.getTask().setAssignedStrength(current.getTask().getAssignedStrength() + getWeightForTask(member));
				continue;
			}
			CombatTask best = null;
			float bestWeight = 0f;
			for (CombatTaskGroup group : tasks.getGroups()) {
				for (CombatTask task : group.getTasks()) {
					if (task.getAssignedStrength() >= task.getRequiredStrength()) continue;
					if (!assigner.canAssign(member, task, 0f)) continue;
					TaskAssignment a = TaskScorer.scoreSingleTask(member, task.getType()).get(task.getType());
					if (a != null && a.getWeight() > bestWeight) {
						bestWeight = a.getWeight();
						best = task;
					}
				}
				if (best != null) break;
			}
			if (best != null) {
				best.setAssignedStrength(best.getAssignedStrength() + getWeightForTask(member));
				orders.put(member, new FleetOrder(FleetOrder.OrderType.CARRY_OUT_COMBAT_TASK, best, member));
			} else if (current == null || current.getType() != FleetOrder.OrderType.SEARCH_AND_DESTROY) {
				orders.put(member, new FleetOrder(FleetOrder.OrderType.SEARCH_AND_DESTROY, false));
			}
		}
	}
}
