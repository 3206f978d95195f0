/* Plain stand-in for the engine's beam weapon: each shot is a BeamWeaponRay to the target that
 * lasts a moment and deals its damage per second. */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

import org.lwjgl.util.vector.Vector2f;

public class BeamWeapon extends CombatWeapon {

	public BeamWeapon(BeamWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(spec, slot, ship);
	}

	@Override
	protected void fire(Vector2f from, float angle, CollisionEntity target) {
		CombatEngine.getInstance().addObject(new BeamWeaponRay(this, target));
	}
}
