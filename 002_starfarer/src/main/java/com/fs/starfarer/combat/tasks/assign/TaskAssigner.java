/*
 * Decides which deployed ships may take which combat tasks for one side. It also raises the
 * strength that control and capture tasks require, based on the opposing ships seen near their
 * targets. Each update call first ages and drops remembered opposing ships. Then, for each CONTROL
 * or CAPTURE task, it sums the task weights of opposing ships within 3000 units and folds that sum
 * into the task's required strength. canAssign checks a member against a task using its hull,
 * variant, wing role and current fleet order, and which task types exist or still lack strength.
 * The tracked task and member lists carry state between update calls.
 */
package com.fs.starfarer.combat.tasks.assign;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.DeployedFleetMember;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.combat.tasks.FleetOrder;
import com.fs.starfarer.combat.tasks.FleetOrder.OrderType;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskAssigner {
	
	/**
	 * Supplies every task read here, and the owner that decides which side counts as opposing.
	 */
	private CombatTaskManager taskManager;
	
	/**
	 * One entry per CONTROL or CAPTURE task seen so far, matched by identity; update adds entries
	 * but never removes them.
	 */
	private List<TrackedTask> trackedTasks = new ArrayList<TrackedTask>();
	/**
	 * Opposing ships seen within 3000 units of a tracked task target; they stay counted while
	 * hidden until their age passes 15.
	 */
	private List<TrackedFleetMember> trackedMembers = new ArrayList<TrackedFleetMember>();
	
	public TaskAssigner(CombatTaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public void update(float amount) {
		// forget members that have not been seen near a control point for a while
		for (Iterator<TrackedFleetMember> iter = trackedMembers.iterator(); iter.hasNext();) {
			TrackedFleetMember tracked = iter.next();
			// Age grows by the amount update receives, so the 15 limit is in those units; ships
			// found near a point are reset to zero further down.
			tracked.age += amount;
			if (tracked.age > 15f) {
				iter.remove();
			}
		}
		
		for (CombatTask curr : taskManager.getAllTasks()) {
			if (curr.getType() != CombatTaskType.CONTROL && curr.getType() != CombatTaskType.CAPTURE) continue;
			
			TrackedTask tracked = findTrackedTask(curr);
			if (tracked == null) {
				tracked = new TrackedTask(curr);
				trackedTasks.add(tracked);
			}

			// Starts from the player side and swaps to the enemy side when the player owns this
			// manager, so the scan covers the side that does not own it.
			CombatFleetManager playerFleetManager = CombatEngine.getInstance().getPlayerFleetManager();
			CombatTaskManager playerTaskManager = CombatEngine.getInstance().getPlayerTaskManager();
			if (playerFleetManager.getOwner() == taskManager.getOwner()) {
				playerFleetManager = CombatEngine.getInstance().getEnemyFleetManager();
				playerTaskManager = CombatEngine.getInstance().getEnemyTaskManager();
			}
			
			float add = 0f;
			
			FogOfWar fog = CombatEngine.getInstance().getFogOfWar(taskManager.getOwner());
			// loop through the opposing fleet looking for ships near the control point
			for (DeployedFleetMember fm : playerFleetManager.getDeployed()) {
				TrackedFleetMember me = findTrackedMember(fm);
				// Ships hidden by this side's fog are skipped unless already tracked, so a
				// recently seen ship keeps counting near the point until it ages out.
				if (!fog.isVisible(fm.getLocation()) && me == null) continue;
				
				float dist = Utils.getDistance(curr.getTarget().getLocation(), fm.getLocation());
				CombatTaskManager.computeEta(fm, curr.getTarget());
				
				playerTaskManager.getOrdersForFleetMember(fm);
				// Only ships within 3000 units of the task target add their weight, and being that
				// close also starts or refreshes their tracking.
				if (dist < 3000f) {
					if (me != null) {
						me.age = 0f;
					} else {
						TrackedFleetMember tfm = new TrackedFleetMember(fm);
						trackedMembers.add(tfm);
					}
					
					float wt = CombatTaskManager.getWeightForTask(fm);
					add += wt;
				}
			}
			// The extra strength from nearby ships is kept in tracked.allocated so it can be taken
			// out before the new sum goes in, and that subtraction is floored at the task's
			// minimum. Example: required 10, allocated 0, add 14 gives newMajor 4, so required
			// stays 10 and then becomes 14. With add still 14 on the next update, newMajor is
			// 14-14+4 = 4, required drops to 10 and returns to 14, so the value holds steady.
			float old = curr.getRequiredStrength();
			float newMajor = Math.max(0f, add - old + tracked.allocated);
			curr.setRequiredStrength(Math.max(curr.getMinRequiredStrength(), curr.getRequiredStrength() - tracked.allocated));
			tracked.allocated = newMajor;
			curr.setRequiredStrength(curr.getRequiredStrength() + tracked.allocated);

		}
	}
	
	/**
	 * Linear search by reference identity; returns null when the ship is not tracked.
	 */
	private TrackedFleetMember findTrackedMember(DeployedFleetMember fm) {
		TrackedFleetMember result = null;
		for (TrackedFleetMember curr : trackedMembers) {
			if (fm == curr.member) {
				result = curr;
				break;
			}
		}
		return result;
	}

	/**
	 * Linear search by reference identity; returns null for a task not yet tracked.
	 */
	private TrackedTask findTrackedTask(CombatTask task) {
		TrackedTask result = null;
		for (TrackedTask curr : trackedTasks) {
			if (task == curr.task) {
				result = curr;
				break;
			}
		}
		return result;
	}
	
	/**
	 * True only for the three escort types; null counts as not an escort.
	 */
	public static boolean isEscortTask(CombatTask task) {
		if (task == null) return false;
		CombatTaskType type = task.getType();
		if (type == CombatTaskType.LIGHT_ESCORT ||
				type == CombatTaskType.DESTROYER_ESCORT ||
				type == CombatTaskType.FULL_ESCORT) {
			return true;
		}
		return false;
	}
	
	/**
	 * Early checks reject station modules, the task's own target member, and an escort target
	 * taking another escort. Rally and strike rules can then tie a wing to its one task type, and
	 * the task type picks the final test. Types the switch does not list return true.
	 */
	public boolean canAssign(DeployedFleetMember fleetMember, CombatTask task, float timeLimit) {
		FleetMember fm = fleetMember.getMember();
		
		if (fleetMember.isStationModule()) return false;
		
		
		if (task.getTargetMember() == fleetMember) return false;
		
		// A member that is itself the target of an escort task cannot be given another escort
		// task.
		if (isEscortTask(taskManager.getTaskForTarget(fleetMember)) && isEscortTask(task)) {
			return false;
		}
		
		HullSpec hull = fleetMember.getMember().getHullSpec();
		fleetMember.getShip().getStats();
		HullSize hullSize = hull.getHullSize();
		boolean isCombat = fm.getVariant().isCombat();
		boolean isCivilian = fm.getVariant().isCivilian();
		boolean isCarrier = fm.getVariant().isCarrier();
		boolean isBomber = fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isBomber();
		boolean isInterceptor = fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isInterceptor();
		boolean isFighter = (fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isRegularFighter()) ||
							(fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isAssault());
		boolean isSupport = fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isSupport();
		
		// Standard combat ship: the variant is combat, or is neither civilian nor carrier, and the
		// member is not a bomber wing.
		boolean standardCombatShip = (isCombat || (!isCivilian && !isCarrier)) && !isBomber;
		
		
		HullSize escorted = null;
		float escortedSpeed = 0f;
		float mySpeed = TaskScorer.getEffectiveCruiseSpeed(fleetMember);
		if (task.getTargetMember() != null) {
			DeployedFleetMember escorted1 = task.getTargetMember();
			escorted = escorted1.getMember().getHullSpec().getHullSize();
			escortedSpeed = TaskScorer.getEffectiveCruiseSpeed(escorted1);
		}
		// To fit as an escort, the hull size ordinal must not exceed the escorted ship's, and the
		// escort must cruise no more than 25 slower unless its hull is strictly smaller. Example:
		// escort speed 50 against 80 fails, since 50 is below 55, so only a smaller hull passes.
		// Without a target member, hasEnough stays false.
		boolean hasEnough = escorted != null && ((hullSize.ordinal() < HullSize.CAPITAL_SHIP.ordinal() && escorted == HullSize.CAPITAL_SHIP) ||
											 hullSize.ordinal() <= escorted.ordinal());
		if (escorted != null) {
			hasEnough &= mySpeed >= escortedSpeed - 25f || hullSize.ordinal() < escorted.ordinal();
		}
		hasEnough &= (fleetMember != task.getTargetMember());

		boolean isStrikeForce = hasActiveStrikeForce();

		boolean needAssaulters = hasActiveTask(CombatTaskType.ASSAULT);
		boolean needDefenders = hasActiveTask(CombatTaskType.DEFEND);
		boolean needCarrierGroup = hasActiveTask(CombatTaskType.CARRIER_GROUP);
		
		
		FleetOrder ordersForFleetMember = CombatEngine.getInstance().getFleetManager(fleetMember.getOwner()).getTaskManager(fleetMember.isAlly()).getOrdersForFleetMember(fleetMember);
		

		boolean rally = false;
		boolean strike = false;
		rally |= hasTaskOfType(CombatTaskType.RALLY_FIGHTERS);
		strike |= hasTaskOfType(CombatTaskType.STRIKE_FORCE);
		
		// A wing must rally when depleted, or when it is not cohesive and is already ordered to a
		// rally task, and only if a RALLY_FIGHTERS task exists.
		boolean canRally = TaskScorer.isWingDepleted(fleetMember) || 
				(!TaskScorer.isWingCohesive(fleetMember) && 
				(ordersForFleetMember != null && ordersForFleetMember.getType() == OrderType.CARRY_OUT_COMBAT_TASK && ordersForFleetMember.getTask().getType() == CombatTaskType.RALLY_FIGHTERS));
		canRally &= rally;
		
		// The same test for strike force, limited to bomber and support wings and to sides with a
		// STRIKE_FORCE task; a wing that qualifies for both goes to strike.
		boolean canStrike = TaskScorer.isWingDepleted(fleetMember) || 
				(!TaskScorer.isWingCohesive(fleetMember) && 
				(ordersForFleetMember != null && ordersForFleetMember.getType() == OrderType.CARRY_OUT_COMBAT_TASK && ordersForFleetMember.getTask().getType() == CombatTaskType.STRIKE_FORCE));
		canStrike &= (isBomber || isSupport);
		canStrike &= strike;
		
		if (canStrike) {
			canRally = false;
		}
		
		// Members already carrying out an escort task are not pulled into rally or strike.
		if (ordersForFleetMember != null && ordersForFleetMember.getTask() != null &&
				(ordersForFleetMember.getTask().getType() == CombatTaskType.LIGHT_ESCORT ||
						ordersForFleetMember.getTask().getType() == CombatTaskType.DESTROYER_ESCORT ||
						ordersForFleetMember.getTask().getType() == CombatTaskType.FULL_ESCORT)) {
			canRally = false;
			canStrike = false;
		}
		
		// A wing that must rally or strike may take no other task type.
		if (canRally && task.getType() != CombatTaskType.RALLY_FIGHTERS) return false;
		if (canStrike && task.getType() != CombatTaskType.STRIKE_FORCE) return false;
		
		switch (task.getType()) {
		case RECON:
			return (fm.isFighterWing() || fm.isFrigate());
		case STRIKE:
			return fleetMember.getShip().isCarrier();
		case RALLY_FIGHTERS:
			return (fleetMember.isFighterWing() && canRally && !canStrike &&
					!((isBomber || isSupport) && isStrikeForce));
		case CARRIER_GROUP:
			return isCarrier;
		case CAPTURE:
			// Civilians skip points beyond 2000 units while civilian tasks lack strength. Carriers
			// skip capture while carrier groups lack strength. Capitals skip points beyond 2000
			// units while assault or defend tasks lack strength.
			float dist = Utils.getDistance(task.getTarget().getLocation(), fleetMember.getLocation());
			if (isCivilian && hasActiveTask(CombatTaskType.CIVILIAN_CRAFT) && 
					dist > 2000f) {
				return false;
			}
			if (isCarrier && needCarrierGroup) {
				return false;
			}
			if (fm.isCapital() && (needAssaulters || needDefenders) &&
					dist > 2000f) return false;

			return true;
		case CONTROL:
			if (!standardCombatShip && !isCarrier) {
				return false;
			}
			return true;
		case PATROL:
			return standardCombatShip;
		case ASSAULT:
			if (!standardCombatShip && !isCarrier) {
				return false;
			}
			return true;
		case ENGAGE:
			return standardCombatShip;
		case DEFEND:
			if (!standardCombatShip && !isCarrier) {
				return false;
			}
			return true;
		// Avoid and rally task force are never granted through this check.
		case AVOID:
			return false;
		case RALLY_TASK_FORCE:
			return false;
		case CIVILIAN_CRAFT:
			return isCivilian;
		case INTERCEPT:
			return standardCombatShip;
		case HARASS:
			return (standardCombatShip && fm.isFrigate() && !fm.isFighterWing());
		case LIGHT_ESCORT:
			return (standardCombatShip && hasEnough);
		case DESTROYER_ESCORT:
			return (standardCombatShip && hasEnough);
		case FULL_ESCORT:
			return (standardCombatShip && hasEnough);
		}
		return true;
	}

	/**
	 * True when some task of the type has less assigned than required strength; hasActiveStrike
	 * and hasActiveStrikeForce apply the same test to one fixed type each.
	 */
	public boolean hasActiveTask(CombatTaskType type) {
		for (CombatTask curr : taskManager.getAllTasks()) {
			if (curr.getType() != type) continue;
			if (curr.getAssignedStrength() < curr.getRequiredStrength()) return true;
		}
		return false;
	}
	
	/**
	 * True when any task of the type exists, whatever its strength.
	 */
	public boolean hasTaskOfType(CombatTaskType type) {
		for (CombatTask curr : taskManager.getAllTasks()) {
			if (curr.getType() != type) continue;
			return true;
		}
		return false;
	}
	
	public boolean hasActiveStrike() {
		for (CombatTask curr : taskManager.getAllTasks()) {
			if (curr.getType() != CombatTaskType.STRIKE) continue;
			if (curr.getAssignedStrength() < curr.getRequiredStrength()) return true; 
		}
		return false;
	}
	
	public boolean hasActiveStrikeForce() {
		for (CombatTask curr : taskManager.getAllTasks()) {
			if (curr.getType() != CombatTaskType.STRIKE_FORCE) continue;
			if (curr.getAssignedStrength() < curr.getRequiredStrength()) return true; 
		}
		return false;
	}
	
	/**
	 * An opposing ship and the time since it was last within 3000 units of a tracked point.
	 */
	private static class TrackedFleetMember {
		DeployedFleetMember member;
		float age;
		public TrackedFleetMember(DeployedFleetMember member) {
			this.member = member;
		}
	}
	
	/**
	 * The strength this class has added on top of a task's own requirement, so the next update can
	 * subtract it first.
	 */
	private static class TrackedTask {
		CombatTask task;
		float allocated;
		public TrackedTask(CombatTask task) {
			this.task = task;
		}
	}
}
