package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.combat.CombatFleetManager;

import org.lwjgl.util.vector.Vector2f;

/**
 * A job for one side's fleet in battle: a type, a target and a priority, with the strength it
 * needs, the least it may ever need, and the strength assigned to it so far.
 */
public class CombatTask {

	/**
	 * versatilityWorth is what a member gains in versatility for being fit for the type.
	 */
	public static enum CombatTaskType {
		RECON(1),
		CAPTURE(1),
		CONTROL(1),
		ASSAULT(1),
		DEFEND(1),
		PATROL(1),
		ENGAGE(1),
		INTERCEPT(1),
		HARASS(1),
		STRIKE(1),
		STRIKE_FORCE(1),
		RALLY_FIGHTERS(1),
		RALLY_TASK_FORCE(1),
		CARRIER_GROUP(1),
		CIVILIAN_CRAFT(1),
		LIGHT_ESCORT(1),
		DESTROYER_ESCORT(1),
		FULL_ESCORT(1),
		/**
		 * AVOID is the only type worth 0, so fitness for it adds nothing to a member's
		 * versatility.
		 */
		AVOID(0);

		private int versatilityWorth;

		private CombatTaskType(int versatilityWorth) {
			this.versatilityWorth = versatilityWorth;
		}

		public int getVersatilityWorth() {
			return versatilityWorth;
		}
	}

	/**
	 * What a task can be aimed at: an objective, a waypoint, a deployed member.
	 */
	public static interface CombatTarget {
		int getOwner();
		Vector2f getLocation();
		/**
		 * The deployed member this target is, or null.
		 */
		CombatFleetManager.DeployedFleetMember getAsDFM();
	}

	/**
	 * Wraps another target (an objective or waypoint) under an owner of its own.
	 */
	public static class TaskTarget implements CombatTarget {
		private CombatTarget target;
		private int owner;

		/**
		 * Target must not be null: location and member are read through it on every call. The
		 * owner may differ from the wrapped target's own.
		 */
		public TaskTarget(CombatTarget target, int owner) {
			this.target = target;
			this.owner = owner;
		}

		public CombatTarget getTarget() {
			return target;
		}

		public int getOwner() {
			return owner;
		}

		public Vector2f getLocation() {
			return target.getLocation();
		}

		public CombatFleetManager.DeployedFleetMember getAsDFM() {
			return target.getAsDFM();
		}
	}

	private CombatTaskType type;
	private CombatTarget target;
	private int priority;
	private float requiredStrength;
	private float minRequiredStrength;
	/**
	 * A new task starts with nothing assigned.
	 */
	private float assignedStrength = 0f;

	public CombatTask(CombatTaskType type, CombatTarget target, int priority, float requiredStrength) {
		this.type = type;
		this.target = target;
		this.priority = priority;
		this.requiredStrength = requiredStrength;
		// The minimum starts equal to the requirement and has no setter, so setRequiredStrength
		// never moves it from the first value.
		this.minRequiredStrength = requiredStrength;
	}

	public CombatTaskType getType() {
		return type;
	}

	public CombatTarget getTarget() {
		return target;
	}

	/**
	 * The member the task is aimed at (the ship to escort, strike, ...), or null.
	 */
	public CombatFleetManager.DeployedFleetMember getTargetMember() {
		// A task without a target gives null here instead of failing.
		if (target == null) return null;
		return target.getAsDFM();
	}

	public int getPriority() {
		return priority;
	}

	public float getRequiredStrength() {
		return requiredStrength;
	}

	public void setRequiredStrength(float requiredStrength) {
		this.requiredStrength = requiredStrength;
	}

	public float getMinRequiredStrength() {
		return minRequiredStrength;
	}

	public float getAssignedStrength() {
		return assignedStrength;
	}

	public void setAssignedStrength(float assignedStrength) {
		this.assignedStrength = assignedStrength;
	}

	/**
	 * Assigned strength is counted afresh by the task manager after each update.
	 */
	public void update() {
		// Until the manager counts again, the task reads as having no strength assigned.
		assignedStrength = 0f;
	}
}
