/*
 * Holds one personality spec: an id, display text, a bravery value kept within 0 to 10, and
 * per-combat-task affinity weights where unset task types read as 1.
 */
package com.fs.starfarer.rpg;

import com.fs.starfarer.api.characters.PersonalityAPI;
import com.fs.starfarer.combat.tasks.CombatTask;

import java.util.HashMap;
import java.util.Map;

public class Personality implements PersonalityAPI {
	private String id;
	private String displayName;
	private String description;
	private float bravery; // 0 - 10
	private Map<CombatTask.CombatTaskType, Float> affinities = new HashMap<CombatTask.CombatTaskType, Float>();
	
	public Personality(String id) {
		this.id = id;
	}
	
	public float getBravery() {
		return bravery;
	}
	public void setBravery(float bravery) {
		// Out-of-range values are clamped, e.g. 12 becomes 10 and -3 becomes 0.
		if (bravery > 10) bravery = 10;
		if (bravery < 0) bravery = 0;
		this.bravery = bravery;
	}
	public void setAffinity(CombatTask.CombatTaskType type, float affinity) {
		affinities.put(type, affinity);
	}
	public float getAffinity(CombatTask.CombatTaskType type) {
		Float affinity = affinities.get(type);
		// A task type never given an affinity returns 1.
		if (affinity == null) return 1f;
		return affinity;
	}
	/**
	 * The id of this personality.
	 */
	public String getId() {
		return id;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
