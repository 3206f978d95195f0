/*
 * Gives a simple response to each pair of colliding entities, as the class comment describes. An
 * entity's spin is rolled back at most once between calls to advance, which clears the record of
 * touched entities. Shields that were hit get a fixed-size hit.
 */
package com.fs.starfarer.combat.collision.super_;

import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.collision.CollisionListener;
import com.fs.starfarer.prototype.Utils;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

/**
 * Simple collision response: damps rotation, averages momentum and pushes the two objects apart.
 */
public class SimpleCollisionHandler implements CollisionListener {

	private static final float BOUNCE_SCALE = 10f;
	
	private Set<CollisionEntity> touchedEntities = new HashSet<CollisionEntity>();
	
	public void advance(float dt) {
		touchedEntities.clear();
	}
	
	public void handleCollision(Object a, Object b, Vector2f point, boolean firstHitShield, boolean secondHitShield, float dt) {
		if ((a instanceof CollisionEntity) && (b instanceof CollisionEntity)) {
			CollisionEntity first = (CollisionEntity) a;
			CollisionEntity second = (CollisionEntity) b;
					
			float m1 = first.getMass();
			float m2 = second.getMass();
			if (!touchedEntities.contains(first) && !secondHitShield) {
				// A lighter partner rolls back less of this frame's rotation: the factor is
				// 2·m2/(m1+m2), capped at 1, and it is skipped when the other side's shield took
				// the hit.
				float effectSize = Math.min(2 * m2 / (m1 + m2), 1);
				first.setFacing(first.getFacing() - first.getAngularVelocity() * dt * effectSize);
				touchedEntities.add(first);
			}
			if (!touchedEntities.contains(second) && !firstHitShield) {
				float effectSize = Math.min(2 * m1 / (m1 + m2), 1);
				second.setFacing(second.getFacing() - second.getAngularVelocity() * dt * effectSize);
				touchedEntities.add(second);
			}
					
			Vector2f center = new Vector2f();
			// Both velocities become the momentum-weighted average, which removes all relative
			// motion before the push apart.
			center.x = (first.getVelocity().x * m1 + second.getVelocity().x * m2) / (m1 + m2);
			center.y = (first.getVelocity().y * m1 + second.getVelocity().y * m2) / (m1 + m2);
			first.getVelocity().set(center);
			second.getVelocity().set(center);
					
			Vector2f line = Vector2f.sub(second.getLocation(), first.getLocation(), new Vector2f());
			Utils.normalize(line);
			float relativeMass1 = m2 / (m1 + m2);
			float relativeMass2 = m1 / (m1 + m2);
					
					
			// The push grows with the mass ratio, capped at 7 times. Example: masses 100 and 400
			// give a scale of 40; the first body gets 32 and the second 8.
			float scale = BOUNCE_SCALE * Math.min(Math.max(m1 / m2, m2 / m1), 7);
					
			first.getVelocity().x -= line.x * relativeMass1 * scale;
			first.getVelocity().y -= line.y * relativeMass1 * scale;
			second.getVelocity().x += line.x * relativeMass2 * scale;
			second.getVelocity().y += line.y * relativeMass2 * scale;
					
			if (firstHitShield) {
				first.getShield().shieldHit(point, 5f, false, dt);
			}
			if (secondHitShield) {
				second.getShield().shieldHit(point, 5f, false, dt);
			}
		}
	}

	/**
	 * Blends second's velocity with vector as if vector belonged to a body of mass relativeMass,
	 * which makes a perfectly inelastic merge of momentum.
	 */
	public static void applyForce(Vector2f vector, float relativeMass, CollisionEntity second) {
		float recoil = relativeMass;
		float mass = second.getMass();
		Vector2f center = new Vector2f();
		center.x = (vector.x * recoil + second.getVelocity().x * mass) / (recoil + mass);
		center.y = (vector.y * recoil + second.getVelocity().y * mass) / (recoil + mass);
		second.getVelocity().set(center);
	}
}
