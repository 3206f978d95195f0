/* Plain stand-in for the engine's projectile weapon: each shot is a BallisticProjectile. */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

import org.lwjgl.util.vector.Vector2f;

public class ProjectileWeapon extends CombatWeapon {

	public ProjectileWeapon(ProjectileWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(spec, slot, ship);
	}

	@Override
	protected void fire(Vector2f from, float angle, CollisionEntity target) {
		CombatEngine.getInstance().addObject(new BallisticProjectile(this, from, angle));
	}
}
