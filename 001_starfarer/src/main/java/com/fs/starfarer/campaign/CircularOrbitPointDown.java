/*
 * Keeps an entity on a circle of fixed radius around a focus entity, stepping its angle downward
 * on each advance by an amount derived from an orbital period in days. The position is written
 * straight into the entity's own location vector as focus location plus radius times the unit
 * vector for the angle. After each step the entity's facing is set equal to its orbit angle, so it
 * turns as it goes round. Speed is stored only as a period, either given directly or converted
 * from a linear speed using the radius.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

public class CircularOrbitPointDown implements OrbitAPI, DoNotObfuscate {

	private float currAngle;
	private float orbitalPeriod = 365f;
	private float radius;
	private SectorEntityToken entity;
	private SectorEntityToken focus;

	/**
	 * The two-argument constructor measures radius and angle from the current positions; those are
	 * then overwritten, so the copy matches this orbit even if the entity has drifted. Entity and
	 * focus are shared, not copied.
	 */
	public OrbitAPI makeCopy() {
		CircularOrbitPointDown orbit = new CircularOrbitPointDown(entity, focus);
		orbit.radius = radius;
		orbit.currAngle = currAngle;
		orbit.orbitalPeriod = orbitalPeriod;
		return orbit;
	}
	
	public CircularOrbitPointDown(SectorEntityToken entity, SectorEntityToken focus) {
		this.entity = entity;
		this.focus = focus;
		
		// Radius and angle are measured from where the entities already are, so this constructor
		// does not move the entity.
		radius = Utils.getDistance(entity.getLocation(), focus.getLocation());
		currAngle = Utils.getAngle(focus.getLocation(), entity.getLocation());
	}

	public CircularOrbitPointDown(SectorEntityToken entity, SectorEntityToken focus, float radius) {
		// Starting angle is random in [0, 360).
		this(entity, focus, radius, (float) Math.random() * 360f);
	}
	
	public CircularOrbitPointDown(SectorEntityToken entity, SectorEntityToken focus, float radius, float currAngle) {
		this.entity = entity;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = currAngle;
		
		// Places the entity on the circle at once.
		updateLocation();
	}
	
	/**
	 * Does not reposition; the entity moves on the next advance or updateLocation.
	 */
	public void setEntity(SectorEntityToken entity) {
		this.entity = entity;
	}

	public void setFocus(SectorEntityToken focus) {
		this.focus = focus;
		// Moves the entity to the same angle and radius around the new focus.
		updateLocation();
	}
	

	public SectorEntityToken getEntity() {
		return entity;
	}
	
	public SectorEntityToken getFocus() {
		return focus;
	}

	public void advance(float amount) {
		// 360 / orbitalPeriod degrees per day; with the default period of 365 that is about 0.986,
		// whatever the radius.
		float rate = 360f / orbitalPeriod;
		
		// Converts the frame amount into game days, the unit the period is in.
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		
		// Example: period 365 and 10 days give a rate of about 0.986, so the angle drops by about
		// 9.86 degrees.
		float nextAngle = currAngle - (rate * days);
		Vector2f cLoc = Utils.getUnitVector(nextAngle);
		cLoc.scale(radius);
		Vector2f.add(focus.getLocation(), cLoc, entity.getLocation());
		
		// Fleets also get setLocation with the coordinates just written into their location
		// vector, so that setter's own handling runs.
		if (entity instanceof CampaignFleetAPI) {
			((CampaignFleetAPI)entity).setLocation(entity.getLocation().x, entity.getLocation().y);
		}
		currAngle = nextAngle;
		currAngle = Utils.normalizeAngle(currAngle);
		entity.setFacing(currAngle);
	}
	
	public void updateLocation() {
		if (focus != null && entity != null) {
			Vector2f cLoc = Utils.getUnitVector(currAngle);
			cLoc.scale(radius);
			Vector2f.add(focus.getLocation(), cLoc, entity.getLocation());
		}
	}
	
	public Vector2f computeCurrentLocation() {
		if (focus == null) return new Vector2f();
		
		Vector2f cLoc = Utils.getUnitVector(currAngle);
		cLoc.scale(radius);
		Vector2f loc = new Vector2f();
		Vector2f.add(focus.getLocation(), cLoc, loc);
		return loc;
	}

	public CircularOrbitPointDown setSpeed(float speed) {
		float circumference = 2f * (float) Math.PI * radius;
		// Example: radius 1000 and speed 10 give a circumference of about 6283, so a period of
		// about 62.8 days. The radius used is the one at the time of the call.
		orbitalPeriod = circumference / speed / 10f;
		return this;
	}
	
	public CircularOrbitPointDown setPeriod(float orbitalPeriod) {
		this.orbitalPeriod = orbitalPeriod;
		return this;
	}

	public CircularOrbitPointDown setCurrAngle(float currAngle) {
		this.currAngle = currAngle;
		// Moves the entity to the new angle immediately.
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
