/* Plain stand-in for the engine's battle objective: a named point on the battlefield held by a side
 * (owner 100 when neutral). */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTarget;

import org.lwjgl.util.vector.Vector2f;

public class BattleObjective extends BaseEntity implements CombatTarget {
	private String displayName;

	public BattleObjective(String displayName, Vector2f loc, int owner) {
		this.displayName = displayName;
		location.set(loc);
		this.owner = owner;
	}

	public String getDisplayName() {
		return displayName;
	}

	public CombatFleetManager.DeployedFleetMember getAsDFM() {
		return null;
	}
}
