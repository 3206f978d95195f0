/* Plain stand-in for the engine's projectile weapon: each shot is a BallisticProjectile, with a
 * glow at the barrel that fades (WeaponRenderUtil's hit glow), and the spec's muzzle flash and
 * smoke (ParticleEffects). */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

import org.lwjgl.util.vector.Vector2f;

public class ProjectileWeapon extends CombatWeapon {
	private Sprite hitGlow;
	private Fader glowFader = WeaponRenderUtil.createFader();
	private Vector2f glowOffset = new Vector2f();

	public ProjectileWeapon(ProjectileWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(spec, slot, ship);
		hitGlow = WeaponRenderUtil.createHitGlowSprite(sprite);
		hitGlow.setSize(sprite.getWidth() * 2f, sprite.getWidth() * 2f);
	}

	@Override
	protected void fire(Vector2f from, float angle, CollisionEntity target) {
		CombatEngine.getInstance().addObject(new BallisticProjectile(this, from, angle));
		ProjectileWeaponSpec projectileSpec = (ProjectileWeaponSpec) spec;
		ParticleEffects.spawnMuzzleFlash(projectileSpec.getMuzzleFlashSpec(), from, angle, ship.getVelocity());
		ParticleEffects.spawnSmoke(projectileSpec.getSmokeSpec(), from, angle, ship.getVelocity());
		glowOffset = Vector2f.sub(from, ship.getLocation(), null);
		glowFader.forceIn();
		glowFader.fadeOut();
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		glowFader.advance(amount);
	}

	@Override
	public void render(float alphaMult) {
		super.render(alphaMult);
		Vector2f at = Vector2f.add(ship.getLocation(), glowOffset, null);
		WeaponRenderUtil.renderFadedGlow(hitGlow, at, alphaMult, glowFader);
	}
}
