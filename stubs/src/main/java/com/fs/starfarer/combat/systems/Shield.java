/* Plain stand-in for the engine's ship shield: an arc around the ship that unfolds when raised and
 * folds when lowered (its charge tracker, trackers.String, times both), points along the ship's
 * facing, turns hits within its arc into flux at its flux-per-damage rate and costs its upkeep in
 * flux per second while up. It is drawn as a translucent arc. */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.ShieldSpec;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class Shield {
	private static final float UNFOLD_SECONDS = 0.5f;

	private ShieldSpec spec;
	private float arc;
	private float radius;
	private float upkeep;
	private float fluxPerPointOfDamage;
	private ShieldType type;
	private Ship ship;
	private Color innerColor = new Color(125, 125, 255, 75);
	private Color ringColor = Color.white;
	private Vector2f center = new Vector2f();
	private boolean on = false;
	/** Unfolds in CHARGING_UP, is up while ACTIVE, folds in CHARGING_DOWN; a turn midway resumes there. */
	private com.fs.starfarer.combat.entities.ship.trackers.String unfoldTracker =
			new com.fs.starfarer.combat.entities.ship.trackers.String(UNFOLD_SECONDS, UNFOLD_SECONDS, true, true, null);
	private float hitGlow = 0f;

	public Shield(ShieldSpec spec, float arc, float radius, float upkeep, float fluxPerPointOfDamage, ShieldType type, Ship ship) {
		this.spec = spec;
		this.arc = arc;
		this.radius = radius;
		this.upkeep = upkeep;
		this.fluxPerPointOfDamage = fluxPerPointOfDamage;
		this.type = type;
		this.ship = ship;
	}

	public void setInnerColor(Color innerColor) {
		if (innerColor != null) this.innerColor = innerColor;
	}

	public void setRingColor(Color ringColor) {
		if (ringColor != null) this.ringColor = ringColor;
	}

	/**
	 * The shield's centre relative to the ship's, in the ship's frame.
	 */
	public void setCenter(float x, float y) {
		center.set(x, y);
	}

	public boolean isOn() {
		return on;
	}

	public boolean isOff() {
		return !on;
	}

	public void toggle() {
		on = !on;
	}

	public float getArc() {
		return arc;
	}

	public float getUpkeep() {
		return upkeep;
	}

	public float getFluxPerPointOfDamage() {
		return fluxPerPointOfDamage;
	}

	/**
	 * How far the shield has unfolded, 0 (down) to 1 (the full arc).
	 */
	public float getUnfoldFraction() {
		switch (unfoldTracker.getState()) {
			case CHARGING_UP: return Math.min(1f, unfoldTracker.getChargeProgress());
			case ACTIVE: return 1f;
			case CHARGING_DOWN: return Math.max(0f, 1f - unfoldTracker.getDischargeProgress());
			default: return 0f;
		}
	}

	/**
	 * Whether the point lies within the unfolded arc around the ship's facing.
	 */
	public boolean isWithinArc(Vector2f point) {
		return on && Utils.isWithinArc(ship.getFacing(), arc * getUnfoldFraction(), ship.getLocation(), point);
	}

	/**
	 * Makes the shield glow for a moment, more for bigger hits.
	 */
	public void shieldHit(Vector2f point, float damage, boolean dps, float amount) {
		hitGlow = Math.min(1f, hitGlow + (dps ? damage * amount : damage) / 100f);
	}

	public void advance(float amount) {
		unfoldTracker.advance(on, amount);
		if (on) ship.getFluxTracker().increaseFlux(upkeep * amount, false, true, false);
		hitGlow = Math.max(0f, hitGlow - amount);
	}

	public void render(float alphaMult) {
		float unfold = getUnfoldFraction();
		if (unfold <= 0) return;
		float half = arc * unfold / 2f;
		Vector2f loc = ship.getLocation();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glColor4ub((byte) innerColor.getRed(), (byte) innerColor.getGreen(), (byte) innerColor.getBlue(),
				(byte) Math.min(255, (int) ((innerColor.getAlpha() + 100 * hitGlow) * alphaMult)));
		GL11.glVertex2f(loc.x, loc.y);
		int segments = 24;
		for (int i = 0; i <= segments; i++) {
			float angle = ship.getFacing() - half + 2f * half * i / segments;
			Vector2f p = Utils.getUnitVector(angle);
			GL11.glVertex2f(loc.x + p.x * radius, loc.y + p.y * radius);
		}
		GL11.glEnd();
	}
}
