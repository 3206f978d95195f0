/* Plain stand-in for the engine's beam weapon: each shot is a BeamWeaponRay to the target that
 * lasts a moment and deals its damage per second; while it fires, the weapon's glow sprite pulses
 * at its barrel (WeaponRenderUtil's glow sprites and GlowPulse). */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.graphics.Sprite;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

import org.lwjgl.util.vector.Vector2f;

public class BeamWeapon extends CombatWeapon {
	private Sprite glow;
	private WeaponRenderUtil.GlowPulse pulse = new WeaponRenderUtil.GlowPulse(4f);
	private BeamWeaponRay ray;

	public BeamWeapon(BeamWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(spec, slot, ship);
		glow = WeaponRenderUtil.createGlowSprite(slot, spec);
	}

	@Override
	protected void fire(Vector2f from, float angle, CollisionEntity target) {
		ray = new BeamWeaponRay(this, target);
		CombatEngine.getInstance().addObject(ray);
	}

	private boolean isFiring() {
		return ray != null && !ray.isExpired();
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		pulse.update(isFiring(), amount);
	}

	@Override
	public void render(float alphaMult) {
		super.render(alphaMult);
		WeaponRenderUtil.renderGlowSprites(1, tracker, slot, spec, glow, null, isFiring() ? pulse.getBrightness() : 0f, sprite,
				-1f, -1f, 0f, alphaMult);
	}
}
