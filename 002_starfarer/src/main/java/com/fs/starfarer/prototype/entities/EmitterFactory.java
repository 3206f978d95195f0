/*
 * Builds one-shot particle emitters for a ship explosion, a shield hit and weapon sparks. Each
 * anonymous emitter spawns all of its particles into the given group on its first emit call. It
 * then reports isDone, and its timesCalled counter is the only state shared by emit and isDone.
 * Every particle lives at most one second. It starts at a random angle and distance from the
 * center, and its velocity follows that offset, so particles fly outward and the outer ones fly
 * faster.
 */
package com.fs.starfarer.prototype.entities;

import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class EmitterFactory {
	/**
	 * Ship explosion: 50 orange particles scattered within the ship's collision diameter around
	 * its current location.
	 */
	public static BaseParticleEmitter createShipExplosion(final Ship ship, final DynamicParticleGroup group) {
		return new BaseParticleEmitter() {

			private int timesCalled = 0;
			private List<BaseParticle> storedDebris = new ArrayList<BaseParticle>();
			
			@Override
			public void emit(float amount) {
				// The frame time is ignored; only the first call spawns particles, and later calls
				// do nothing.
				if (timesCalled == 0) {
					emitInitial();
					timesCalled++;
				}
			}

			private void emitInitial() {
				float px = ship.getLocation().x;
				float py = ship.getLocation().y;
				float diameter = ship.getCollisionRadius() * 2;
				// With a collision radius of 15 the diameter is 30, so the SmoothParticle integer
				// is floor(random*15 + 30), which falls in 30..44, and the distances fall in
				// 0..30.
				explode(diameter/2, diameter/1, diameter, px, py);
			}

			private void explode(
					float countRange, float countMin,
					float maxDist, float px, float py) {
				for (int i = 0; i < 50; i++) {
					SmoothParticle dust = new SmoothParticle(
							new Color(255, 75, 25, 255), (int)((float)Math.random() * countRange + countMin));
					dust.setMaxAge(1f);
					float r = (float)(Math.PI * 2 * Math.random());
					float d = (float)(Math.random() * maxDist);
					// The same offset is used as the velocity, so a particle placed 20 units out
					// moves at 20 units per time unit, directly away from the center.
					float dx = (float)Math.cos(r) * (d);
					float dy = (float)Math.sin(r) * (d);
					dust.setPos(px + dx, py + dy);
					dust.setVel(dx, dy);
					
					group.add(dust);
				}
			}

			@Override
			public float getInterval() {
				return 0.05f;
			}

			// True as soon as the single burst has been emitted.
			@Override
			public boolean isDone() {
				if (timesCalled > 0) return true;
				return false;
			}

			@Override
			public void everyFrame(float f) {
			}
		};
	}

	/**
	 * Shield hit: two blue particles within 10 units of the hit point, with the SmoothParticle
	 * integer in 10..14.
	 */
	public static BaseParticleEmitter createShieldHit(final Vector2f hit, final DynamicParticleGroup group) {
		return new BaseParticleEmitter() {

			private int timesCalled = 0;
			
			@Override
			public void emit(float amount) {
				if (timesCalled == 0) {
					emitInitial();
					timesCalled++;
				}
			}

			private void emitInitial() {
				float px = hit.x;
				float py = hit.y;
				float diameter = 10;
				explode(diameter/2, diameter/1, diameter, px, py);
			}

			private void explode(
					float countRange, float countMin,
					float maxDist, float px, float py) {
				for (int i = 0; i < 2; i++) {
					SmoothParticle dust = new SmoothParticle(
							new Color(55, 75, 255, 255), (int)((float)Math.random() * countRange + countMin));
					dust.setMaxAge(1f);
					float r = (float)(Math.PI * 2 * Math.random());
					float d = (float)(Math.random() * maxDist);
					float dx = (float)Math.cos(r) * (d);
					float dy = (float)Math.sin(r) * (d);
					dust.setPos(px + dx, py + dy);
					dust.setVel(dx, dy);
					
					group.add(dust);
				}
			}

			@Override
			public float getInterval() {
				return 0.05f;
			}

			@Override
			public boolean isDone() {
				if (timesCalled > 0) return true;
				return false;
			}

			@Override
			public void everyFrame(float f) {
			}
		};
	}
	
	/**
	 * Sparks: three yellow particles within 10 units of the hit, with the SmoothParticle integer
	 * of 2 or 3, since floor(random*2 + 2) can only give those two values.
	 */
	public static BaseParticleEmitter createHitSparks(final Vector2f hit, final DynamicParticleGroup group) {
		return new BaseParticleEmitter() {

			private int timesCalled = 0;
			
			@Override
			public void emit(float amount) {
				if (timesCalled == 0) {
					emitInitial();
					timesCalled++;
				}
			}

			private void emitInitial() {
				explode(2, 2, 10, hit.x, hit.y);
			}

			private void explode(
					float countRange, float countMin,
					float maxDist, float px, float py) {
				for (int i = 0; i < 3; i++) {
					SmoothParticle dust = new SmoothParticle(
							new Color(255, 200, 55, 255), (int)((float)Math.random() * countRange + countMin));
					dust.setMaxAge(1f);
					float r = (float)(Math.PI * 2 * Math.random());
					float d = (float)(Math.random() * maxDist);
					float dx = (float)Math.cos(r) * (d);
					float dy = (float)Math.sin(r) * (d);
					dust.setPos(px + dx, py + dy);
					// Each axis of the velocity is scaled by its own random factor in 0..3, so a
					// spark's direction can tilt away from its offset and its speed can reach
					// three times the offset.
					dust.setVel(dx * 3 * (float)Math.random(), dy * 3 * (float)Math.random());
					
					group.add(dust);
				}
			}

			@Override
			public float getInterval() {
				return 0.05f;
			}

			@Override
			public boolean isDone() {
				if (timesCalled > 0) return true;
				return false;
			}

			@Override
			public void everyFrame(float f) {
			}
		};
	}
}
