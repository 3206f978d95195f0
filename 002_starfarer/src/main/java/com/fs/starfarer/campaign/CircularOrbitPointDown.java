/*
 * Keeps an entity on a circle of fixed radius around a focus entity, moving it by 360 /
 * orbitalPeriod degrees of angle per campaign day on each advance and pointing the entity's facing
 * along the current orbit angle. The two-argument constructor measures the radius and angle from
 * where the two entities already are, while the others take a radius, and a given or random angle,
 * and move the entity onto the circle at once. The focus and entity locations are read and written
 * in place on every step, so the orbit holds no position of its own. Speed and period setters
 * change only the rate used by later advance calls, not where the entity is.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

public class CircularOrbitPointDown implements OrbitAPI, DoNotObfuscate {
	private SectorEntityToken entity;
	private SectorEntityToken focus;
	private float radius;
	private float orbitalPeriod = 365f;
	private float currAngle;
	
	/**
	 * The copy shares the same entity and focus objects; the constructor's measured radius and
	 * angle are then overwritten with this orbit's stored values.
	 */
	public OrbitAPI makeCopy() {
		CircularOrbitPointDown 
		result = new CircularOrbitPointDown(entity, focus);
		result.radius = radius;
		result.currAngle = currAngle;
		result.orbitalPeriod = orbitalPeriod;
		return result;
	}
	
	/**
	 * Derives radius and angle from the current positions and does not move the entity, so it
	 * stays exactly where it was.
	 */
	public CircularOrbitPointDown(SectorEntityToken entity, SectorEntityToken focus) {
		this.entity = entity;
		this.focus = focus;
		radius = Utils.getDistance(entity.getLocation(), focus.getLocation());
		currAngle = Utils.getAngle(focus.getLocation(), entity.getLocation());
	}
	public CircularOrbitPointDown(SectorEntityToken entity, SectorEntityToken focus, float radius) {
		// The start angle is uniform in [0, 360).
		this(entity, focus, radius, (float) Math.random() * 360f);
	}
	
	public CircularOrbitPointDown(SectorEntityToken entity, SectorEntityToken focus, float radius, float currAngle) {
		this.entity = entity;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = currAngle;
		updateLocation();
	}
	
	public void setEntity(SectorEntityToken entity) {
		this.entity = entity;
	}

	public void setFocus(SectorEntityToken focus) {
		this.focus = focus;
		updateLocation();
	}

	public SectorEntityToken getEntity() {
		return entity;
	}

	public SectorEntityToken getFocus() {
		return focus;
	}

	public void advance(float amount) {
		// 360 / orbitalPeriod degrees per day; a period of 365 gives about 0.99 degrees per day.
		float deg = 360f/orbitalPeriod;
		
		CampaignClock clock = CampaignEngine.getInstance().getClock();
		
		// The angle decreases with time; a 2-day step at period 365 subtracts about 1.97 degrees.
		float newAngle = currAngle - deg * clock.convertToDays(amount);
		// Writes the focus position plus the scaled unit vector straight into the entity's own
		// location vector.
		Vector2f.add(focus.getLocation(), 
				     (Vector2f) Utils.getUnitVector(newAngle).scale(radius), entity.getLocation());
		// Fleets also get the new coordinates through setLocation, in addition to the in-place
		// vector write above.
		if (entity instanceof CampaignFleetAPI) {
			CampaignFleetAPI fleet = (CampaignFleetAPI) entity;
			fleet.setLocation(entity.getLocation().x, entity.getLocation().y);
		}
		currAngle = Utils.normalizeAngle(newAngle);
		
		// Facing follows the orbit angle, not a separate spin.
		entity.setFacing(currAngle);
	}
	
	public void updateLocation() {
		// With no focus or entity yet, nothing is placed; setEntity alone never calls this.
		if (focus == null || entity == null) return;
		Vector2f.add(focus.getLocation(), 
				     (Vector2f) Utils.getUnitVector(currAngle).scale(radius), entity.getLocation());
	}
	
	public Vector2f computeCurrentLocation() {
		// Without a focus the result is the origin (0, 0).
		if (focus == null) return new Vector2f();
		Vector2f result = new Vector2f();
		Vector2f.add(focus.getLocation(), 
				     (Vector2f) Utils.getUnitVector(currAngle).scale(radius), result);
		return result;
	}

	/**
	 * Uses the current radius, so set the radius first; e.g. radius 100 gives a circumference of
	 * about 628.3, and speed 10 gives a period of about 6.28 days. Speed 0 gives an infinite
	 * period, which makes advance add 0 degrees.
	 */
	public CircularOrbitPointDown setSpeed(float speed) {
		float circ = radius * 2f * (float) Math.PI;
		orbitalPeriod = circ / speed / 10f;
		return this;
	}

	/**
	 * A period of 0 makes the per-day rate infinite in advance.
	 */
	public CircularOrbitPointDown setPeriod(float period) {
		orbitalPeriod = period;
		return this;
	}

	public CircularOrbitPointDown setCurrAngle(float currAngle) {
		this.currAngle = currAngle;
		updateLocation();
		return this;
	}

	public float getOrbitalPeriod() {
		return orbitalPeriod;
	}

	public float getRadius() {
		return radius;
	}

	public float getCurrAngle() {
		return currAngle;
	}
}
