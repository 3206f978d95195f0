package com.fs.starfarer.combat.tasks.assign;

import com.fs.starfarer.combat.CombatFleetManager.DeployedMember;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One member's scores: its strength, an assignment for each task type it is fit for, and its
 * versatility (the worth of those types summed).
 */
public class TaskScores {
	private DeployedMember member;
	/**
	 * Strength and versatility stay 0 until set.
	 */
	private float strength;
	private int versatility;
	private Map<CombatTaskType, TaskAssignment> assignments = new LinkedHashMap<CombatTaskType, TaskAssignment>();

	public TaskScores(DeployedMember member) {
		this.member = member;
	}

	public float getStrength() {
		return strength;
	}

	public void setStrength(float strength) {
		this.strength = strength;
	}

	public void setVersatility(int versatility) {
		this.versatility = versatility;
	}

	public void put(CombatTaskType type, TaskAssignment assignment) {
		// Putting a type again replaces its earlier assignment; the map keeps one per type.
		assignments.put(type, assignment);
	}

	/**
	 * Null when the member scored nothing for the type.
	 */
	public TaskAssignment get(CombatTaskType type) {
		// A type never put gives null, the same as a type the member scored nothing for.
		return assignments.get(type);
	}
}
