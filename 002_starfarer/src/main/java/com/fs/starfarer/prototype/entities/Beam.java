/*
 * Holds a ship's beam as a start point, an end point and fixed cost and damage figures, and draws
 * it as a stack of jittered translucent lines. Ship creates a beam when it first fires, and it
 * sets both points through setTargetPoint on every frame it fires. setHitPoint can pull the end
 * point back to where the beam stops. render reads whatever points are current at draw time.
 */
package com.fs.starfarer.prototype.entities;

import com.fs.graphics.particle.TexturedLine;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class Beam implements Projectile {
	/**
	 * Default for length, which has no setter, so every beam reaches 300 units;
	 * Ship.setTargetPoint multiplies its aim direction by getLength to place the end point.
	 */
	public static final float maxRange = 300f;
	
	/**
	 * The setters keep the caller's vector rather than copying it; Ship.setTargetPoint hands over
	 * a fresh vector each time.
	 */
	private Vector2f startPoint = new Vector2f();
	private Vector2f endPoint = new Vector2f();
	private Ship ship;
	private float length = maxRange;
	private float lineWidth = 100;
	private float energyCost = 200;
	private float shutdownCost = 20;
	private float damage = 100;
	
	TexturedLine line;
	
	public Beam(Ship ship) {
		this.ship = ship;
		line = new TexturedLine();
		// The same red at both ends, with alpha 20 at the from end and 100 at the to end.
		line.setColorFrom(new Color(255, 70, 70, 20));
		line.setColorTo(new Color(255, 70, 70, 100));
		line.setWidth(7);
	}
	
	public void render() {
		float lx = startPoint.x;
		float ly = startPoint.y;
		float ex = endPoint.x;
		float ey = endPoint.y;
		// Unit direction from start to end, found by going to an angle and back to a vector.
		Vector2f beamDir = Utils.getUnitVector(Utils.getAngle(
				Vector2f.sub(new Vector2f(ex, ey), new Vector2f(lx, ly), new Vector2f())));
		
		int layers = 24;
		// preBatch and postBatch bracket all the renderFixed calls of one frame.
		line.preBatch();
		for (int i = 0; i < layers; i++) {
			float dx = (float) Math.random() - 0.5f;
			float dy = (float) Math.random() - 0.5f;
			dx *= 3;
			dy *= 3;
			
			// Each layer starts further along the beam: layer 0 at 6 units and layer 23 at 52
			// units, so the layers pile up toward the far end.
			float diff = (i+3) * 2; 
			
			line.setFrom(
					lx + dx + beamDir.x * diff,
					ly + dy + beamDir.y * diff);
			
			// The end point gets its own jitter of up to 1.5 units per axis, independent of the
			// start jitter.
			dx = (float) Math.random() - 0.5f;
			dy = (float) Math.random() - 0.5f;
			dx *= 3;
			dy *= 3;
			line.setTo(ex + dx + beamDir.x * 1, ey + dy + beamDir.y * 1);
			line.renderFixed();
		}
		line.postBatch();
	}

	public Vector2f getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Vector2f startPoint) {
		this.startPoint = startPoint;
	}

	public Vector2f getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Vector2f endPoint) {
		this.endPoint = endPoint;
	}

	public Ship getShip() {
		return ship;
	}

	/**
	 * Reports the owning ship, the same object getShip returns.
	 */
	public Object getSource() {
		return ship;
	}

	public Vector2f getRayStart() {
		return startPoint;
	}

	public Vector2f getRayEnd() {
		return endPoint;
	}

	/** The beam stops where it hits. */
	public void setHitPoint(Vector2f point) {
		endPoint = point;
	}

	/** Damage per second. */
	public float getDamage() {
		return damage;
	}

	public float getLength() {
		return length;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getEnergyCost() {
		return energyCost;
	}

	public void setEnergyCost(float energyCost) {
		this.energyCost = energyCost;
	}

	public float getShutdownCost() {
		return shutdownCost;
	}

	public void setShutdownCost(float shutdownCost) {
		this.shutdownCost = shutdownCost;
	}
}
