/* Plain stand-in for the engine's base combat entity: a body with location, velocity, facing,
 * spin, mass, radius, owner and collision class, that the combat engine advances and draws in
 * its layers. It takes no damage unless a subclass says otherwise. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.Shield;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

/**
 * Hooks do nothing by default: advance, render, init, cleanup and both collision callbacks are
 * empty, applyDamage returns a no-argument DamageApplyResult, getShield gives null and isExpired
 * gives false. A new entity has mass 1, radius 0, owner 0, collision class NONE and no active
 * layers.
 */
public abstract class BaseEntity implements DamageableEntity {
	protected Vector2f location = new Vector2f();
	protected Vector2f velocity = new Vector2f();
	protected float facing = 0f;
	protected float angularVelocity = 0f;
	protected float mass = 1f;
	protected float collisionRadius = 0f;
	protected int owner = 0;
	protected CollisionClass collisionClass = CollisionClass.NONE;
	protected boolean removed = false;
	protected boolean ghost = false;
	protected AI ai;
	protected EnumSet<CombatEngineLayers> activeLayers = EnumSet.noneOf(CombatEngineLayers.class);

	/**
	 * Called once when the engine takes the entity in.
	 */
	public void init() {
	}

	/**
	 * Called once when the engine lets the entity go.
	 */
	public void cleanup() {
	}

	public void advance(float amount) {
	}

	public boolean isExpired() {
		return false;
	}

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return activeLayers;
	}

	public void render(CombatEngineLayers layer, CombatViewport viewport) {
	}

	public DamageApplyResult applyDamage(Vector2f point, CollisionDamage damage, boolean hitShield, float amount, Object source) {
		return new DamageApplyResult();
	}

	public Vector2f getLocation() {
		return location;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	public float getFacing() {
		return facing;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public float getAngularVelocity() {
		return angularVelocity;
	}

	public void setAngularVelocity(float angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public float getMass() {
		return mass;
	}

	public float getCollisionRadius() {
		return collisionRadius;
	}

	public void setCollisionRadius(float collisionRadius) {
		this.collisionRadius = collisionRadius;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public CollisionClass getCollisionClass() {
		return collisionClass;
	}

	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}

	public Shield getShield() {
		return null;
	}

	public boolean wasRemoved() {
		return removed;
	}

	public void setWasRemoved(boolean removed) {
		this.removed = removed;
	}

	public boolean isGhost() {
		return ghost;
	}

	public void setGhost(boolean ghost) {
		this.ghost = ghost;
	}

	public AI getAI() {
		return ai;
	}

	public void setAI(AI ai) {
		this.ai = ai;
	}

	public void beforeCollidingWith(CollisionEntity other) {
	}

	public void afterCollidingWith(CollisionEntity other, float damage) {
	}
}
