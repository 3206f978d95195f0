/* Plain stand-in for the engine's plasma shot: a projectile that is spent on the first thing it
 * touches, like the ballistic one. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.combat.systems.CombatWeapon;

import org.lwjgl.util.vector.Vector2f;

public class PlasmaShot extends BallisticProjectile {

	public PlasmaShot(CombatWeapon weapon, Vector2f from, float angle) {
		super(weapon, from, angle);
	}
}
