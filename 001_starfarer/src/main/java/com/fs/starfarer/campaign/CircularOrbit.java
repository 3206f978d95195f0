/*
 * Moves an entity around a focus on a fixed circle by writing directly into the entity's location
 * vector. advance converts elapsed time into game days and subtracts the matching angle.
 * updateLocation places the entity from the current angle and radius, and computeCurrentLocation
 * reports that point without moving anything. Changing the focus or the angle repositions the
 * entity at once, while setSpeed and setPeriod only affect later advance calls.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

public class CircularOrbit implements OrbitAPI, DoNotObfuscate {
	
	private SectorEntityToken entity;
	private SectorEntityToken focus;
	private float radius, orbitalPeriod = 365f;
	private float currAngle;
	
	/**
	 * Built through the two-argument constructor, which does not call updateLocation, so copying
	 * never moves the shared entity; the measured radius and angle are then replaced by this
	 * orbit's values.
	 */
	public OrbitAPI makeCopy() {
		CircularOrbit copy = new CircularOrbit(entity, focus);
		copy.radius = radius;
		copy.currAngle = currAngle;
		copy.orbitalPeriod = orbitalPeriod;
		return copy;
	}
	
	/**
	 * Radius and angle are measured from the current positions, so the entity is already on its
	 * circle and is not repositioned.
	 */
	public CircularOrbit(SectorEntityToken entity, SectorEntityToken focus) {
		this.entity = entity;
		this.focus = focus;
		radius = Utils.getDistance(entity.getLocation(), focus.getLocation());
		
		currAngle = Utils.getAngle(focus.getLocation(), entity.getLocation());
	}
	public CircularOrbit(SectorEntityToken entity, SectorEntityToken focus, float radius) {
		this(entity, focus, radius, (float) Math.random() * 360f);
	}
	
	/**
	 * Places the entity at once, so it jumps to the given radius and angle.
	 */
	public CircularOrbit(SectorEntityToken entity, SectorEntityToken focus, float radius, float currAngle) {
		this.entity = entity;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = currAngle;
		updateLocation();
	}

	public void setEntity (SectorEntityToken token) {
		this.entity = token;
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
		// A non-positive radius pins the entity on the focus: the angle is reset, and
		// updateLocation places it at zero distance.
		if (radius <= 0) {
			currAngle = 0f;
			updateLocation();
			return;
		}
		
		float circ = radius * (float) Math.PI * 2f;
		float speed = circ / orbitalPeriod;
		// circ / speed equals orbitalPeriod, so angleSpeed is 360 / orbitalPeriod degrees per day:
		// a period of 90 turns 4 degrees per day at any radius.
		float angleSpeed = (360f) / (circ / speed);
		
		CampaignClock clock = CampaignEngine.getInstance().getClock();
		currAngle -= angleSpeed * clock.convertToDays(amount);
		Vector2f.add(focus.getLocation(), (Vector2f) Utils.getUnitVector(currAngle).scale(radius), entity.getLocation());
		if (entity instanceof CampaignFleetAPI) {
			CampaignFleetAPI fleet = (CampaignFleetAPI) entity;
			// The location vector was already written above; for fleets, setLocation is also
			// called with the same coordinates so that the fleet's own setter runs.
			fleet.setLocation(entity.getLocation().x, entity.getLocation().y);
		}
		currAngle = Utils.normalizeAngle(currAngle);
	}
	
	public Vector2f computeCurrentLocation() {
		// With no focus this returns the origin, and it never moves the entity.
		if (focus == null) return new Vector2f();
		Vector2f result = new Vector2f();
		Vector2f.add(focus.getLocation(), (Vector2f) Utils.getUnitVector(currAngle).scale(radius), result);
		return result;
	}
	
	public void updateLocation() {
		// Does nothing until both the focus and the entity are set; otherwise it writes into the
		// entity's own location vector instead of assigning a new one.
		if (focus == null || entity == null) return;
		Vector2f.add(focus.getLocation(), (Vector2f) Utils.getUnitVector(currAngle).scale(radius), entity.getLocation());
		
	}
	
	public CircularOrbit setSpeed(float speed) {
		orbitalPeriod = ((2f * (float) Math.PI * radius)/ speed) / 10f;
		return this;
	}
	
	public CircularOrbit setPeriod(float period) {
		this.orbitalPeriod = period;
		return this;
	}
	
	public CircularOrbit setCurrAngle(float currAngle) {
		this.currAngle = currAngle;
		updateLocation();
		return this;
	}
	public float getRadius() {
		return radius;
	}
	public float getOrbitalPeriod() {
		return orbitalPeriod;
	}
	public float getCurrAngle() {
		return currAngle;
	}

	
	
}
