package com.fs.starfarer.loading.specs;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.combat.entities.Ship;

/**
 * A weapon mount of a hull: its location relative to the hull's centre (x ahead of the ship,
 * y to its left), facing angle and turning arc in degrees.
 */
public class WeaponSlot implements WeaponSlotAPI, WeaponSlotSpec {

	public static enum SlotType {
		TURRET, HARDPOINT, HIDDEN
	}

	private String id;
	private WeaponType weaponType;
	private WeaponSize slotSize;
	private SlotType slotType;
	private Vector2f location;
	private List<LaunchPoint> launchPoints = new ArrayList<LaunchPoint>();
	private float angle;
	private float arc;

	/** The location turned by the ship's facing, set by computeRelativePosition. */
	private transient Vector2f relativePosition = new Vector2f();

	public WeaponSlot(String id, WeaponType weaponType, WeaponSize slotSize, SlotType slotType, Vector2f location,
			LaunchPoint launchPoint, float angle, float arc) {
		this.id = id;
		this.weaponType = weaponType;
		this.slotSize = slotSize;
		this.slotType = slotType;
		this.location = location;
		// A null launch point leaves the list empty; addLaunchPoint adds more later.
		if (launchPoint != null) launchPoints.add(launchPoint);
		this.angle = angle;
		this.arc = arc;
	}

	public String getId() {
		return id;
	}

	public WeaponType getWeaponType() {
		return weaponType;
	}

	public boolean isHardpoint() {
		return slotType == SlotType.HARDPOINT;
	}

	public boolean isTurret() {
		return slotType == SlotType.TURRET;
	}

	public boolean isHidden() {
		return slotType == SlotType.HIDDEN;
	}

	public SlotType getSlotType() {
		return slotType;
	}

	public boolean isDecorative() {
		return weaponType == WeaponType.DECORATIVE;
	}

	public boolean isStationModule() {
		return weaponType == WeaponType.STATION_MODULE;
	}

	public Vector2f getLocation() {
		return location;
	}

	public float getAngle() {
		return angle;
	}

	public float getArc() {
		return arc;
	}

	public void addLaunchPoint(LaunchPoint point) {
		launchPoints.add(point);
	}

	/**
	 * Turns counter-clockwise: (1, 0) by 90 degrees gives about (0, 1).
	 */
	private static Vector2f rotate(Vector2f v, float degrees) {
		double rad = Math.toRadians(degrees);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		return new Vector2f(v.x * cos - v.y * sin, v.x * sin + v.y * cos);
	}

	/** The slot's location turned by the ship's facing (the hull's x axis points along facing). */
	public Vector2f computeRelativePosition(float facing) {
		// A new vector is stored on each call, so a vector returned earlier is not changed by a
		// later call.
		relativePosition = rotate(location, facing);
		return relativePosition;
	}

	/**
	 * Where the centre of a module mounted here sits relative to the ship's centre: the slot's
	 * position less the module's anchor, turned with the module (which faces the slot's angle).
	 */
	public Vector2f computeRelativePosition(float facing, Vector2f moduleAnchor) {
		// Copied so that the subtraction below leaves the stored relativePosition untouched.
		Vector2f pos = new Vector2f(computeRelativePosition(facing));
		// A null anchor gives the slot's own turned position.
		if (moduleAnchor != null) {
			// Example: facing 90, slot angle 0, slot (100, 0), anchor (20, 0) gives (0, 100) less
			// (0, 20), which is (0, 80).
			Vector2f anchor = rotate(moduleAnchor, facing + angle);
			pos.x -= anchor.x;
			pos.y -= anchor.y;
		}
		return pos;
	}

	/** The slot's location turned by the ship's facing. */
	public Vector2f computeRelativePosition(Ship ship) {
		return computeRelativePosition(ship.getFacing());
	}

	/** The direction that the middle of the slot's arc points in, with the ship's facing. */
	public float computeMidArcAngle(Ship ship) {
		// Not wrapped: a facing of 350 with a slot angle of 30 gives 380.
		return ship.getFacing() + angle;
	}

	/** Where a module mounted here with the given anchor has its centre, in the world. */
	public Vector2f computePosition(Ship ship, Vector2f moduleAnchor) {
		Vector2f pos = computeRelativePosition(ship.getFacing(), moduleAnchor);
		// A new vector, so the ship's location is not changed.
		return new Vector2f(ship.getLocation().x + pos.x, ship.getLocation().y + pos.y);
	}
}
