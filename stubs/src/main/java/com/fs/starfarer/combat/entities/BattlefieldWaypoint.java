/* Plain stand-in for the engine's battlefield waypoint: a point a side marks for its ships. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTarget;

import org.lwjgl.util.vector.Vector2f;

public class BattlefieldWaypoint extends BaseEntity implements CombatTarget {

	public BattlefieldWaypoint(Vector2f loc, int owner) {
		location.set(loc);
		this.owner = owner;
	}

	public CombatFleetManager.DeployedFleetMember getAsDFM() {
		return null;
	}
}
