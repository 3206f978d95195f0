package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

import java.util.HashMap;
import java.util.Map;

/**
 * A ship system's timings, flux and ammo, and the hints that tell the combat AI how the system
 * changes a ship's speed and its fitness for tasks.
 */
public class SystemSpec {

	/**
	 * The defaults change nothing: speed (v + 0) * 1 is v, and a task with no entry keeps its
	 * value.
	 */
	public static class AIHints {

		/**
		 * A task's value for a ship with the system becomes value * scale + offset.
		 */
		public static class AIHintEntry {
			/**
			 * With scale 0.5 and offset 2, a task valued 10 becomes 7.
			 */
			public float scale;
			public float offset;

			public AIHintEntry(float scale, float offset) {
				this.scale = scale;
				this.offset = offset;
			}
		}

		/**
		 * With offset 50 and scale 2, a cruise speed of 100 becomes (100 + 50) * 2 = 300.
		 */
		private float speedOffset = 0f;
		private float speedScale = 1f;
		private Map<CombatTaskType, AIHintEntry> entries = new HashMap<CombatTaskType, AIHintEntry>();

		/**
		 * Added to the cruise speed before the scale.
		 */
		public float getSpeedOffset() {
			return speedOffset;
		}

		public float getSpeedScale() {
			return speedScale;
		}

		/**
		 * Null when the system does not change the task.
		 */
		public AIHintEntry getEntry(CombatTaskType type) {
			return entries.get(type);
		}
	}

	private String id;
	private float chargeUp, active, chargeDown, cooldown;
	private float fluxPerSecond, activationFlux;
	private int maxAmmo;
	private float ammoPerSecond;
	private boolean toggle;
	/**
	 * Every spec starts with its own hints, and getAIHints hands out this same object rather than
	 * a copy.
	 */
	private AIHints aiHints = new AIHints();

	public SystemSpec(String id, float chargeUp, float active, float chargeDown, float cooldown,
			float fluxPerSecond, float activationFlux, int maxAmmo, float ammoPerSecond, boolean toggle) {
		this.id = id;
		this.chargeUp = chargeUp;
		this.active = active;
		this.chargeDown = chargeDown;
		this.cooldown = cooldown;
		this.fluxPerSecond = fluxPerSecond;
		this.activationFlux = activationFlux;
		this.maxAmmo = maxAmmo;
		this.ammoPerSecond = ammoPerSecond;
		this.toggle = toggle;
	}

	public float getChargeUp() {
		return chargeUp;
	}

	public float getActive() {
		return active;
	}

	public float getChargeDown() {
		return chargeDown;
	}

	public float getCooldown() {
		return cooldown;
	}

	public float getFluxPerSecond() {
		return fluxPerSecond;
	}

	public float getActivationFlux() {
		return activationFlux;
	}

	public int getMaxAmmo() {
		return maxAmmo;
	}

	public float getAmmoPerSecond() {
		return ammoPerSecond;
	}

	public boolean isToggle() {
		return toggle;
	}

	public AIHints getAIHints() {
		return aiHints;
	}
}
