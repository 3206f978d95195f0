/*
 * Holds one pairing of a task type and a deployed member, with its weight and a cooldown that
 * starts at zero. clone returns a shallow copy through Object.clone, so the copy shares the member
 * reference with the original.
 */
package com.fs.starfarer.combat.tasks.assign;

import com.fs.starfarer.combat.CombatFleetManager.DeployedFleetMember;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

public class TaskAssignment implements Cloneable {
	
	private CombatTaskType taskType;
	private DeployedFleetMember member;
	private float weight;
	private float cooldown;
	
	public TaskAssignment(CombatTaskType taskType, DeployedFleetMember member, float weight) {
		this.taskType = taskType;
		this.member = member;
		this.weight = weight;
	}

	public float getCooldown() {
		return cooldown;
	}

	public CombatTaskType getTaskType() {
		return taskType;
	}

	public DeployedFleetMember getMember() {
		return member;
	}

	public float getWeight() {
		return weight;
	}

	public void setTaskType(CombatTaskType taskType) {
		this.taskType = taskType;
	}

	public void setMember(DeployedFleetMember member) {
		this.member = member;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setCooldown(float cooldown) {
		this.cooldown = cooldown;
	}

	@Override
	public TaskAssignment clone() {
		try {
			// The class implements Cloneable, so Object.clone does not throw here and the null
			// branch is not reached.
			return (TaskAssignment) super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}
	
}
