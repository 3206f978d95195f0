/*
 * Resolves a contact between two collision entities by choosing which one deals damage and which
 * one takes it, then applying damage, impact impulses, effects and sounds. Pairs from the same
 * owner, disallowed self-hits and unarmed missiles are filtered out first. Unarmed missiles are
 * handed to the resolver held by the engine's collision checker. After damage, both sides are
 * notified and may ask for the source to be stepped back. Missiles or plasma shots destroyed by
 * the hit are removed from the engine.
 */
package com.fs.starfarer.combat.collision.super_;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.collision.CollisionListener;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.DamagingExplosion;
import com.fs.starfarer.combat.entities.DamageHandler;
import com.fs.starfarer.combat.entities.DamageableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.ParamDamageListener;
import com.fs.starfarer.combat.entities.PlasmaShot;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entities.ship.weaponfx.CollisionEffects;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.settings.StarfarerSettings;

import org.lwjgl.util.vector.Vector2f;

public class CollisionResolver implements CollisionListener {
	public static final float IMPACT_DISTANCE = 15f;
	private CombatEngine engine = null;

	public void handleCollision(Object a, Object b, Vector2f collPoint, boolean aIsAsteroidFrac, boolean bIsAsteroidFrac, float time) {
		if (!(a instanceof CollisionEntity)) {
			return;
		}
		
		if (!(b instanceof CollisionEntity)) {
			return;
		}

		CollisionEntity Oa = (CollisionEntity)a;
		CollisionEntity Ob = (CollisionEntity)b;

		// Swaps so that a missile ends up second: a missile meeting a non-missile, or meeting a
		// missile no larger than itself, moves to Ob, and the asteroid-fragment flags swap with
		// them.
		if (Oa instanceof Missile && (!(Ob instanceof Missile) ||
				!(Oa.getCollisionRadius() < Ob.getCollisionRadius()))) {
			CollisionEntity tmp = Ob;
			Ob = Oa;
			Oa = tmp;
			boolean tmp1 = bIsAsteroidFrac;
			bIsAsteroidFrac = aIsAsteroidFrac;
			aIsAsteroidFrac = tmp1;
		}
		
		// Two damage sources that share a non-null owner, such as two shots from one ship, never
		// interact.
		if (Oa instanceof DamageHandler && Ob instanceof DamageHandler) {
			if (((DamageHandler)Oa).getSource() != null &&
				((DamageHandler)Oa).getSource() == ((DamageHandler)Ob).getSource()) {
				return;
			}
		}

		DamageHandler source;
		CollisionEntity target = Ob;
		boolean isAsteroidFrac = aIsAsteroidFrac;
		// The projectile and star classes always deal the damage, as does anything paired with a
		// non-damage-handler; otherwise Ob is the source. The fragment flag always follows the
		// target.
		if (Oa.getCollisionClass() == CollisionClass.PROJECTILE_NO_FF ||
			Oa.getCollisionClass() == CollisionClass.PROJECTILE_FF ||
			Oa.getCollisionClass() == CollisionClass.PROJECTILE_FIGHTER ||
			Oa.getCollisionClass() == CollisionClass.STAR ||
			!(Ob instanceof DamageHandler)) {
			source = (DamageHandler) Oa;
			target = Ob;
			isAsteroidFrac = bIsAsteroidFrac;
		} else {
			source = (DamageHandler) Ob;
			target = Oa;
			isAsteroidFrac = aIsAsteroidFrac;
		}
		
		// Between two missiles, the one with more max hitpoints, or a flare in the first slot,
		// takes the damage.
		if (Oa instanceof Missile && Ob instanceof Missile) {
			Missile m1 = (Missile) Oa;
			Missile m2 = (Missile) Ob;
			if (m1.getMaxHitpoints() > m2.getMaxHitpoints()
					|| m1.isFlare()) {
				source = (DamageHandler) Ob;
				target = Oa;			
			} else {
				source = (DamageHandler) Oa;
				target = Ob;
			}
		}
		
		// A source hitting its own owner is ignored unless one of the three cases below allows it
		// or the owner is already a hulk.
		if (source.getSource() == target && source.getSource() != null) {
			boolean doDamage = false;
			if (source instanceof Missile && ((Missile)source).isFizzling() &&
					((Missile)source).canHitSource()) {
				doDamage = true; // a fizzling missile may hit the ship that fired it
			} else if (source.getCollisionClass() == CollisionClass.HITS_SHIPS_AND_ASTEROIDS) {
				doDamage = true;
			} else if (source.getCollisionClass() == CollisionClass.MISSILE_FF &&
					source instanceof DamagingExplosion) {
				doDamage = true;
			}
			if (!source.getSource().isHulk() && !doDamage) {
				return;
			}
		}

		if (engine == null) {
			engine = CombatEngine.getInstance();
		}
		// collisions involving unarmed missiles are handed to the collision checker's resolver
		if ((Oa instanceof Missile || Ob instanceof Missile) &&
				(Oa instanceof Ship || Ob instanceof Ship ||
				Oa instanceof Asteroid || Ob instanceof Asteroid ||
				(Oa instanceof Missile && Ob instanceof Missile))) {
			Missile m = null;
			if (Oa instanceof Missile) m = (Missile) Oa;
			if (Ob instanceof Missile) m = (Missile) Ob;
			
			boolean bothUnarmedMissiles = false;
			if (Oa instanceof Missile && Ob instanceof Missile) {
				Missile m1 = (Missile) Oa;
				Missile m2 = (Missile) Ob;
				bothUnarmedMissiles = !m1.isArmed() && !m2.isArmed();
			}
			// When both are missiles, m is the second one, so its armed state decides.
			if (m != null && !m.isArmed() || bothUnarmedMissiles) {
				CombatEngine.getInstance().getCollisionChecker().getCollisionResolver().handleCollision(Oa, Ob, collPoint, 
						aIsAsteroidFrac, bIsAsteroidFrac, time);
				return;
			}
		}

		if (target instanceof DamageableEntity) {
				DamageableEntity shipTarget = (DamageableEntity) target;

				// Ballistic projectiles always apply an impact; other sources do so only when
				// impact physics is enabled.
				if (source instanceof CollisionEntity) {
					if (source instanceof BallisticProjectile) {
						BallisticProjectile p = (BallisticProjectile) source;
						ImpulseCollisionManager.getProjectileImpact(p, target, collPoint);
					} else if (StarfarerSettings.isImpactPhysicsEnabled()) {
						CollisionEntity s = (CollisionEntity) source;
						ImpulseCollisionManager.predictProjectileHit(s.getLocation(), s.getMass(), target, collPoint);
					}
				}
				
				CollisionDamage damage = source.getDamage(collPoint, target);
				if (shipTarget instanceof ParamDamageListener) {
					((ParamDamageListener)shipTarget).setParamAboutToApplyDamage(source);
				}
				
				DamageApplyResult r = shipTarget.applyDamage(collPoint, damage,
						isAsteroidFrac, time, source.getSource());

				boolean playSound = true;
				// The first spec found decides the sound (weapon, then missile weapon spec, then
				// projectile spec). It mutes every impact if it disables impact sounds, mutes
				// shield hits if it disables shield sounds, and mutes hull or primary-armor-cell
				// hits if it disables non-shield sounds.
				if (source.getWeapon() != null) {
					playSound = !source.getWeapon().getSpec().isNoImpactSounds();
					if (playSound && r != null) {
						if (r.getDamageToShields() > 0 && source.getWeapon().getSpec().isNoShieldImpactSounds()) {
							playSound = false;
						}
						if (r.getDamageToHull() + r.getDamageToPrimaryArmorCell() > 0 &&
								source.getWeapon().getSpec().isNoNonShieldImpactSounds()) {
							playSound = false;
						}
					}
				} else if (source instanceof Missile && ((Missile)source).getWeaponSpec() != null) {
					Missile m = (Missile) source;
					if (m.getWeaponSpec() != null) {
						playSound = !m.getWeaponSpec().isNoImpactSounds();
						if (playSound && r != null) {
							if (r.getDamageToShields() > 0 && m.getWeaponSpec().isNoShieldImpactSounds()) {
								playSound = false;
							}
							if (r.getDamageToHull() + r.getDamageToPrimaryArmorCell() > 0 &&
									m.getWeaponSpec().isNoNonShieldImpactSounds()) {
								playSound = false;
							}
						}
					}
				} else if (source instanceof DamagingProjectileAPI) {
					DamagingProjectileAPI p = (DamagingProjectileAPI) source;
					if (p.getProjectileSpec() != null) {
						playSound = !p.getProjectileSpec().isNoImpactSounds();
						if (playSound && r != null) {
							if (r.getDamageToShields() > 0 && p.getProjectileSpec().isNoShieldImpactSounds()) {
								playSound = false;
							}
							if (r.getDamageToHull() + r.getDamageToPrimaryArmorCell() > 0 &&
									p.getProjectileSpec().isNoNonShieldImpactSounds()) {
								playSound = false;
							}
						}
					}
				}
				// Continuous damage plays no impact effects.
				if (playSound && !damage.isDps()) {
					CollisionEffects.playImpactEffects(r, collPoint, target.getVelocity());
				}
				
				// A rewind moves the source back by velocity times time, undoing that much of its
				// travel; the target's notification below, skipped for missiles, can rewind the
				// source again.
				if (source.notifyDealtDamage(collPoint, r, target) ==
					DamageHandler.DamageHandlerResult.REWIND_TO_LAST_FRAME) {

					CollisionEntity obj = (CollisionEntity) source;
					obj.getLocation().x -= time * obj.getVelocity().x;
					obj.getLocation().y -= time * obj.getVelocity().y;
				}

				if (target instanceof DamageHandler && !(target instanceof Missile)) {
					DamageHandler handler = (DamageHandler) target;
					if (handler.notifyDealtDamage(collPoint, r, (CollisionEntity) source) ==
						DamageHandler.DamageHandlerResult.REWIND_TO_LAST_FRAME) {

						CollisionEntity obj = (CollisionEntity) source;
						obj.getLocation().x -= time * obj.getVelocity().x;
						obj.getLocation().y -= time * obj.getVelocity().y;
					}				
				}

			// This is reached only for damageable targets, so a hit on any other entity never
			// removes the source here.
			if (source.isDestroyedByCollision(target) &&
					(source instanceof Missile || source instanceof PlasmaShot)) {
				engine.removeObject(source);
			}
		}
	}

	
	public void advance(float amount) {
		
	}
}
