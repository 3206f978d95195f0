/*
 * Decides whether a combat task type may be used against a target. First it sorts the target into
 * a category relative to the given player owner, then it looks that category up in a fixed table.
 * The table is filled once in the static initializer and never changes afterward. Owner value 100
 * counts as neutral for both objectives and ships, and any other owner besides the player counts
 * as an enemy.
 */
package com.fs.starfarer.combat.tasks;

import static com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType.*;

import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.BattlefieldWaypoint;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTarget;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.CombatTask.TaskTarget;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TaskRules {
	
	/**
	 * Categories combine the kind of target (objective, ship or waypoint) with its side. INVALID
	 * covers anything categorize cannot place.
	 */
	public static enum TargetCategory {
		ENEMY_OBJECTIVE,
		NEUTRAL_OBJECTIVE,
		FRIENDLY_OBJECTIVE,
		ENEMY_SHIP,
		FRIENDLY_SHIP,
		NEUTRAL_SHIP,
		FRIENDLY_WAYPOINT,
		INVALID,
	}
	
	/**
	 * Maps each category to the task types it permits. NEUTRAL_SHIP and INVALID never receive
	 * entries, so isAllowed always returns false for them.
	 */
	private static Map<TargetCategory, Set<CombatTaskType>> allowedTypes = new HashMap<>();
	static {
		// Pre-filling every category with an empty set lets the following get(...).add calls run
		// without a null check.
		for (TargetCategory c : TargetCategory.values()) {
			allowedTypes.put(c, new HashSet<CombatTaskType>());
		}
		
		// Enemy objectives permit CAPTURE and ASSAULT. Friendly objectives replace these with
		// CONTROL and DEFEND, and the remaining seven types are the same for both.
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(CAPTURE);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(ASSAULT);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(AVOID);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(CIVILIAN_CRAFT);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(RALLY_TASK_FORCE);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(STRIKE_FORCE);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(RALLY_FIGHTERS);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(CARRIER_GROUP);
		allowedTypes.get(TargetCategory.ENEMY_OBJECTIVE).add(PATROL);

		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(CONTROL);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(DEFEND);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(AVOID);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(CIVILIAN_CRAFT);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(RALLY_TASK_FORCE);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(STRIKE_FORCE);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(RALLY_FIGHTERS);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(CARRIER_GROUP);
		allowedTypes.get(TargetCategory.FRIENDLY_OBJECTIVE).add(PATROL);
		
		// Neutral objectives get the same nine types as enemy objectives, only added in a
		// different order.
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(CAPTURE);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(ASSAULT);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(AVOID);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(PATROL);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(CIVILIAN_CRAFT);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(RALLY_TASK_FORCE);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(STRIKE_FORCE);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(RALLY_FIGHTERS);
		allowedTypes.get(TargetCategory.NEUTRAL_OBJECTIVE).add(CARRIER_GROUP);
		
		
		// Only enemy ships accept direct attack types such as STRIKE, HARASS, INTERCEPT and
		// ENGAGE. AVOID is allowed here as well.
		allowedTypes.get(TargetCategory.ENEMY_SHIP).add(STRIKE);
		allowedTypes.get(TargetCategory.ENEMY_SHIP).add(HARASS);
		allowedTypes.get(TargetCategory.ENEMY_SHIP).add(INTERCEPT);
		allowedTypes.get(TargetCategory.ENEMY_SHIP).add(ENGAGE);
		allowedTypes.get(TargetCategory.ENEMY_SHIP).add(AVOID);
		
		// Friendly ships accept only the three escort types and DEFEND, so AVOID or PATROL on one
		// of them is refused.
		allowedTypes.get(TargetCategory.FRIENDLY_SHIP).add(LIGHT_ESCORT);
		allowedTypes.get(TargetCategory.FRIENDLY_SHIP).add(DESTROYER_ESCORT);
		allowedTypes.get(TargetCategory.FRIENDLY_SHIP).add(FULL_ESCORT);
		allowedTypes.get(TargetCategory.FRIENDLY_SHIP).add(DEFEND);
		
		// Waypoints share the objective movement and force types. They add RECON and DEFEND but
		// allow neither CAPTURE nor ASSAULT.
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(RECON);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(DEFEND);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(CIVILIAN_CRAFT);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(AVOID);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(RALLY_TASK_FORCE);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(STRIKE_FORCE);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(RALLY_FIGHTERS);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(CARRIER_GROUP);
		allowedTypes.get(TargetCategory.FRIENDLY_WAYPOINT).add(PATROL);
	}
	
	/**
	 * For example, ENGAGE on a ship owned by playerOwner is categorized as FRIENDLY_SHIP, whose
	 * set lacks ENGAGE, so the result is false. The containsKey check always passes because every
	 * category is pre-filled.
	 */
	public static boolean isAllowed(int playerOwner, CombatTarget target, CombatTaskType taskType) {
		TargetCategory targetCategory = categorize(playerOwner, target);
		if (allowedTypes.containsKey(targetCategory) 
				&& allowedTypes.get(targetCategory).contains(taskType)) {
			return true;
		}
		return false;
	}

	public static TargetCategory categorize(int playerOwner, CombatTarget target) {
		// Objectives are checked first, either directly or wrapped in a TaskTarget. The owner is
		// compared with playerOwner before the neutral check, so with playerOwner 0, an owner of 0
		// is friendly, 100 is neutral and 1 is an enemy.
		if ((target instanceof BattleObjective)
				|| (target instanceof TaskTarget && (((TaskTarget)target).getTarget() instanceof BattleObjective))) {
			if (target.getOwner() == playerOwner) {
				return TargetCategory.FRIENDLY_OBJECTIVE;
			}
			// owner 100 is neutral
			if (target.getOwner() == 100) {
				return TargetCategory.NEUTRAL_OBJECTIVE;
			}
			
			return TargetCategory.ENEMY_OBJECTIVE;
		} else if (target != null && target.getAsDFM() != null) {
			CombatFleetManager.DeployedFleetMember dfm = target.getAsDFM();
			if (dfm.getShip().getOwner() == playerOwner) {
				return TargetCategory.FRIENDLY_SHIP;
			}
			if (dfm.getShip().getOwner() == 100) {
				return TargetCategory.NEUTRAL_SHIP;
			}
			
			return TargetCategory.ENEMY_SHIP;
		} else if (target instanceof BattlefieldWaypoint
				|| (target instanceof TaskTarget && (((TaskTarget)target).getTarget() instanceof BattlefieldWaypoint))) {
			return TargetCategory.FRIENDLY_WAYPOINT;
		}
		// A null target fails every instanceof test and the explicit null check, so it lands here
		// as INVALID.
		return TargetCategory.INVALID;
	}
}
