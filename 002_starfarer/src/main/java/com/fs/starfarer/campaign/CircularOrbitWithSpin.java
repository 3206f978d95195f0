/*
 * Moves an entity around a focus on a fixed circle exactly as the point-down orbit does, but
 * drives the entity's facing from a separate spin rate in degrees per day rather than from the
 * orbit angle. The full constructor picks a random starting facing and a random spin magnitude
 * within the given range, with a random sign. The two-argument constructor sets only the entity
 * and focus, so radius, angle and spin stay zero and the entity is not moved. Orbit angle and
 * facing both step by campaign days in advance, and each is normalized after the step.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CircularOrbitWithSpinAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

public class CircularOrbitWithSpin implements OrbitAPI, CircularOrbitWithSpinAPI, DoNotObfuscate {

	private SectorEntityToken entity;
	private SectorEntityToken focus;
	private float radius;
	private float orbitalPeriod = 365f;
	private float currAngle;
	private float currFacing;
	private float spinVel;
	
	/**
	 * The two-argument constructor sets nothing but the entity and focus here, so every other
	 * field is copied explicitly.
	 */
	public OrbitAPI makeCopy() {
		CircularOrbitWithSpin result = new CircularOrbitWithSpin(entity, focus);
		result.radius = radius;
		result.currAngle = currAngle;
		result.orbitalPeriod = orbitalPeriod;
		result.spinVel = spinVel;
		result.currFacing = currFacing;
		return result;
	}
	
	/**
	 * Radius, angle, spin and facing are left at zero, and the entity is not placed on the circle.
	 */
	public CircularOrbitWithSpin(SectorEntityToken entity, SectorEntityToken focus) {
		this.entity = entity;
		this.focus = focus;
	}
	
	public CircularOrbitWithSpin(SectorEntityToken entity, SectorEntityToken focus, 
			                     float radius, float currAngle, float minSpin, float maxSpin) {
		this.entity = entity;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = currAngle;
		
		currFacing = (float) Math.random() * 360f;
		
		// Uniform between min and max; e.g. min 2, max 6 and a random draw of 0.25 give 3, and on
		// the coin flip below it becomes -3.
		spinVel = minSpin + (float) Math.random() * (maxSpin - minSpin);
		if ((float) Math.random() > 0.5f) {
			spinVel = -spinVel;
		}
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
		// As in the point-down orbit, 360 / orbitalPeriod degrees per day.
		float deg = 360f/orbitalPeriod;
		
		CampaignClock clock = CampaignEngine.getInstance().getClock();
		
		// From here on the amount is in days, so both the orbit step and the spin step use the
		// same unit.
		amount = clock.convertToDays(amount);
		float newAngle = currAngle - deg * amount;
		Vector2f.add(focus.getLocation(), 
				     (Vector2f) Utils.getUnitVector(newAngle).scale(radius), entity.getLocation());
		if (entity instanceof CampaignFleetAPI) {
			CampaignFleetAPI fleet = (CampaignFleetAPI) entity;
			fleet.setLocation(entity.getLocation().x, entity.getLocation().y);
		}
		currAngle = Utils.normalizeAngle(newAngle);
		
		// E.g. spinVel -3 over a 2-day step turns the facing back by 6 degrees before normalizing.
		currFacing += spinVel * amount;
		currFacing = Utils.normalizeAngle(currFacing);
		entity.setFacing(currFacing);
	}
	
	public void updateLocation() {
		if (focus == null || entity == null) return;
		Vector2f.add(focus.getLocation(), 
				     (Vector2f) Utils.getUnitVector(currAngle).scale(radius), entity.getLocation());
	}
	
	public Vector2f computeCurrentLocation() {
		if (focus == null) return new Vector2f();
		Vector2f result = new Vector2f();
		Vector2f.add(focus.getLocation(), 
				     (Vector2f) Utils.getUnitVector(currAngle).scale(radius), result);
		return result;
	}

	/**
	 * Same formula as the point-down orbit: radius 50 and speed 5 give about 314.2 / 5 / 10 = 6.28
	 * days.
	 */
	public CircularOrbitWithSpin setSpeed(float speed) {
		float circ = radius * 2f * (float) Math.PI;
		orbitalPeriod = circ / speed / 10f;
		return this;
	}

	public CircularOrbitWithSpin setPeriod(float period) {
		orbitalPeriod = period;
		return this;
	}

	public CircularOrbitWithSpin setCurrAngle(float currAngle) {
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

	public float getSpinVel() {
		return spinVel;
	}

	/**
	 * Value is in degrees per campaign day; the sign sets the spin direction.
	 */
	public void setSpinVel(float val) {
		spinVel = val;
	}
}
