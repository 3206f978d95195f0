/*
 * Places each fighter slot of a wing in a diamond, box, V or claw pattern around a reference point
 * and heading. Wing positions use the ship's own location, its velocity heading and a spacing of
 * four collision radii. Escort positions use the escorted ship's location and facing. Both paths
 * go through getFormationOffset, which builds diamond and box slots from getOffsetLoc's rotated
 * offsets and V and claw slots from angled rays.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.loading.FormationType;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

/**
 * Computes a fighter's position within its wing's formation, relative to the
 * wing leader.
 */
public class FighterWingFormation implements DoNotObfuscate {
	private FormationType type;
	
	public FighterWingFormation(FormationType type) {
		this.type = type;
	}
	public FighterWingFormation() {
	}
	
	public void setType(FormationType type) {
		this.type = type;
	}
	
	public Vector2f getLocationInFormation(Ship ship, int number) {
		return getFormationLocation(ship, number);
	}
	public Vector2f getLocationInEscort(Ship ship, Ship leader, int number) {
		return getEscortLocation(ship, leader, number);
	}
	
	private Vector2f getEscortLocation(Ship ship, Ship leader, int member) {
		// Shifted by one because slot 0 is the reference point itself, so an escort never sits on
		// the escorted ship.
		member += 1;
		
		float angle = leader.getFacing();
		// The escort's own radius sets the first gap, and four times the escorted ship's radius
		// sets the spacing; the sideways step in V and claw applies only when the escort is more
		// than four times larger.
		float leaderCircle = ship.getCollisionRadius() * 1f;
		float circle = leader.getCollisionRadius() * 4f;
		return getFormationOffset(leader.getLocation(), angle, leaderCircle, circle, member);
	}
	
	private Vector2f getFormationLocation(Ship ship, int member) {
		float angle = Utils.getAngle(ship.getVelocity());
		// Ships moving at speed 1 or less, and bomber wings, orient by facing instead of by
		// velocity.
		if (ship.getVelocity().length() <= 1f || (ship.getWing() != null && ship.getWing().getSpec().isBomber())) {
			angle = ship.getFacing();
		}
		float circle = ship.getCollisionRadius() * 4f;
		return getFormationOffset(ship.getLocation(), angle, circle, circle, member);
	}
	
	/**
	 * Offset x runs along the heading and y 90 degrees counterclockwise from it; a rotated copy of
	 * center is returned, so a negative x places a slot behind.
	 */
	private Vector2f getOffsetLoc(Vector2f center, float angle, float distanceX, float distanceY) {
		Vector2f dist = new Vector2f(center);
		angle = (float) Math.toRadians(angle);
		float sinA = (float) Math.sin(angle);
		float cosA = (float) Math.cos(angle);
		dist.x += distanceX * cosA - distanceY * sinA;
		dist.y += distanceX * sinA + distanceY * cosA;
		return dist;
	}
	
	
	public Vector2f getFormationOffset(Vector2f center, float angle, float leaderCircle, float circle, int member) {
		if (type == FormationType.DIAMOND) {
			// Dividing by 1.41, about the square root of two, puts the first diagonal pair one
			// spacing from the leader. Slot 0 and slots above 8 return center itself, not a copy.
			float dist = circle / 1.41f;
			switch (member) {
				case 0:
					return center;
				case 1:
					return getOffsetLoc(center, angle, -1f * dist, dist);
				case 2:
					return getOffsetLoc(center, angle, -1f * dist, -1f * dist);
				case 3:
					return getOffsetLoc(center, angle, -2f * dist, 0f);
				case 4:
					return getOffsetLoc(center, angle, -2f * dist, dist * 2f);
				case 5:
					return getOffsetLoc(center, angle, -2f * dist, -1f * dist * 2f);
				case 6:
					return getOffsetLoc(center, angle, -3f * dist, dist * 1f);
				case 7:
					return getOffsetLoc(center, angle, -3f * dist, -1f * dist * 1f);
				case 8:
					return getOffsetLoc(center, angle, -4f * dist, 0f);
				default:
					return center;
			}
		} else if (type == FormationType.BOX) {
			float dist = circle;
			// Three columns back (x of 0, -1 and -2 spacings) by four rows to one side (y of 0 to
			// -3); slot 5 is one back and two over. Slots above 11 return center itself.
			switch (member) {
				case 0:
					return center;
				case 1:
					return getOffsetLoc(center, angle, 0f, -1f * dist);
				case 2:
					return getOffsetLoc(center, angle, -1f * dist, 0f);
				case 3:
					return getOffsetLoc(center, angle, -1f * dist, -1f * dist);
				case 4:
					return getOffsetLoc(center, angle, 0f, -2f * dist);
				case 5:
					return getOffsetLoc(center, angle, -1f * dist, -2f * dist);
				case 6:
					return getOffsetLoc(center, angle, -2f * dist, -0f * dist);
				case 7:
					return getOffsetLoc(center, angle, -2f * dist, -1f * dist);
				case 8:
					return getOffsetLoc(center, angle, -2f * dist, -2f * dist);
				case 9:
					return getOffsetLoc(center, angle, 0f, -3f * dist);
				case 10:
					return getOffsetLoc(center, angle, -1f * dist, -3f * dist);
				case 11:
					return getOffsetLoc(center, angle, -2f * dist, -3f * dist);
				default:
					return center;
			}
		} else if (type == FormationType.V) {
		    float leadDist = 0f;
		    if (member > 0) leadDist += leaderCircle;

			Vector2f center2 = new Vector2f(center);

		    if (leaderCircle > circle) {
			    float angle2 = (float) Math.toRadians(angle + (member % 2 == 1? 90 : -90));
			    float sinA = (float) Math.sin(angle2);
			    float cosA = (float) Math.cos(angle2);
			    center2.x += leadDist * cosA;
			    center2.y += leadDist * sinA;
			    
			    leadDist = 0f;
			}
		    
		    float angle2 = (float) Math.toRadians(angle + (member % 2 == 1? 130 : -130));
		    // Odd slots go to one side and even slots to the other, so slots 1 and 2 share
		    // placement 1 and slots 3 and 4 share placement 2. With equal circles c, slot 3 sits
		    // 2c out along heading plus 130 degrees.
		    int placement = (int) ((member + 1) / 2);
		    leadDist += (placement > 0? placement - 1f : 0f) * circle;
		    
		    float sinA = (float) Math.sin(angle2);
		    float cosA = (float) Math.cos(angle2);
		    center2.x += leadDist * cosA;
		    center2.y += leadDist * sinA;
		    
		    return center2;
		} else if (type == FormationType.CLAW) {
		    Vector2f center2 = new Vector2f(center);
			      
		    float leadDist = 0f;
		    if (member > 0) leadDist += leaderCircle;
		    
		    
		    float side = (member % 2) == 1? 1f : -1f;

		    if (leaderCircle > circle) {
			    float angle2 = (float) Math.toRadians(angle + side * 90f);
			    float sinA = (float) Math.sin(angle2);
			    float cosA = (float) Math.cos(angle2);
			    center2.x += leadDist * cosA;
			    center2.y += leadDist * sinA;
			    leadDist = 0f;
		    }
		
		    int placement = (int) ((member + 1) / 2);
		    // Each pair's ray swings 15 degrees further toward the heading: slot 1 sits 75 degrees
		    // off it and slot 3 sits 60, so the sides curve forward.
		    float angle2 = (float) Math.toRadians(angle + side * 90f - placement * side * 15f);
		    leadDist += (placement > 0? placement - 1f : 0f) * circle;
	
		    float sinA = (float) Math.sin(angle2);
		    float cosA = (float) Math.cos(angle2);
		    center2.x += leadDist * cosA;
		    center2.y += leadDist * sinA;
		    
		    return center2;
		}
		
		return center;
	}
	
}
