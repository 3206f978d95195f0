/*
 * Keeps a fleet circling a focus entity by steering it rather than placing it: each advance moves
 * the target angle along the circle and sets the fleet's move destination to the matching point. A
 * timer fed with raw elapsed time periodically runs ungroup. When other circularly orbiting fleets
 * overlap this one, ungroup nudges this orbit's angle and radius and sets a shared period. Angular
 * speed depends only on orbitalPeriod, measured in game days, and setSpeed derives that period
 * from the radius at call time.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CircularFleetOrbit implements OrbitAPI, DoNotObfuscate {
	
	private CampaignFleet fleet;
	private SectorEntityToken focus;
	private float radius, orbitalPeriod = 365f;
	private float currAngle;
	
	/**
	 * Advanced with raw elapsed time, not game days, and paces ungroup; its interval duration also
	 * scales the angle and radius nudges there. readResolve recreates it with the same bounds.
	 */
	private IntervalTracker it = new IntervalTracker(0.25f, 0.75f);
	/**
	 * Reused scratch vector for the steering point, so advance allocates no vector per call.
	 */
	private Vector2f temp = new Vector2f();
	
	/**
	 * Derives the radius and starting angle from where the fleet and focus are now, so the fleet
	 * starts on its circle.
	 */
	public CircularFleetOrbit(CampaignFleet entity, SectorEntityToken focus) {
		this.fleet = entity;
		this.focus = focus;
		radius = Utils.getDistance(entity.getLocation(), focus.getLocation());
		currAngle = Utils.getAngle(focus.getLocation(), entity.getLocation());
	}
	/**
	 * The starting angle is random in the range 0 to 360.
	 */
	public CircularFleetOrbit(CampaignFleet entity, SectorEntityToken focus, float radius) {
		this(entity, focus, radius, (float) Math.random() * 360f);
	}
	
	public CircularFleetOrbit(CampaignFleet entity, SectorEntityToken focus, float radius, float currAngle) {
		this.fleet = entity;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = currAngle;
	}
	
	protected Object readResolve() {
		if (it == null) {
			it = new IntervalTracker(0.25f, 0.75f);
		}
		return this;
	}

	public void setEntity (SectorEntityToken token) {
		// Any entity that is not a CampaignFleet throws ClassCastException here.
		this.fleet = (CampaignFleet) token;
	}
	
	
	public void setFocus(SectorEntityToken focus) {
		this.focus = focus;
	}


	public SectorEntityToken getFleet() {
		return fleet;
	}
	
	public SectorEntityToken getFocus() {
		return focus;
	}


	public void advance(float amount) {
		it.advance(amount);
		if (it.intervalElapsed()) {
			ungroup();
		}
		
		// 360 / orbitalPeriod degrees per game day. For example, a period of 365 gives about 0.986
		// degrees per day, whatever the radius. The angle decreases, so the orbit runs clockwise
		// in angle terms.
		float angleSpeed = (360f) / orbitalPeriod;
		
		CampaignClock clock = CampaignEngine.getInstance().getClock();
		currAngle -= angleSpeed * clock.convertToDays(amount);
		// The point is used as a move destination, not set as the fleet's location.
		Vector2f.add(focus.getLocation(), (Vector2f) Utils.getUnitVector(currAngle).scale(radius), temp);
		// Normalizing after the point is computed does not change the point; it only keeps the
		// stored angle in range.
		currAngle = Utils.normalizeAngle(currAngle);
		fleet.setMoveDestination(temp.x, temp.y);
	}


	// spreads out overlapping fleets in circular orbits by shifting angle, period and radius
	private void ungroup() {
		// A fleet that is in no location has no neighbours to check.
		if (fleet.getContainingLocation() == null) return;
		List<CampaignFleetAPI> nearby = new ArrayList<CampaignFleetAPI>();
		nearby.add(fleet);
		
		Vector2f avg = new Vector2f();
		float count = 0;
		float closest = 100000f;
		CampaignFleetAPI nearest = null;
		for (CampaignFleetAPI curr : fleet.getContainingLocation().getFleets()) {
			if (curr == fleet) continue;
			
			if (curr.getOrbit() instanceof CircularFleetOrbit) {
				// Two fleets overlap when their centres are closer than their radii plus 10; only
				// fleets on this same orbit type are counted, which the casts below rely on.
				float max = fleet.getRadius() + curr.getRadius() + 10f;
				float dist = Misc.getDistance(fleet, curr);
				if (dist < max) {
					nearby.add(curr);
					Vector2f.add(avg, curr.getLocation(), avg);
					count++;
					
					if (dist < closest) {
						closest = dist;
						nearest = curr;
					}
				}
			}
		}
		
		// count covers only the other fleets, so this returns when nothing overlaps; past here
		// nearby holds at least two fleets, so the n >= 2 check below always passes.
		if (count <= 0) return;
		
		avg.scale(1f / count);
		
		// This is the angle from the focus to the centre of the overlapping fleets; only a
		// negative difference from this orbit's angle triggers the nudges below.
		float actualAngle = Misc.getAngleInDegrees(focus.getLocation(), avg);
		float diff = Utils.getAngleDiff(actualAngle, currAngle);
		if (diff < 0) {
			// The step scales with the difference and with the tracker's interval duration: a
			// difference of -4 with a duration of 0.5 shifts the angle by -10 degrees.
			currAngle += diff * 5f * it.getIntervalDuration();
			
			float totalPeriod = 0f;
			float n = nearby.size();
			for (CampaignFleetAPI curr : nearby) {
				totalPeriod += ((CircularFleetOrbit)curr.getOrbit()).getOrbitalPeriod();
			}
			// Every overlapping fleet, this one included, gets the mean period, so the group moves
			// at one angular speed; periods of 300 and 400 both become 350.
			if (n >= 2) {
				float avgPeriod = totalPeriod / n;
				for (CampaignFleetAPI curr : nearby) {
					if (!(curr.getOrbit() instanceof CircularFleetOrbit)) continue;
					((CircularFleetOrbit)curr.getOrbit()).setPeriod(avgPeriod);
				}
			}
			
			// The radius grows by 20 times the interval duration, or shrinks when the nearest
			// overlapping fleet is larger, and is then clamped. With a focus radius of 100, a
			// radius of 300 and a duration of 0.5, it grows to 310 under a cap of 350. At a radius
			// of 400 the cap equals the old radius, so outward growth is undone.
			if (nearest != null) {
				float minDist = focus.getRadius() + 50f;
				float maxDist = Math.max(radius, focus.getRadius() + 250f);
				float dir = 1f;
				if (nearest.getRadius() > fleet.getRadius()) {
					dir = -1f;
				}
				radius += 20f * dir * it.getIntervalDuration();
				if (radius < minDist) radius = minDist;
				if (radius > maxDist) {
					radius = maxDist;
				}
			}
		}
	}
	
	/**
	 * Turns a linear speed into a period using the current radius: a radius of 100 and a speed of
	 * 10 give 2 * pi * 100 / 10 / 10, about 6.28. Later radius changes do not update the period.
	 */
	public CircularFleetOrbit setSpeed(float speed) {
		orbitalPeriod = ((2f * (float) Math.PI * radius)/ speed) / 10f;
		return this;
	}
	
	public CircularFleetOrbit setPeriod(float period) {
		this.orbitalPeriod = period;
		return this;
	}
	
	public CircularFleetOrbit setCurrAngle(float currAngle) {
		this.currAngle = currAngle;
		return this;
	}

	/**
	 * The two-argument constructor measures radius and angle from the current positions, and those
	 * values are then replaced by this orbit's; the copy gets its own tracker and scratch vector.
	 */
	public OrbitAPI makeCopy() {
		CircularFleetOrbit copy = new CircularFleetOrbit(fleet, focus);
		copy.currAngle = currAngle;
		copy.orbitalPeriod = orbitalPeriod;
		copy.radius = radius;
		return copy;
	}
	
	public float getOrbitalPeriod() {
		return orbitalPeriod;
	}

	public Vector2f computeCurrentLocation() {
		return null;
	}

	public void updateLocation() {
	}
}
