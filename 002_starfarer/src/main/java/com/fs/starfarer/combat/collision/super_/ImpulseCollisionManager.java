/*
 * Resolves collisions between pairs of entities with an impulse model and keeps a short-lived
 * record of each touching pair. When handleCollision sees a pair for the first time, it applies an
 * impulse, splits mass-scaled damage between the two and spawns effects. On later frames for the
 * same pair it only marks ships as nudged and pushes velocities apart. advance is called each
 * frame to drop pairs that were not touched since the last call, or that have been touching for a
 * quarter second of accumulated time; it then clears the touched flags. The static helpers send
 * reads and writes for a station module to its parent station, so the whole station responds as
 * one body. The prediction helpers run the same impulse code against a temporary point-mass probe
 * to estimate projectile impacts.
 */
package com.fs.starfarer.combat.collision.super_;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.collision.CollisionListener;
import com.fs.starfarer.combat.entity.ExactBounds;
import com.fs.starfarer.combat.collision.ImpactClass;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.DamageableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponfx.CollisionEffects;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.systems.Shield;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class ImpulseCollisionManager implements CollisionListener {

	/**
	 * Top speed, in units per second, of the separating push from correctPositions; it is
	 * multiplied by dt, so at dt 0.02 each pair gets 18 units/s of velocity change, split between
	 * the two by mass.
	 */
	private static final float MAX_CORRECTION_SPEED = 900;
	
	private static final float DAMAGE_SCALE = 0.001f;
	/**
	 * Serves as a speed threshold in correctPositions and as the probe speed in the prediction
	 * helpers; it is not used as a distance.
	 */
	private static final float CONTACT_DISTANCE = 50f;
	
	private Set<CollisionEntity> touchedEntities = new HashSet<CollisionEntity>();
	/**
	 * Maps each contact to itself so that a newly built Contact for (a, b) or (b, a) can look up
	 * the stored instance, which carries the touched and timer state.
	 */
	private Map<Contact, Contact> contacts = new HashMap<Contact, Contact>();
	
	public void advance(float dt) {
		touchedEntities.clear();
		
		List<Contact> remove = new ArrayList<Contact>();
		
		// A contact can be added twice to the removal list when both tests hold; removing it a
		// second time does nothing.
		for (Contact c : contacts.keySet()) {
			if (!c.touched) {
				remove.add(c);
			}
			// accumulatedImpulse grows by dt each time the pair touches, so the pair is dropped
			// after about 0.25 s of contact, and the next hit counts as new and deals damage
			// again.
			if (c.accumulatedImpulse >= 0.25f) {
				remove.add(c);
			}
		}
		
		for (Contact c : remove) {
			contacts.remove(c);
		}

		// Touched flags are reset after pruning, so a contact survives the next advance only if
		// handleCollision marks it again in between.
		for (Iterator<Contact> iter = contacts.keySet().iterator(); iter.hasNext();) {
			Contact c = iter.next();
			c.touched = false;
		}
	}
	
	public void handleCollision(Object a, Object b, Vector2f point, boolean firstHitShield, boolean secondHitShield, float dt) {
		if ((a instanceof CollisionEntity) && (b instanceof CollisionEntity)) {
			CollisionEntity first = (CollisionEntity) a;
			CollisionEntity second = (CollisionEntity) b;
			
			Contact contact = getContact(first, second, dt);
			contact.contactPoint = point;
			
			// Damage, the before/after hooks and effects run only on the first frame of a contact;
			// later frames fall through to the nudge and the separating push.
			if (contact.isNew) {
				float m1 = getMassOf(first);
				float m2 = getMassOf(second);
				float minMass = Math.min(m1, m2);
				float maxMass = Math.max(m1, m2);
				
				first.beforeCollidingWith(second);
				second.beforeCollidingWith(first);
				
				// The returned value is the relative contact speed, capped at 600, so damage
				// scales with speed times total mass. Example: speed 200 with masses 1000 and 3000
				// gives 200 × 4000 × 0.001 = 800.
				float totalDamage = resolveContact(first, second, point);
	
				totalDamage *= (minMass + maxMass) * DAMAGE_SCALE;
				
				// Same-owner collisions are scaled by a setting, except when the shared owner
				// value is 100.
				if (first.getOwner() == second.getOwner() && first.getOwner() != 100) {
					totalDamage *= StarfarerSettings.getFloat("friendlyCollisionDamageMult");
				}
				
				float firstDamage = totalDamage;
				float secondDamage = totalDamage;
				// Each side takes the share set by the other side's mass. In the 800 example, the
				// 1000-mass body takes 800 × 3000/4000 = 600 and the 3000-mass body takes 200.
				firstDamage *= (m2 / (m1 + m2));
				secondDamage *= (m1 / (m1 + m2));
				
				boolean firstAsteroid = false;
				if (first instanceof Asteroid) {
					Asteroid ast = (Asteroid) first;
					if (ast.isFromRing()) {
						firstAsteroid = true;
					}
				}
				boolean secondAsteroid = false;
				if (second instanceof Asteroid) {
					Asteroid ast = (Asteroid) second;
					if (ast.isFromRing()) {
						secondAsteroid = true;
					}
				}
				
				// Any collision that involves a missile deals zero damage to both sides, though
				// the impulse has already been applied.
				if (first instanceof Missile || second instanceof Missile) {
					firstDamage *= 0f;
					secondDamage *= 0f;
				}
				
				// A ring asteroid deals no damage to what it hits; each asteroid flag guards the
				// damage to the other entity.
				if (!secondAsteroid) {
					applyCollisionDamage(first, firstDamage, point, firstHitShield, dt, second, secondHitShield);
				}
				
				if (!firstAsteroid) {
					applyCollisionDamage(second, secondDamage, point, secondHitShield, dt, first, firstHitShield);
				}
				
				first.afterCollidingWith(second, totalDamage);
				second.afterCollidingWith(first, totalDamage);
				
				CollisionEffects.spawnCollisionEffects(totalDamage, point, a, b, firstHitShield || secondHitShield);
			}
			
			
			if (first instanceof Ship) {
				Ship ship = (Ship) first;
				ship.setWasNudged(true);
			}
			if (second instanceof Ship) {
				Ship ship = (Ship) second;
				ship.setWasNudged(true);
			}
			
			// Runs on every frame of the contact, new or not.
			correctPositions(first, second, dt);
		}
	}
	
	private void applyCollisionDamage(CollisionEntity first, float totalDamage, Vector2f point, 
			boolean hitShield, float dt, CollisionEntity source, boolean hasBypassShields) {
		// Entities that cannot take damage are skipped. The damage type is ENERGY when the other
		// entity's side of the hit was on its shield, and KINETIC otherwise.
		if (first instanceof DamageableEntity) {
			DamageableEntity da = (DamageableEntity) first;
			CollisionDamage cd = new CollisionDamage(totalDamage, false, hasBypassShields ? DamageType.ENERGY : DamageType.KINETIC);
			da.applyDamage(point, cd, hitShield, dt, source);
		}
	}
	
	
	/**
	 * Scans every stored contact, so the cost grows with the number of live contacts.
	 */
	public boolean isInContact(CollisionEntity first) {
		for (Iterator<Contact> iter = contacts.keySet().iterator(); iter.hasNext();) {
			Contact c = iter.next();
			if (c.first == first || c.second == first) return true;
		}
		return false;
	}
	
	private Contact getContact(CollisionEntity a, CollisionEntity b, float dt) {
		boolean isNew = false;
		// A probe Contact is built only to use the symmetric equals/hashCode; when a stored
		// instance exists, that instance is returned so its state carries over.
		Contact fresh = new Contact(a, b);
		if (contacts.containsKey(fresh)) {
			fresh = contacts.get(fresh);
		} else {
			isNew = true;
			contacts.put(fresh, fresh);
		}
		
		fresh.touched = true;
		fresh.accumulatedImpulse += dt;
		// isNew is rewritten on every call, so it stays true only for the call that created the
		// contact.
		fresh.isNew = isNew;
		
		return fresh;
	}
	
	/**
	 * A pair of entities compared by reference, plus per-pair state: the touched flag, the
	 * accumulated-time counter and the last contact point.
	 */
	private static class Contact {
		public CollisionEntity first;
		public CollisionEntity second;
		public float accumulatedImpulse = 0f;
		public boolean isNew = true;
		public boolean touched = false;
		public Vector2f contactPoint = null;
		
		public Contact(CollisionEntity first, CollisionEntity second) {
			super();
			this.first = first;
			this.second = second;
		}
		
		// symmetric, so that (a, b) and (b, a) hash the same as equals() treats them
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((first == null) ? 0 : first.hashCode())
					+ ((second == null) ? 0 : second.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Contact other = (Contact) obj;
			// Identity comparison in either order, so (a, b) equals (b, a); this matches the
			// order-independent sum in hashCode.
			if (first == other.first && second == other.second) return true;
			if (first == other.second && second == other.first) return true;
			return false;
		}
	}

	
	/**
	 * Pushes the two bodies apart along the line between their centers unless they are already
	 * separating faster than CONTACT_DISTANCE per second. The lighter body gets the larger share:
	 * with masses 100 and 300 at dt 0.02, the first changes by 13.5 and the second by 4.5. This
	 * changes the vectors returned by getVelocityOf in place.
	 */
	public static void correctPositions(CollisionEntity first, CollisionEntity second, float dt) {
		float closing = getClosingSpeed(first, second, dt);
		if (closing > CONTACT_DISTANCE) return;
		
		float firstMass = getMassOf(first);
		float secondMass = getMassOf(second);
		
		Vector2f normal = Vector2f.sub(getLocationOf(second), getLocationOf(first), new Vector2f());
		Utils.normalize(normal);
		float firstScale = secondMass / (firstMass + secondMass);
		float secondScale = firstMass / (firstMass + secondMass);
		
		float amount = MAX_CORRECTION_SPEED * dt;
		
		Vector2f firstVel = getVelocityOf(first);
		Vector2f secondVel = getVelocityOf(second);
		firstVel.x -= normal.x * firstScale * amount;
		firstVel.y -= normal.y * firstScale * amount;
		secondVel.x += normal.x * secondScale * amount;
		secondVel.y += normal.y * secondScale * amount;
	}
	
	
	/**
	 * Returns how fast the center distance would grow over dt at current velocities, floored at
	 * zero. Example: a distance that goes from 100 to 101 in 0.02 s gives 50, which does not
	 * exceed the threshold, so the correction still runs.
	 */
	private static float getClosingSpeed(CollisionEntity first, CollisionEntity second, float dt) {
		Vector2f firstVel = getVelocityOf(first);
		Vector2f secondVel = getVelocityOf(second);
		
		
		Vector2f firstLoc = new Vector2f(getLocationOf(first));
		Vector2f secondLoc = new Vector2f(getLocationOf(second));
		
		float originalDist = Utils.getDistance(firstLoc, secondLoc);
		firstLoc.x += firstVel.x * dt;
		firstLoc.y += firstVel.y * dt;
		secondLoc.x += secondVel.x * dt;
		secondLoc.y += secondVel.y * dt;
		return Math.max(0f, (Utils.getDistance(firstLoc, secondLoc) - originalDist) / dt);
	}
	
	
	/**
	 * For each stored contact that involves object, re-applies the impulse at the last recorded
	 * contact point, then moves and turns the other entity by one step. Its velocity vector is
	 * scaled down in place to a speed of 600 first.
	 */
	public void applyContactMotion(CollisionEntity object, float dt) {
		for (Iterator<Contact> iter = contacts.keySet().iterator(); iter.hasNext();) {
			Contact c = iter.next();
			if (c.first == object || c.second == object) {
				Vector2f point = c.contactPoint;
				if (point == null) continue;
				
				resolveContact(c.first, c.second, point);
				CollisionEntity other = c.first;
				if (object == c.first) other = c.second;
				
				Vector2f vel = getVelocityOf(other);
				float speed = vel.length();
				if (speed >= 600f) {
					vel.scale(600f / speed);
				}
				Vector2f loc = getLocationOf(other);
				loc.x += vel.x * dt;
				loc.y += vel.y * dt;
				
				float facing = getAngularVelocityOf(other) * dt;
				setFacingOf(other, getFacingOf(other) + facing);
			}
		}
	}

	/**
	 * This and the getters below send station modules (ships with both a station slot and a parent
	 * station) to the parent, so module hits change the whole station's motion.
	 */
	public static void setAngularVelocityOf(CollisionEntity c, float avel) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				ship.getParentStation().setAngularVelocity(avel);
				return;
			}
		}
		
		c.setAngularVelocity(avel);
	}
	
	public static void setFacingOf(CollisionEntity c, float facing) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				ship.getParentStation().setFacing(facing);
				return;
			}
		}
		
		c.setFacing(facing);
	}
	
	
	/**
	 * A ship uses its mass including modules; a module reports its parent station's mass with
	 * modules.
	 */
	public static float getMassOf(CollisionEntity c) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				return ship.getParentStation().getMassWithModules();
			} else {
				return ship.getMassWithModules();
			}
		}
		
		return c.getMass();
	}
	
	public static float getAngularVelocityOf(CollisionEntity c) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				return ship.getParentStation().getAngularVelocity();
			}
		}
		
		return c.getAngularVelocity();
	}
	
	
	public static float getFacingOf(CollisionEntity c) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				return ship.getParentStation().getFacing();
			}
		}
		
		return c.getFacing();
	}
	
	
	public static Vector2f getVelocityOf(CollisionEntity c) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				return ship.getParentStation().getVelocity();
			}
		}
		
		return c.getVelocity();
	}
	
	
	public static Vector2f getLocationOf(CollisionEntity c) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				return ship.getParentStation().getLocation();
			}
		}
		
		return c.getLocation();
	}
	
	/**
	 * For a module, the radius is its distance from the station center plus its own radius, but
	 * never less than the station's radius. Example: a module of radius 50 at distance 300 from a
	 * station of radius 200 gives 350.
	 */
	public static float getCollisionRadiusOf(CollisionEntity c) {
		if (c instanceof Ship) {
			Ship ship = (Ship) c;
			if (ship.getStationSlot() != null &&
					ship.getParentStation() != null) {
				float dist = Utils.getDistance(ship.getParentStation().getLocation(), c.getLocation()) + c.getCollisionRadius();
				return Math.max(dist, ship.getParentStation().getCollisionRadius());
			}
		}
		
		return c.getCollisionRadius();
	}
	
	
	/**
	 * The impulse direction n is the direction of the relative velocity at the contact point, not
	 * a surface normal. The impulse is the closing speed along n divided by the combined inverse
	 * mass plus rotational terms. It is applied to both linear and angular velocities, with
	 * angular values converted from degrees to radians and back. Zero or negative mass or inertia
	 * leaves both bodies unchanged and returns 0.
	 */
	public static float resolveContact(CollisionEntity first, CollisionEntity second, Vector2f contactPoint) {
		Vector2f contactVel = getContactVelocity(first, second, contactPoint);
		Vector2f n = new Vector2f(contactVel);
		Utils.normalize(n);
		
		float firstMoment = getInertia(first);
		float secondMoment = getInertia(second);
		if (firstMoment <= 0 || secondMoment <= 0) return 0f;
		
		Vector2f r1 = Vector2f.sub(contactPoint, getLocationOf(first), new Vector2f());
		Vector2f r2 = Vector2f.sub(contactPoint, getLocationOf(second), new Vector2f());
		
		float firstMass = getMassOf(first);
		float secondMass = getMassOf(second);
		if (firstMass <= 0 || secondMass <= 0) return 0f;
		
		
		float firstCross = cross(r1, n) / firstMoment;
		float secondCross = cross(r2, n) / secondMoment;
		
		// When both rotational terms are non-positive and the direction vector is near zero, the
		// impulse is skipped and 0 is returned.
		if (firstCross <= 0f && secondCross <= 0f && n.lengthSquared() <= 0.1f) {
			return 0f;
		}
		
		float restitution = 1f;
		float normalMag = Vector2f.dot(contactVel, n) * restitution;
		
		float denom = (1/firstMass + 1/secondMass) * Vector2f.dot(n, n) + firstCross * firstMoment * firstCross + secondCross * secondMoment * secondCross;
		float impulse = normalMag / denom;
		
		Vector2f firstVel = getVelocityOf(first);
		Vector2f secondVel = getVelocityOf(second);
		
		firstVel.x -= (impulse / firstMass) * n.x;
		firstVel.y -= (impulse / firstMass) * n.y;
		secondVel.x += (impulse / secondMass) * n.x;
		secondVel.y += (impulse / secondMass) * n.y;
		
		float firstAngular = (float) Math.toRadians(getAngularVelocityOf(first));
		float secondAngular = (float) Math.toRadians(getAngularVelocityOf(second));
		firstAngular -= impulse * firstCross;
		secondAngular += impulse * secondCross;
		setAngularVelocityOf(first, (float) Math.toDegrees(firstAngular));
		setAngularVelocityOf(second, (float) Math.toDegrees(secondAngular));
		
		// The speed is taken before the impulse, from contactVel, and is capped at 600; callers
		// use it as the damage base.
		return Math.min(contactVel.length(), 600f);
	}
	
	private static float getInertia(CollisionEntity first) {
		float radius = getCollisionRadiusOf(first);
		// Inertia is modeled as mass × radius² / 4, so a probe of radius 20 has inertia 100 ×
		// mass.
		return getMassOf(first) * radius * radius / 4f;
	}
	
	/**
	 * Gives the signed value |v1||v2|·sin(θ), with θ the difference of the two vector angles,
	 * which are taken in degrees.
	 */
	private static float cross(Vector2f v1, Vector2f v2) {
		float a = Utils.getAngle(v1);
		float theta = Utils.getAngle(v2) - a;
		
		float cross = v1.length() * v2.length() * (float) Math.sin(Math.toRadians(theta));
		return cross;
	}
	
	/**
	 * @return the relative velocity at the specified point
	 */
	private static Vector2f getContactVelocity(CollisionEntity first, CollisionEntity second, Vector2f point) {
		Vector2f firstVel = getVelocityOf(first);
		Vector2f secondVel = getVelocityOf(second);
		// Relative linear velocity, first minus second, plus each body's rotational velocity at
		// the point, added for the first body and subtracted for the second.
		Vector2f vel = Vector2f.sub(firstVel, secondVel, new Vector2f());
		Vector2f.add(vel, getTangentialVelocity(first, point), vel);
		Vector2f.sub(vel, getTangentialVelocity(second, point), vel);
		return vel;
	}
	
	/**
	 * @return the velocity resulting from the object's rotation at the specified point
	 */
	private static Vector2f getTangentialVelocity(CollisionEntity c, Vector2f point) {
		Vector2f r = Vector2f.sub(point, getLocationOf(c), new Vector2f());
		float dist = r.length();
		Utils.normalize(r);
		// Uses the rotation speed at the point (distance × angular speed in radians) along the
		// perpendicular of the radius, then scales it by 1.5. Example: at 100 units with 90°/s,
		// the speed is about 157, which becomes about 236.
		float vel = dist * (float) Math.toRadians(getAngularVelocityOf(c));
		Vector2f result = new Vector2f(-r.y, r.x);
		result.scale(vel);
		result.scale(1.5f);
		return result;
	}
	
	/**
	 * Calculates the relative speed of the projectile at impact.
	 */
	public static float getProjectileImpact(BallisticProjectile projectile, CollisionEntity c, Vector2f point) {
		return getCollisionDistance(projectile, c, point, false);
	}
	
	public static float predictProjectileHit(Vector2f location, float damage, CollisionEntity c, Vector2f point) {
		// Builds a probe at location that moves toward point at speed CONTACT_DISTANCE, with the
		// damage value used as its mass.
		Vector2f velocity = Vector2f.sub(point, location, new Vector2f());
		Utils.normalize(velocity);
		velocity.scale(CONTACT_DISTANCE);
		CollisionEntity projectile = new ProbeEntity(new Vector2f(location), velocity, damage);
		return getCollisionDistance(projectile, c, point, false);
	}
	
	public static float predictPointHit(Vector2f location, float damage, CollisionEntity c, Vector2f point) {
		Vector2f velocity = Vector2f.sub(point, Utils.normalize(new Vector2f(location)), new Vector2f());
		CollisionEntity projectile = new ProbeEntity(velocity, new Vector2f(location), damage);
		return getCollisionDistance(projectile, c, point, false);
	}
	
	public static float predictSelfHit(float damage, CollisionEntity c, Vector2f point) {
		// Places a probe one unit behind point, opposite c's velocity, and moves it at
		// CONTACT_DISTANCE in that backward direction. force makes the impulse always apply.
		Vector2f direction = Utils.normalize(new Vector2f(getVelocityOf(c)));
		direction.negate();
		Vector2f offset = Vector2f.add(point, direction, new Vector2f());
		direction.scale(CONTACT_DISTANCE);
		CollisionEntity projectile = new ProbeEntity(offset, new Vector2f(direction), damage);
		return getCollisionDistance(projectile, c, point, true);
	}
	
	
	
	/**
	 * Calculates the relative speed of the projectile at impact.
	 */
	private static float getCollisionDistance(CollisionEntity projectile, CollisionEntity c, Vector2f point, boolean force) {
		// With projectile impulse turned off and force false, only the contact speed is measured
		// and no velocities change. Otherwise the impulse is applied, and c's velocity is restored
		// if the impulse made it faster.
		if (force || StarfarerSettings.isProjectileImpulseEnabled()) {
			Vector2f clone = new Vector2f(getVelocityOf(c));
			float vel = resolveContact(projectile, c, point);
			Vector2f after = getVelocityOf(c);
			if (after.length() > clone.length()) {
				after.set(clone);
			}
			return vel;
		} else {
			return getContactVelocity(projectile, c, point).length();
		}
	}
	
	
	/**
	 * A point mass for impulse estimates: a fixed radius of 20, no rotation or facing, owner 0,
	 * and every setter ignores its input except setMass and setCustomData.
	 */
	private static class ProbeEntity implements CollisionEntity {
		private Vector2f location;
		private float mass;
		private Vector2f velocity;
		
		public ProbeEntity(Vector2f location, Vector2f velocity, float mass) {
			super();
			this.location = location;
			this.mass = mass;
			this.velocity = velocity;
		}
		public Vector2f getVelocity() {
			return velocity;
		}
		public void setAngularVelocity(float angularVelocity) {}
		public Vector2f getLocation() {
			return location;
		}
		public float getAngularVelocity() {
			return 0;
		}
		public float getMass() {
			return mass;
		}
		
		public boolean isExpired() {
			return false;
		}
		public float getCollisionRadius() {
			return 20f;
		}
		public void setCollisionRadius(float radius) {
		}
		public int getOwner() {
			return 0;
		}
		public void setOwner(int owner) {
		}
		public CollisionClass getCollisionClass() {
			return null;
		}
		public void setCollisionClass(CollisionClass cc) {
		}
		public void setFacing(float facing) {
		}
		public float getFacing() {
			return 0;
		}
		public ExactBounds getExactBounds() {
			return null;
		}
		
		public Shield getShield() {
			return null;
		}
		public CollisionEntity getSource() {
			return null;
		}
		public boolean isGhost() {
			return false;
		}
		public boolean canCauseInsideBoundsCollision() {
			return true;
		}
		public void afterCollidingWith(CollisionEntity other, float wallDamage) {
		}
		public void beforeCollidingWith(CollisionEntity other) {
		}
		public float getHitpoints() {
			return 1;
		}
		public void setHitpoints(float hitpoints) {
		}
		public ImpactClass getImpactClass() {
			return null;
		}
		public void setImpactClass(ImpactClass impactClass) {
		}
		public float getHullLevel() {
			return 0;
		}

		public float getMaxHitpoints() {
			return 1;
		}

		public void setMass(float mass) {
			this.mass = mass;
		}
		public void setWasRemoved(boolean wasRemoved) {}
		public boolean wasRemoved() {
			return false;
		}
		
		public Object getAI() {
			return null;
		}
		private Map<String, Object> customData = null;
		public void setCustomData(String key, Object data) {
			if (customData == null) {
				customData = new LinkedHashMap<String, Object>();
			}
			customData.put(key, data);
		}
		public void removeCustomData(String key) {
			if (customData != null) {
				customData.remove(key);
				if (customData.isEmpty()) {
					customData = null;
				}
			}
		}
		public Map<String, Object> getCustomData() {
			if (customData == null) {
				// When nothing is stored, a new empty map is returned, so entries put into that
				// map are not kept.
				return new LinkedHashMap<String, Object>();
			}
			return customData;
		}
	}
	
}
