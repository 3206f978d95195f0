/*
 * Keeps the live particle list and a per-type count so hasCategory can tell whether any particle
 * of a type is alive. updateParticles advances and drops finished particles, addOrExtend merges an
 * emission into a nearby matching particle when it can, and addText adds labels.
 */
package com.fs.starfarer.renderers;

import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class ParticleManager {

	private List<Particle> particles;
	/**
	 * A type is a key only while its count is above zero.
	 */
	private HashMap<CollisionEntity, Integer> countsByType;
	
	public ParticleManager() {
		particles = new LinkedList<>();
		countsByType = new HashMap<CollisionEntity, Integer>();
	}
	
	public void updateParticles(float worldSeconds) {
		Iterator<Particle> iterator = particles.iterator();
		while (iterator.hasNext()) {
			Particle particle = iterator.next();
			particle.advance(worldSeconds);
			if (particle.isFinished()) {
				// Decrementing together with removal keeps hasCategory true until the last
				// particle of a type finishes.
				decrementCount(particle.getType());
				iterator.remove();
			}
		}
	}
	
	public void renderParticles(float alphaMult) {
		for (Particle particle : particles) {
			particle.render(alphaMult);
		}
	}

	public void addOrExtend(float x, float y, float amount, float duration, Color color, CollisionEntity type, CollisionEntity ownerEntity) {
		if (amount <= 0) {
			return;
		}
		
		Particle closest = null;
		float minDist = Float.MAX_VALUE;
		
		// Scans every particle for the nearest active one with the same type reference and an
		// equal color; only a match within 75 units is extended, keeping its original group and
		// taking the new duration.
		for (Particle particle : particles) {
			if (particle.isActive() && particle.getType() == type && particle.getColor().equals(color)) {
				float currDist = Utils.getDistance(new Vector2f(x, y), particle.getPosition());
				if (currDist < minDist) {
					closest = particle;
					minDist = currDist;
				}
			}
		}

		if (closest != null && minDist < 75f) {
			closest.extend(amount);
			closest.setDuration(duration);
		} else {
			Particle particle = new Particle(x, y, amount, color);
			particle.setDuration(duration);
			particle.setType(type);
			incrementCount(type);
			particle.setGroup(ownerEntity);
			particles.add(particle);
		}
	}
	
	public Particle addText(float x, float y, String text, float duration, Color color, CollisionEntity type, 
					CollisionEntity ownerEntity) {
		Particle particle = new Particle(x, y, text, color, duration);
		// With particles disabled the caller still gets the particle, but this manager never
		// advances, renders or counts it.
		if (!StarfarerSettings.areParticlesEnabled()) return particle;
		
		particle.setType(type);
		particle.setGroup(ownerEntity);
		particles.add(particle);
		incrementCount(type);
		return particle;
	}
	
	private void incrementCount(CollisionEntity type) {
		Integer i = countsByType.get(type);
		i = i == null ? 0 : i;
		i += 1;
		
		countsByType.put(type, new Integer(i));
	}
	
	private void decrementCount(CollisionEntity type) {
		Integer i = countsByType.get(type);
		if (i == null) {
			return;
		}
		
		i -= 1;
		if (i > 0) {			
			countsByType.put(type, new Integer(i));
		} else {
			countsByType.remove(type);
		}
	}
	
	public boolean hasCategory(CollisionEntity type) {
		return countsByType.containsKey(type);
	}
}
