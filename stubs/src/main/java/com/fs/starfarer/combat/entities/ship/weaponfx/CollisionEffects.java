/* Plain stand-in for the engine's collision effects: sparks and glow where things hit, through the
 * effect emitters; the sound device plays nothing. */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.EmitterFactory;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class CollisionEffects {

	/**
	 * A hit glow sized by the damage dealt, moving with the target, and a blue flash on a shield.
	 */
	public static void playImpactEffects(DamageApplyResult result, Vector2f point, Vector2f velocity) {
		if (result == null) return;
		float damage = result.getDamageToShields() + result.getDamageToPrimaryArmorCell() + result.getDamageToHull();
		if (damage <= 0) return;
		Color color = result.getDamageToShields() > 0 ? new Color(125, 175, 255, 255) : new Color(255, 175, 75, 255);
		ParticleEffects.addHitParticlesSimple(point, result, 10f + (float) Math.sqrt(damage), null, color, 0.3f, 0.2f);
		// a shield flashes blue where it is struck
		if (result.getDamageToShields() > 0) {
			CombatEngine engine = CombatEngine.getInstance();
			engine.addEmitter(EmitterFactory.createBlueFlashEmitter(new Vector2f(point), engine.getSmoothParticles()));
		}
	}

	/**
	 * Sparks where two bodies met, more for harder contacts.
	 */
	public static void spawnCollisionEffects(float damage, Vector2f point, Object a, Object b, boolean shieldHit) {
		CombatEngine engine = CombatEngine.getInstance();
		int sparks = Math.min(30, 3 + (int) (damage / 20f));
		engine.addEmitter(EmitterFactory.createSparkEmitter(new Vector2f(point), engine.getSmoothParticles(), sparks));
	}
}
