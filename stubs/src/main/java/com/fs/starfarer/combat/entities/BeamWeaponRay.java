/* Plain stand-in for the engine's beam: a ray from its weapon to a target that lasts a moment and
 * deals the weapon's damage per second to what it touches. It is drawn through BeamRenderer. */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.renderers.BeamRenderer;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class BeamWeaponRay extends BaseEntity {
	/**
	 * Lasts a fixed half second in this stub; in the game a beam lasts as long as its weapon
	 * fires.
	 */
	private static final float DURATION = 0.5f;

	private CombatWeapon weapon;
	private CollisionEntity target;
	private float elapsed = 0f;
	private BeamRenderer.BeamState state = new BeamRenderer.BeamState(BeamRenderer.BeamStyle.LASER);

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
		BeamRenderer.drawBeam(state, new Color(128, 204, 255), Color.white, false, 1, 1, getFrom(), getTo(), 10f, 1f, 1f,
				(1f - elapsed / DURATION) * viewport.getAlphaMult());
	}
}
