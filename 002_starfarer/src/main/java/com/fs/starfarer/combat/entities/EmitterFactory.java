/*
 * Spawns short bursts of orange, blue, yellow or caller-coloured particles into a particle group
 * the caller supplies. A burst is spawned at once, after a delay through a combat animation, or on
 * the first emit of a returned one-shot emitter. Each burst scatters particles at random angles
 * and distances around a point and gives them velocities derived from their offsets. Most bursts
 * first check that the point is near the combat viewport, with a margin built from the size values
 * plus 100, and spawn nothing otherwise. The emitters report done after their first emit call,
 * whether or not they spawned anything.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.anim.BaseAnimation;
import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.GenericTextureParticle;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entity.CollisionEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class EmitterFactory {

	/**
	 * Example with radius 10: minSize 20, so sizes fall between 20 and 30. Each particle is
	 * stretched to twice its size by half its size and turned to its angle. It starts half its
	 * size out from loc and moves outward at 30 to 60. The cull margin is 10 + 20 + 20 + 100 =
	 * 150.
	 */
	public static void spawnGlowBurst(float radius, Vector2f loc, DynamicParticleGroup group) {
		float minSize = radius*2f;
		float var = minSize/2f;
		float add = minSize/1f;
		
		// Skip the effect entirely when it is too far from the viewport to be seen.
		if (!CombatEngine.getInstance().getViewport().isNearViewport(loc, var + add + minSize + 100f)) return;
		
		int count = 15;
		for (int i = 0; i < count; i++) {
			float size = (float) Math.random()*var + add;
			GenericTextureParticle p = new GenericTextureParticle("graphics/fx/hit_glow.png", new Color(255,75,25,255), size, size, 0f);			
			// Additive blending, so overlapping glows add up in brightness.
			p.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			
			p.setSize(size*2f, size*0.5f);
			p.setMaxAge(1.5f);
			float angle = (float) (Math.random()*Math.PI*2f);
			p.setAngle((float) Math.toDegrees(angle));
			
			float dx = (float) Math.cos(angle) * size/2f;
			float dy = (float) Math.sin(angle) * size/2f;
			dx += loc.x;
			dy += loc.y;
			p.setPos(dx, dy);
			
			float outward = minSize*0.5f + (float) (Math.random() * minSize*0.5f);
			outward *= 3f;
			float vel_x = (float) Math.cos(angle) * outward;
			float vel_y = (float) Math.sin(angle) * outward;
			p.setVel(vel_x, vel_y);
			
			group.add(p);
		}
	}
	/**
	 * Scatters 15 round particles up to minSize from loc. Sizes are truncated to int between
	 * minSize and twice minSize, so radius 5 gives 10 to 19. Each particle moves at half its
	 * offset plus the shared vel, so the cloud spreads while drifting with vel.
	 */
	public static void spawnSmoothBurst(float radius, Vector2f loc, Vector2f vel, DynamicParticleGroup group) {
		float x = loc.x;
		float y = loc.y;
		float minSize = radius*2f;
		float var = minSize/1f;
		float add = minSize/1f;
		
		// Skip the effect entirely when it is too far from the viewport to be seen.
		if (!CombatEngine.getInstance().getViewport().isNearViewport(loc, var + add + minSize + 100f)) return;
		
		int count = 15;
		for (int i = 0; i < count; i++) {
			SmoothParticle p = new SmoothParticle(new Color(255,75,25,255), (int) ((float) Math.random()*var + add));
			p.setMaxAge(1.5f);
			float angle = (float) (Math.random()*Math.PI*2f);
			float dist = (float) (Math.random()*minSize);
			float x2 = (float) Math.cos(angle) * dist;
			float y2 = (float) Math.sin(angle) * dist;
			p.setPos(x + x2, y + y2);
			
			float vel_x = x2;
			float vel_y = y2;
			vel_x *= 0.5f;
			vel_y *= 0.5f;
			vel_x += vel.x;
			vel_y += vel.y;
			p.setVel(vel_x, vel_y);
			
			
			group.add(p);
		}
	}
	
	/**
	 * Fires the same kind of burst as spawnSmoothBurst from a combat animation. loc and vel are
	 * read when it fires, not when it is scheduled, and the viewport check is also made then.
	 */
	public static void spawnDelayedExplosion(final float delay, final float size, final Vector2f loc, final Vector2f vel, final DynamicParticleGroup group) {
		BaseAnimation ani = new BaseAnimation() {
			private boolean exploded = false;
			private float elapsed = 0;

			public void advance(float amountPassed) {
				elapsed += amountPassed;
				// Fires once the elapsed time reaches delay. A delay of 0 or less fires on the
				// first advance.
				if (elapsed >= delay) {
					explode();
					exploded = true;
				}
			}
			private void explode() {
				float x = loc.x;
				float y = loc.y;
				float minSize = size*2f;
				float var = minSize/1f;
				float add = minSize/1f;
				
				// Skip the effect entirely when it is too far from the viewport to be seen.
				if (!CombatEngine.getInstance().getViewport().isNearViewport(loc, var + add + minSize + 100f)) return;
				
				int count = 15;
				for (int i = 0; i < count; i++) {
					SmoothParticle p = new SmoothParticle(new Color(255,75,25,255), (int) ((float) Math.random()*var + add));
					p.setMaxAge(1.5f);
					float angle = (float) (Math.random()*Math.PI*2f);
					float dist = (float) (Math.random()*minSize);
					float x2 = (float) Math.cos(angle) * dist;
					float y2 = (float) Math.sin(angle) * dist;
					p.setPos(x + x2, y + y2);
					
					float vel_x = x2;
					float vel_y = y2;
					vel_x *= 0.5f;
					vel_y *= 0.5f;
					vel_x += vel.x;
					vel_y += vel.y;
					p.setVel(vel_x, vel_y);
					
					
					group.add(p);
				}
			}
			@Override
			public boolean isDone() {
				return exploded;
			}
		};
		CombatEngine.getInstance().addAnimation(ani);
	}
	
	/**
	 * The ship's location and collision radius are read at the first emit, not when the emitter is
	 * created. Collision radius 50 gives minSize 100, a cull margin of 50 + 100 + 100 + 100 = 350,
	 * and 50 particles of size 50 to 149. Each particle's velocity equals its offset, so a
	 * far-flung particle also moves fastest.
	 */
	public static BaseParticleEmitter createShipDebrisEmitter(final CollisionEntity ship, final DynamicParticleGroup group){
		return new BaseParticleEmitter() {
			private int timesCalled = 0;
			private List<BaseParticle> storedDebris = new ArrayList<BaseParticle>();
			
			public float getInterval() {
				return 0.05f;
			}

			public void everyFrame(float amount){
			}

			// Emits everything on the first call only.
			public void emit(float amount) {
				if (timesCalled == 0) {
					emitInitial();
					// The counter increases even when emitInitial returned early for being off
					// screen, so a culled burst is never retried and isDone turns true.
					timesCalled++;
				}
			}

			private void emitInitial() {
				float x = ship.getLocation().x;
				float y = ship.getLocation().y;
				float minSize = ship.getCollisionRadius()*2f;
				float var = minSize/2f;
				float add = minSize/1f;
				
				// Skip the effect entirely when it is too far from the viewport to be seen.
				if (!CombatEngine.getInstance().getViewport().isNearViewport(ship.getLocation(), var + add + minSize + 100f)) return;
				
				explode(var, add, minSize, x, y);
			}

			private void explode(float var, float add, float minSize, float x, float y) {
				int count = 50;
				for (int i = 0; i < count; i++) {
					SmoothParticle p = new SmoothParticle(new Color(255,75,25,255), (int) ((float) Math.random()*var + add));
					p.setMaxAge(1f);
					float angle = (float) (Math.random()*Math.PI*2f);
					float dist = (float) (Math.random()*minSize);
					float x2 = (float) Math.cos(angle) * dist;
					float y2 = (float) Math.sin(angle) * dist;
					p.setPos(x + x2, y + y2);
					p.setVel(x2, y2);
					group.add(p);
				}
			}

			public boolean isDone() {
				if (timesCalled > 0){
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * One blue particle of size 10 to 14 within 10 units of hit. This emitter has no viewport
	 * check.
	 */
	public static BaseParticleEmitter createBlueFlashEmitter(final Vector2f hit, final DynamicParticleGroup group){
		return new BaseParticleEmitter(){
			private int timesCalled = 0;

			public float getInterval(){
				return 0.05f;
			}

			public void everyFrame(float amount){
			}

			// Emits everything on the first call only.
			public void emit(float amount) {
				if (timesCalled == 0) {
					emitInitial();
					timesCalled++;
				}
			}

			private void emitInitial() {
				float x = hit.x;
				float y = hit.y;
				float minSize = 10f;
				explode(minSize/2f, minSize/1f, minSize, x, y);
			}

			private void explode(float var, float add, float minSize, float x, float y) {
				int count = 1;
				for (int i = 0; i < count; i++) {
					SmoothParticle p = new SmoothParticle(new Color(55,75,255,255), (int) ((float) Math.random()*var + add));
					p.setMaxAge(1f);
					float angle = (float) (Math.random()*Math.PI*2f);
					float dist = (float) (Math.random()*minSize);
					float x2 = (float) Math.cos(angle) * dist;
					float y2 = (float) Math.sin(angle) * dist;
					p.setPos(x + x2, y + y2);
					p.setVel(x2, y2);
					
					group.add(p);
				}
			}

			public boolean isDone() {
				if (timesCalled > 0){
					return true;
				}
				return false;
			}
			
		};
	}
	
	/**
	 * numSparks yellow particles of size 3 to 5 within 10 units of hit. Each velocity component is
	 * scaled by its own random factor between 0 and 3, so a spark's heading can differ from its
	 * offset direction.
	 */
	public static BaseParticleEmitter createSparkEmitter(final Vector2f hit, final DynamicParticleGroup group, final int numSparks){
		return new BaseParticleEmitter(){
			private int timesCalled = 0;

			public float getInterval(){
				return 0.05f;
			}

			public void everyFrame(float amount){
			}

			// Emits everything on the first call only.
			public void emit(float amount) {
				if (timesCalled == 0) {
					emitInitial();
					timesCalled++;
				}
			}

			private void emitInitial() {
				float x = hit.x;
				float y = hit.y;
				float minSize = 10f;
				float var = 3f;
				float add = 3f;
				
				if (!CombatEngine.getInstance().getViewport().isNearViewport(hit, var + add + minSize + 100f)) return;
				
				explode(var, add, minSize, x, y);
			}

			private void explode(float var, float add, float minSize, float x, float y) {
				for (int i = 0; i < numSparks; i++) {
					SmoothParticle p = new SmoothParticle(new Color(255,200,55,255), (int) ((float) Math.random()*var + add));
					p.setMaxAge(1f);
					float angle = (float) (Math.random()*Math.PI*2f);
					float dist = (float) (Math.random()*minSize);
					float x2 = (float) Math.cos(angle) * dist;
					float y2 = (float) Math.sin(angle) * dist;
					p.setPos(x + x2, y + y2);
					
					float vel_x = x2;
					float vel_y = y2;
					vel_x *= 3f * (float) Math.random();
					vel_y *= 3f * (float) Math.random();
					p.setVel(vel_x, vel_y);
					
					group.add(p);
				}
			}

			public boolean isDone()
			{
				if (timesCalled > 0){
					return true;
				}
				return false;
			}
			
		};
	}
	
	/**
	 * Like createSparkEmitter, but the caller chooses count, colour, lifetime and scatter radius.
	 */
	public static BaseParticleEmitter createColoredSparkEmitter(final Vector2f hit, final DynamicParticleGroup group, final int numSparks, final float scatter, 
			final Color color, final float duration, final float sizeMin, final float sizeRange)
	{
		return new BaseParticleEmitter()
		{
			private int timesCalled = 0;

			public float getInterval()
			{
				return 0.05F;
			}

			public void everyFrame(float amount)
			{
			}

			// Emits everything on the first call only.
			public void emit(float amount)
			{
				if (this.timesCalled == 0) {
					emitInitial();
					this.timesCalled += 1;
				}
			}

			private void emitInitial()
			{
				float x = hit.x;
				float y = hit.y;

				if (!CombatEngine.getInstance().getViewport().isNearViewport(hit, sizeMin + sizeRange + scatter + 100f)) return;

				// These arguments fill explode's var and add slots, so size is a random fraction
				// of sizeMin plus sizeRange. With sizeMin 4 and sizeRange 2, sizes run from 2 to 5
				// after truncation.
				explode(sizeMin, sizeRange, scatter, x, y);
			}

			private void explode(float var, float add, float spread, float x, float y)
			{
				for (int i = 0; i < numSparks; i++) {
					SmoothParticle p = new SmoothParticle(color, (int)((float) Math.random() * var + add));
					p.setMaxAge(duration);
					float angle = (float)(Math.random() * 6.283185307179586D);
					float dist = (float)(Math.random() * spread);
					float x2 = (float)Math.cos(angle) * dist;
					float y2 = (float)Math.sin(angle) * dist;
					p.setPos(x + x2, y + y2);

					float vel_x = x2;
					float vel_y = y2;
					vel_x *= 3.0F * (float)Math.random();
					vel_y *= 3.0F * (float)Math.random();
					p.setVel(vel_x, vel_y);

					group.add(p);
				}
			}

			public boolean isDone()
			{
				if (this.timesCalled > 0) {
					return true;
				}
				return false;
			}
		};
	}
}
