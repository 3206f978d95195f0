/*
 * Groups combat tasks that share one priority. A task with a different priority is rejected with
 * an exception, and a second task with the same target and type is ignored. All lookups and
 * removals match targets and types by reference.
 */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.combat.tasks.CombatTask.CombatTarget;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CombatTaskGroup {
	
	private int priority;
	private List<CombatTask> tasks = new ArrayList<>();
	
	public CombatTaskGroup(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public List<CombatTask> getTasks() {
		return tasks;
	}
	
	/**
	 * Builds a new list on each call, so callers can change the result without touching the group.
	 */
	public List<CombatTask> getTasksFor(CombatTarget target) {
		List<CombatTask> tasks = new ArrayList<>();
		for (CombatTask task : this.tasks) {
			if (task.getTarget() == target) {
				tasks.add(task);
			}
		}
		return tasks;
	}
	
	public void addTask(CombatTask task) {
		// For example, adding a priority-3 task to a priority-5 group throws a RuntimeException
		// instead of silently regrouping it.
		if (task.getPriority() != priority) {
			throw new RuntimeException(String.format("Invalid operation: can't add task %s with priority %d to group with priority %d",
				task.getType().name(), task.getPriority(), priority));
		}
		// a task with the same target and type is already present - keep the existing one
		for (CombatTask t : tasks) {
			if (task.getTarget() == t.getTarget() && task.getType() == t.getType()) {
				return;
			}
		}
		
		tasks.add(task);
	}
	
	/**
	 * Removes only the first match. The break stops the for-each right after the list has changed,
	 * so its iterator is never advanced over the modified list.
	 */
	public void removeTask(CombatTaskType taskType, CombatTarget target) {
		for (CombatTask task : tasks) {
			if (task.getType() == taskType && task.getTarget() == target) {
				tasks.remove(task);
				break;
			}
		}
	}
	
	/**
	 * Iterator.remove lets several matching tasks be dropped in one pass without a
	 * ConcurrentModificationException.
	 */
	public void removeTasksOfType(CombatTaskType taskType) {
		Iterator<CombatTask> iter = tasks.iterator();
		while (iter.hasNext()) {
			CombatTask task = iter.next();
			if (task.getType() == taskType) {
				iter.remove();
			}
		}
	}
}
