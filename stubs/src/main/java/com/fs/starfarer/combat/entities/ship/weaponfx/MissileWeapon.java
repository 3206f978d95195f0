/* Plain stand-in for the engine's missile launcher: each shot is a Missile flown by the
 * two-stage missile AI toward the target. */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.missile.MissileTwoStageSecondUnguidedAI;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.MissileWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

import org.lwjgl.util.vector.Vector2f;

public class MissileWeapon extends CombatWeapon {

	public MissileWeapon(MissileWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(spec, slot, ship);
	}

	@Override
	protected void fire(Vector2f from, float angle, CollisionEntity target) {
		Missile missile = new Missile(this, from, angle);
		missile.setMissileAI(new MissileTwoStageSecondUnguidedAI(missile, new Vector2f(target.getLocation()), false));
		CombatEngine.getInstance().addObject(missile);
	}
}
