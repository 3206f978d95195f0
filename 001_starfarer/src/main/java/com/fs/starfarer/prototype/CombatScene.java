/*
 * Holds every combat entity in one repository and steps the battle once per advance call. Ships
 * run their own logic, and every physical body then moves by its velocity times the elapsed
 * amount. Overlapping bodies are pushed apart, and each projectile's ray is tested against the
 * bodies to apply shield and armor damage. Entities that implement LayeredRenderable are also
 * tracked by the layered renderer, and addEntity and removeEntity keep the repository and the
 * renderer in step. Hit effects are emitters that feed the shared particle group, which render
 * draws after the layers.
 */
package com.fs.starfarer.prototype;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.LayeredRenderer;
import com.fs.graphics.anim.AnimationManager;
import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.starfarer.prototype.entities.Beam;
import com.fs.starfarer.prototype.entities.EmitterFactory;
import com.fs.starfarer.prototype.entities.PhysicalEntity;
import com.fs.starfarer.prototype.entities.Projectile;
import com.fs.starfarer.prototype.entities.Ship;
import com.fs.util.container.repo.ObjectRepository;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CombatScene implements CombatEngine2 {

	/**
	 * Queried by class through getList; advance reads the Ship, PhysicalEntity and Projectile
	 * lists from it.
	 */
	ObjectRepository entities = new ObjectRepository();
	LayeredRenderer<RenderLayer, Entity> layeredRenderer = new LayeredRenderer<RenderLayer, Entity>(RenderLayer.class);
	DynamicParticleGroup particles = new DynamicParticleGroup();
	
	
	public CombatScene() {
		// Registering the particle group with the animation manager is what lets particles spawned
		// by hit emitters animate; render only draws them.
		AnimationManager.getInstance().addAnimation(particles);
	}
	
	public void addEntity(Object entity) {
		entities.add(entity);
		if (entity instanceof LayeredRenderable) {
			layeredRenderer.add((LayeredRenderable) entity);
		}
	}
	
	public void removeEntity(Object entity) {
		entities.remove(entity);
		if (entity instanceof LayeredRenderable) {
			layeredRenderer.remove((LayeredRenderable) entity);
		}
		
		if (entity instanceof Ship) {
			Ship ship = (Ship) entity;
			// A ship taken out of the scene is told to stop firing, with this scene passed in.
			ship.stopFire(this);
		}
	}
	
	public void addBeam(Beam beam) {
		addEntity(beam);
	}
	
	public void removeBeam(Beam beam) {
		removeEntity(beam);
	}
	
	public void advance(float amount) {
		List<Ship> ships = entities.getList(Ship.class);
		for (Ship ship : ships) {
			ship.advance(amount);
		}
		
		
		// Positions advance by velocity scaled by the step, e.g. velocity (10, 0) with amount 0.5
		// moves a body 5 units in x; ships were advanced first, so any velocity they set counts in
		// this same step.
		List<PhysicalEntity> bodies = entities.getList(PhysicalEntity.class);
		for (PhysicalEntity body : bodies) {
			Vector2f velocity = body.getVelocity();
			Vector2f location = body.getLocation();
			location.x += velocity.x * amount;
			location.y += velocity.y * amount;
		}
		
		// collision detection
		Vector2f sub = new Vector2f();
		// Each unordered pair is tested once, because the inner index starts just after the outer
		// one.
		for (int index = 0; index < bodies.size(); ++index) {
			PhysicalEntity body1 = bodies.get(index);
			for (int i = index + 1; i < bodies.size(); ++i) {
				PhysicalEntity body2 = bodies.get(i);
				Vector2f.sub(body1.getLocation(), body2.getLocation(), sub);
				if (sub.length() <= body1.getCollisionRadius() + body2.getCollisionRadius()) {
					// For an overlapping pair both velocities are replaced, not added to: the
					// separation from body2 to body1 is passed to Utils.normalize and scaled by 5,
					// and body2 gets the negated vector, so the two move apart.
					Vector2f impactVelocity = new Vector2f();
					impactVelocity.x = body1.getLocation().x - body2.getLocation().x;
					impactVelocity.y = body1.getLocation().y - body2.getLocation().y;
					Utils.normalize(impactVelocity);
					impactVelocity.scale(5f);
					body1.getVelocity().x = impactVelocity.x; 
					body1.getVelocity().y =  impactVelocity.y;
					impactVelocity.negate();
					body2.getVelocity().x =  impactVelocity.x;
					body2.getVelocity().y = impactVelocity.y;
				}
			}
		}
		
		// hitDetection
		List<Projectile> projectiles = entities.getList(Projectile.class);
		List deadEntities = new ArrayList();
		for (Projectile projectile : projectiles) {
			Vector2f nearest = null;
			PhysicalEntity nearestEntity = null;
			
			boolean throughHull = false;
			// Every body except the projectile's source is tested; when several are hit, the last
			// one in list order becomes the target and the projectile's hit point.
			for (PhysicalEntity entity : bodies) {
				if (entity == projectile.getSource()) {
					continue;
				}
				
				float radius = entity.getCollisionRadius();
				// An active shield widens the target circle to the shield radius.
				if (entity.getShield().isActive()) {
					radius = entity.getShieldRadius();
				}
				
				boolean hitThroughHull = false;
				
				Vector2f curr = RayIntersect.intersect(projectile.getRayStart(), projectile.getRayEnd(), entity.getLocation(), radius);
				// If the ray meets the shield circle outside the shield's arc, the shot is
				// retested against the hull radius and counts as having gone past the shield.
				if (curr != null && !entity.getShield().isWithinArc(curr)) {
					// check to see if we hit through hull
					hitThroughHull = true;
					radius = entity.getCollisionRadius();
					curr = RayIntersect.intersect(projectile.getRayStart(), projectile.getRayEnd(), entity.getLocation(), radius);
				}
				
				if (curr == null) continue;
				
				// HACK, needs to check the nearest of all entities!
				projectile.setHitPoint(curr);
				
				throughHull = hitThroughHull;
				nearest = curr;
				nearestEntity = entity;
			}
			if (nearestEntity != null && nearestEntity instanceof Ship) {
				Ship ship = (Ship) nearestEntity;
				
				// Damage is scaled by the step, so getDamage acts as a rate per unit of amount.
				float damage = projectile.getDamage() * amount;
				
				if (ship.getShield().isActive() && !throughHull) {
					// Shield energy absorbs damage first and any excess passes on to armor, e.g.
					// energy 3 and damage 5 leave energy 0 and 2 damage for armor.
					float damageToHull = ship.getEnergy() - damage;
					damage = 0;
					if (damageToHull < 0) {
						damage = -damageToHull;
						damageToHull = 0;
					}
					ship.setEnergy(damageToHull);
					
					BaseParticleEmitter emitter = EmitterFactory.createShieldHit(nearest, particles);
					AnimationManager.getInstance().addAnimation(emitter);
				}
				
				if (damage > 0) {
					float damageToHull = ship.getArmor() - damage;
					// Armor is clamped at zero, and a ship at zero armor explodes and is queued
					// for removal.
					if (damageToHull < 0) damageToHull = 0;
					ship.setArmor(damageToHull);
					
					if (ship.getArmor() <= 0) {
						BaseParticleEmitter emitter = EmitterFactory.createShipExplosion(ship, particles);
						AnimationManager.getInstance().addAnimation(emitter);
						deadEntities.add(ship);
					}
					
					
					BaseParticleEmitter emitter = EmitterFactory.createHitSparks(nearest, particles);
					AnimationManager.getInstance().addAnimation(emitter);
				}
			}
		}
		
		
		// Removal waits until every projectile is handled, so no entity leaves the repository
		// while its lists are still being walked.
		for (Object entity : deadEntities) {
			removeEntity(entity);
		}
	}
	
	public void render() {
		// Layers draw first, so particles appear on top of the entities.
		layeredRenderer.render(null);
		particles.render(0, 0);
	}
	
	
	public ObjectRepository getRepository() {
		return entities;
	}
}
