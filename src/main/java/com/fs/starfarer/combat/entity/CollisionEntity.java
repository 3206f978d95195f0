package com.fs.starfarer.combat.entity;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.combat.systems.Shield;

/**
 * A body that the collision code moves, spins, pushes apart and damages.
 */
public interface CollisionEntity extends CombatEntityAPI {
	float getMass();
	float getAngularVelocity();
	void setAngularVelocity(float angularVelocity);
	/**
	 * Null for bodies without a shield.
	 */
	Shield getShield();
	boolean wasRemoved();
	/**
	 * Paired with afterCollidingWith, which also gets the damage of that contact.
	 */
	void beforeCollidingWith(CollisionEntity other);
	void afterCollidingWith(CollisionEntity other, float damage);
}
