/* Plain stand-in for the engine's beam: a ray from its weapon to a target that lasts a moment and
 * deals the weapon's damage per second to what it touches. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class BeamWeaponRay extends BaseEntity {
	private static final float DURATION = 0.5f;

	private CombatWeapon weapon;
	private CollisionEntity target;
	private float elapsed = 0f;

	public BeamWeaponRay(CombatWeapon weapon, CollisionEntity target) {
		this.weapon = weapon;
		this.target = target;
		owner = weapon.getShip().getOwner();
		activeLayers.add(CombatEngineLayers.ABOVE_SHIPS_LAYER);
	}

	public Vector2f getFrom() {
		return weapon.getLocation();
	}

	public Vector2f getTo() {
		return target.getLocation();
	}

	public CollisionDamage getDamage() {
		BaseWeaponSpec spec = (BaseWeaponSpec) weapon.getSpec();
		return new CollisionDamage(spec.getDamagePerShot(), true, spec.getDamageType());
	}

	/**
	 * The target takes the beam's damage for this frame.
	 */
	@Override
	public void advance(float amount) {
		elapsed += amount;
		if (target instanceof DamageableEntity && !target.wasRemoved()) {
			((DamageableEntity) target).applyDamage(getTo(), getDamage(), false, amount, weapon.getShip());
		}
	}

	@Override
	public boolean isExpired() {
		return elapsed >= DURATION || target.wasRemoved();
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		Vector2f from = getFrom();
		Vector2f to = getTo();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glLineWidth(4f);
		GL11.glBegin(GL11.GL_LINES);
		GL11.glColor4f(0.5f, 0.8f, 1f, (1f - elapsed / DURATION) * viewport.getAlphaMult());
		GL11.glVertex2f(from.x, from.y);
		GL11.glVertex2f(to.x, to.y);
		GL11.glEnd();
	}
}
