/*
 * Spawns combat visual effects into the combat engine's shared particle groups: muzzle flashes
 * into the smooth-particle group, smoke bursts into the smoke group, and hit flashes through the
 * engine's own hit-particle calls. Each spawned particle gets a random size, a random direction
 * within an arc and a random distance. That same offset is used for both its position and its
 * velocity, and the emitter's velocity is added on top. The methods are static and keep no state
 * between calls.
 */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.starfarer.api.loading.MuzzleFlashSpec;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.loading.specs.SmokeSpec;
import com.fs.starfarer.renderers.fx.DetailedSmokeParticle;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ParticleEffects {
	
	public static void spawnMuzzleFlash(MuzzleFlashSpec spec, Vector2f loc, float angle, Vector2f velocity) {
		if (spec == null) return;
		
		DynamicParticleGroup pg = CombatEngine.getInstance().getSmoothParticles();
		Color color = spec.getParticleColor();
		float sizeMin = spec.getParticleSizeMin();
		float sizeRange = spec.getParticleSizeRange();
		float spread = spec.getSpread();
		float length = spec.getLength();
		
		for (int i = 0; i < spec.getParticleCount(); i++) {
			float size = sizeMin + (float) Math.random() * sizeRange;
			SmoothParticle p = new SmoothParticle(color, size);
			p.setMaxAge(spec.getParticleDuration());
			// The direction is uniform inside the arc centred on the angle. For example, angle 90
			// and spread 20 give a value between 80 and 100 degrees, converted to radians.
			float particleAngle = (float) (Math.toRadians(angle - spread/2) + Math.random() * Math.toRadians(spread));
			float particleDist = (float) (Math.random() * length);
			float dx = (float) Math.cos(particleAngle) * particleDist;
			float dy = (float) Math.sin(particleAngle) * particleDist;
			p.setPos(loc.x + dx, loc.y + dy);
			// The velocity reuses the position offset, so a particle placed farther out also moves
			// outward faster. Adding the carrier's velocity keeps the flash travelling with the
			// gun.
			p.setVel(dx + velocity.x, dy + velocity.y);
			pg.add(p);
		}
	}

	public static void spawnSmoke(SmokeSpec params, Vector2f loc, float angle, Vector2f velocity) {
		if (params == null) return;
		
		DynamicParticleGroup pg = CombatEngine.getInstance().getSmokeParticles();
		float sizeMin = params.getSizeMin();
		float sizeRange = params.getSizeRange();
		float radius = params.getRadius();
		float radius2 = params.getReverseRadius();
		
		float duration2 = params.getReverseDuration();
		float duration1 = params.getDuration();
		
		// The first burst always uses a full circle, so the given angle only shifts where the
		// random draw starts.
		float spread1 = 360;
		float spread2 = params.getReverseSpread();
		Color color = params.getColor();
		
		for (int i = 0; i < params.getParticleCount(); i++) {
			float size = sizeMin + (float) Math.random() * sizeRange;
			DetailedSmokeParticle p = new DetailedSmokeParticle(color, size, size * 1.25f);
			p.setAngle((float) Math.random() * 360);
			// The rotation speed is uniform in -70..70, so roughly half the puffs spin each way.
			p.setRotationSpeed((float) Math.random() * 140 - 70);
			p.setMaxAge(duration1);
			float smokeAngle = (float) (Math.toRadians(angle - spread1/2) + Math.random() * Math.toRadians(spread1));
			float smokeDist = (float) (Math.random() * radius);
			float dx = (float) Math.cos(smokeAngle) * smokeDist;
			float dy = (float) Math.sin(smokeAngle) * smokeDist;
			p.setPos(loc.x + dx, loc.y + dy);
			p.setVel(dx + velocity.x, dy + velocity.y);
			// The ramp-up is random in 0..0.5 so the puffs do not all fade in together.
			p.setRampUpPeriod(((float) Math.random()) * 0.5f);
			pg.add(p);
		}
		
		// the start angle is offset by a fixed amount, independent of spread2
		float offsetSpread2 = 5;
		// These reverse puffs use their own count, radius and duration but share the size range
		// and colour with the first burst.
		for (int i = 0; i < params.getReverseParticleCount(); i++) {
			float size = sizeMin + (float) Math.random() * sizeRange;
			DetailedSmokeParticle p = new DetailedSmokeParticle(color, size, size * 1.25f);
			p.setMaxAge(duration2);
			// The arc starts 2.5 degrees below the angle and spans spread2 degrees. With angle 0
			// and spread2 30 it covers -2.5..27.5 before the negation below.
			float smokeAngle = (float) (Math.toRadians(angle - offsetSpread2/2) + Math.random() * Math.toRadians(spread2));
			float smokeDist = (float) (Math.random() * radius2);
			// Negating the offset sends the reverse puffs to the opposite side of the angle, both
			// in position and in velocity.
			float dx = -(float) Math.cos(smokeAngle) * smokeDist;
			float dy = -(float) Math.sin(smokeAngle) * smokeDist;
			p.setPos(loc.x + dx, loc.y + dy);
			p.setVel(dx + velocity.x, dy + velocity.y);
			p.setRampUpPeriod(((float) Math.random()) * 0.5f);
			pg.add(p);
		}
	}
	
	/**
	 * The hit flash is drawn as two layers: a glow in the given colour at twice the size, and a
	 * white core at half the size.
	 */
	public static void addHitParticles(Vector2f loc, DamageApplyResult result, float size, CollisionEntity target, 
			                                   Color color, float rampUp, float hitGlowDecay, float particleDecay) {
		Vector2f vel = new Vector2f();
		// Only ships lend their velocity to the flash. For any other target the vector stays zero,
		// so the flash stays where it spawned.
		if (target instanceof Ship) {
			vel.set(target.getVelocity());
		}
		CombatEngine engine = CombatEngine.getInstance();
		
		engine.addHitParticle(loc, vel, size * 2, hitGlowDecay, rampUp, color);
		engine.addHitParticle(loc, vel, size * 0.5f, particleDecay, rampUp, Color.white);
	}
	/**
	 * This variant has the same two layers but passes no ramp-up to the engine.
	 */
	public static void addHitParticlesSimple(Vector2f loc, DamageApplyResult result, float size, CollisionEntity target, 
			                                   Color color, float hitGlowDecay, float particleDecay) {
		Vector2f vel = new Vector2f();
		if (target instanceof Ship) {
			vel.set(target.getVelocity());
		}
		CombatEngine engine = CombatEngine.getInstance();
		
		engine.addHitParticle(loc, vel, size * 2, hitGlowDecay, color);
		engine.addHitParticle(loc, vel, size * 0.5f, particleDecay, Color.white);
	}
	/**
	 * This variant has a wider glow (three times the size) with the same half-size white core.
	 */
	public static void addHitParticlesLarge(Vector2f loc, DamageApplyResult result, float size, CollisionEntity target, 
			                                   Color color, float hitGlowDecay, float particleDecay) {
		Vector2f vel = new Vector2f();
		if (target instanceof Ship) {
			vel.set(target.getVelocity());
		}
		CombatEngine engine = CombatEngine.getInstance();
		
		engine.addHitParticle(loc, vel, size * 3, hitGlowDecay, color);
		engine.addHitParticle(loc, vel, size * 0.5f, particleDecay, Color.white);
	}	
	
	/**
	 * Adds 100 to red and green. If any channel then exceeds 255, all three are scaled by 255/max,
	 * which keeps their ratios. Example: (200,180,50) becomes (300,280,50), norm 300, giving
	 * (255,238,42). Alpha is kept.
	 */
	private Color brighten(Color base) {
		float r = base.getRed();
		float g = base.getGreen();
		float b = base.getBlue();
		float delta = 100;
		r += delta;
		g += delta;
		if (r > 255 || g > 255 | b > 255) {
			float norm = r;
			if (g > norm) norm = g;
			if (b > norm) norm = b;
			r *= 255 / norm;
			g *= 255 / norm;
			b *= 255 / norm;
		}
		return new Color((int) r, (int) g, (int) b, base.getAlpha());		
	}
	
	/**
	 * Same normalisation as brighten, but green gets only 40, so the result leans toward red.
	 */
	private Color brightenWarm(Color base) {
		float r = base.getRed();
		float g = base.getGreen();
		float b = base.getBlue();
		float delta = 100;
		r += delta;
		g += 40;
		if (r > 255 || g > 255 | b > 255) {
			float norm = r;
			if (g > norm) norm = g;
			if (b > norm) norm = b;
			r *= 255 / norm;
			g *= 255 / norm;
			b *= 255 / norm;
		}
		return new Color((int) r, (int) g, (int) b, base.getAlpha());		
	}
	
	/**
	 * Adds 150 to blue only, then applies the same proportional scale-down if a channel passes
	 * 255.
	 */
	private Color tintBlue(Color base) {
		float r = base.getRed();
		float g = base.getGreen();
		float b = base.getBlue();
		b += 150;
		if (r > 255 || g > 255 | b > 255) {
			float norm = r;
			if (g > norm) norm = g;
			if (b > norm) norm = b;
			r *= 255 / norm;
			g *= 255 / norm;
			b *= 255 / norm;
		}
		return new Color((int) r, (int) g, (int) b, base.getAlpha());		
	}
	
}
