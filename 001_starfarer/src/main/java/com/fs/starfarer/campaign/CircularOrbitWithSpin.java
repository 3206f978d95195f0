/*
 * Moves an entity round a focus on a fixed-radius circle exactly as the point-down orbit does, but
 * its facing spins on its own instead of following the orbit angle. The full constructor picks a
 * random starting facing and a random spin speed between two bounds, with a random sign. On each
 * advance, the orbit angle and the facing both change by their rate times the elapsed game days,
 * and each is normalized separately. Speed is stored only as a period.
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

	private float currAngle;
	private float orbitalPeriod = 365f;
	private float radius;
	private float currFacing;
	private float spinVel;
	
	private SectorEntityToken entity;
	private SectorEntityToken focus;
	
	public OrbitAPI makeCopy() {
		CircularOrbitWithSpin orbit = new CircularOrbitWithSpin(entity, focus);
		orbit.radius = radius;
		orbit.currAngle = currAngle;
		orbit.orbitalPeriod = orbitalPeriod;
		orbit.spinVel = spinVel;
		orbit.currFacing = currFacing;
		return orbit;
	}
	
	/**
	 * Leaves radius, angle, facing and spin at zero and the period at 365, and does not move the
	 * entity. makeCopy fills in the rest afterward.
	 */
	public CircularOrbitWithSpin(SectorEntityToken entity, SectorEntityToken focus) {
		this.entity = entity;
		this.focus = focus;
	}

	public CircularOrbitWithSpin(SectorEntityToken entity, SectorEntityToken focus, float radius,
								 float currAngle, float minSpinVel, float maxSpinVel) {
		this.entity = entity;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = currAngle;
		// Random starting facing in [0, 360).
		currFacing = (float) Math.random() * 360f;
		// Example: min 2, max 6 and a random draw of 0.25 give 3. The next line negates it about
		// half the time, so the ring spins either way.
		spinVel = minSpinVel + (float) Math.random() * (maxSpinVel - minSpinVel);
		if ((float) Math.random() > 0.5f) spinVel = -spinVel;
		// Places the entity on the circle at once.
		updateLocation();
	}
	
	public void setEntity(SectorEntityToken entity) {
		// Does not reposition; the entity moves on the next advance or updateLocation.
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
		// 360 / orbitalPeriod degrees per day, independent of the radius.
		float rate = 360f / orbitalPeriod;
		
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		
		// The angle drops by (360 / period) times days; for example, period 365 and 10 days give
		// about 9.86 degrees.
		float nextAngle = currAngle - (rate * days);
		Vector2f cLoc = Utils.getUnitVector(nextAngle);
		cLoc.scale(radius);
		Vector2f.add(focus.getLocation(), cLoc, entity.getLocation());
		
		if (entity instanceof CampaignFleetAPI) {
			((CampaignFleetAPI)entity).setLocation(entity.getLocation().x, entity.getLocation().y);
		}
		currAngle = nextAngle;
		currAngle = Utils.normalizeAngle(currAngle);
		
		// Spin velocity is in degrees per game day. Example: spinVel -3 over 2 days lowers the
		// facing by 6 degrees, whatever the orbit angle does.
		currFacing += spinVel * days;
		currFacing = Utils.normalizeAngle(currFacing);
		entity.setFacing(currFacing);
	}
	
	public void updateLocation() {
		if (focus != null && entity != null) {
			Vector2f cLoc = Utils.getUnitVector(currAngle);
			cLoc.scale(radius);
			Vector2f.add(focus.getLocation(), cLoc, entity.getLocation());
		}
	}
	
	public Vector2f computeCurrentLocation() {
		// With no focus, returns a zero vector. Otherwise it returns a new vector and leaves the
		// entity untouched.
		if (focus == null) return new Vector2f();
		
		Vector2f cLoc = Utils.getUnitVector(currAngle);
		cLoc.scale(radius);
		Vector2f loc = new Vector2f();
		Vector2f.add(focus.getLocation(), cLoc, loc);
		return loc;
	}

	public CircularOrbitWithSpin setSpeed(float speed) {
		float circumference = 2f * (float) Math.PI * radius;
		// Example: radius 1000 and speed 10 give a circumference of about 6283, so a period of
		// about 62.8 days.
		orbitalPeriod = circumference / speed / 10f;
		return this;
	}
	
	public CircularOrbitWithSpin setPeriod(float orbitalPeriod) {
		this.orbitalPeriod = orbitalPeriod;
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

	public void setSpinVel(float spinVel) {
		// Takes effect from the next advance; the current facing is not changed.
		this.spinVel = spinVel;
	}

}
