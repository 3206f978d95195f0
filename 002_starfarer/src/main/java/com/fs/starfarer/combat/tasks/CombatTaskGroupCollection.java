/*
 * Keeps task groups ordered from highest to lowest priority. A group is created on demand the
 * first time a task of that priority is added or checked. Updates, queries and removals walk the
 * groups in that order. So findTask returns the match from the highest-priority group, and the
 * list methods return tasks highest priority first. A group stays in the set after its last task
 * is removed, until clear or reset empties the whole set.
 */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.combat.tasks.CombatTask.CombatTarget;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class CombatTaskGroupCollection {

	// sorted by priority - highest to lowest
	private TreeSet<CombatTaskGroup> groups = new TreeSet<>(new Comparator<CombatTaskGroup>() {
		public int compare(CombatTaskGroup o1, CombatTaskGroup o2) {
			// Subtracting in reverse order sorts descending: priorities 5 and 3 give -2, so 5
			// comes first. Two groups with equal priority compare as 0, so the set would hold only
			// one of them.
			return o2.getPriority() - o1.getPriority();
		}
	});
	
	public void updateAll() {
		for (CombatTaskGroup g : groups) {
			for (CombatTask t : g.getTasks()) {
				t.update();
			}
		}
	}
	
	public boolean contains(CombatTask test) {
		// Looks up the group through getOrCreateGroup, so testing a task whose priority has no
		// group yet adds an empty group as a side effect.
		CombatTaskGroup group = getOrCreateGroup(test.getPriority());
		for (CombatTask task : group.getTasks()) {
			if (task == test) return true;
		}
		return false;
	}
	
	public CombatTask findTask(CombatTaskType taskType, CombatTarget target) {
		for (CombatTaskGroup group : groups) {
			for (CombatTask task : group.getTasksFor(target)) {
				if (task.getType() == taskType) {
					return task;
				}
			}
		}
		return null;
	}
	
	public List<CombatTask> getTasksFor(CombatTarget target) {
		List<CombatTask> tasks = new ArrayList<>();
		for (CombatTaskGroup g : groups) {
			tasks.addAll(g.getTasksFor(target));
		}
		return tasks;
	}
	
	public TreeSet<CombatTaskGroup> getGroups() {
		return groups;
	}
	
	public void clear() {
		groups.clear();
	}
	
	/**
	 * Scans for an exact priority match. Otherwise it inserts a new empty group, which the
	 * comparator places in priority order.
	 */
	private CombatTaskGroup getOrCreateGroup(int priority) {
		for (CombatTaskGroup g : groups) {
			if (g.getPriority() == priority) return g;
		}
		CombatTaskGroup group = new CombatTaskGroup(priority);
		groups.add(group);
		return group;
	}
	
	public void addTask(CombatTask task) {
		getOrCreateGroup(task.getPriority()).addTask(task);
	}
	
	/**
	 * Each group removes at most one match. A task with this type and target can therefore be
	 * removed from several groups in one call.
	 */
	public void removeTask(CombatTaskType taskType, CombatTarget target) {
		for (CombatTaskGroup group : groups) {
			group.removeTask(taskType, target);
		}
	}
	
	public void removeTasksOfType(CombatTaskType taskType) {
		for (CombatTaskGroup group : groups) {
			group.removeTasksOfType(taskType);
		}
	}
	
	public List<CombatTask> getAllTasks() {
		List<CombatTask> tasks = new ArrayList<>();
		for (CombatTaskGroup group : groups) {
			tasks.addAll(group.getTasks());
		}
		return tasks;
	}
	
	/**
	 * Sums the group sizes without copying the tasks the way getAllTasks does.
	 */
	public int getTaskCount() {
		int count = 0;
		for (CombatTaskGroup group : groups) {
			count += group.getTasks().size();
		}
		return count;
	}
	
	public void reset() {
		groups.clear();
	}
}
