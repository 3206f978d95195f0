/* Plain stand-in for the engine's fog of war: what one side sees, everything within sight range of
 * one of its ships. */
package com.fs.starfarer.combat.fog;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.prototype.Utils;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class FogOfWar {
	public static final float SIGHT_RANGE = 4000f;

	private int owner;

	public FogOfWar(int owner) {
		this.owner = owner;
	}

	public boolean isVisible(CollisionEntity entity) {
		if (entity.getOwner() == owner) return true;
		return isVisible(entity.getLocation());
	}

	@SuppressWarnings("unchecked")
	public boolean isVisible(Vector2f loc) {
		List<Ship> ships = CombatEngine.getInstance().getObjects().getList(Ship.class);
		for (Ship ship : ships) {
			if (ship.getOwner() != owner || ship.isHulk()) continue;
			if (Utils.getDistance(ship.getLocation(), loc) <= SIGHT_RANGE) return true;
		}
		return false;
	}
}
