/*
 * Represents a ship's shield as a circular sector centered on the ship, where facing is the middle
 * angle and arcAngle is the full width. Ship switches it on and aims it during advance, and it
 * calls render only while the shield is active. isWithinArc passes the ship's current location to
 * Utils for the point test.
 */
package com.fs.starfarer.prototype.entities;

import static org.lwjgl.opengl.GL11.*;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ShieldArc {
	/**
	 * render doesn't read this; Ship.advance drains energy at glowWidth per second while the
	 * shield is active, which is 10 per second by default.
	 */
	private float glowWidth = 10;
	private boolean active;
	private float facing;
	private float arcAngle = 120; // angle between left and right edge
	private Ship ship;
	
	public ShieldArc(Ship ship) {
		this.ship = ship;
	}

	public boolean isWithinArc(Vector2f point) {
		return Utils.isWithinArc(facing, arcAngle, ship.getLocation(), point);
	}

	public void render() {
		float alphaSteps = 5;
		
		float radius = ship.getShieldRadius();
		float px = ship.getLocation().x;
		float py = ship.getLocation().y;
		int maxAlpha = 25;
		
		float a = this.arcAngle/2;
		
		glDisable(GL_TEXTURE_2D);
		glEnable(GL_BLEND);
		// Additive blending makes the 25 overlapping fans add up in brightness.
		glBlendFunc(GL_SRC_ALPHA, GL_ONE);
		
		glPushMatrix();
		glTranslatef(px, py, 0);
		// Rotating to facing minus half the arc lets the fan sweep from 0 to arcAngle, which
		// covers facing plus or minus half the arc.
		glRotatef(facing - a, 0, 0, 1);
		int layers = 25;
		for (int i = 0; i < layers; i++) {
			float dx = (float) Math.random() - 0.5f;
			float dy = (float) Math.random() - 0.5f;
			dx *= 3f;
			dy *= 3f;
			
			// The random offset is undone after the fan is drawn, so the jitter doesn't build up
			// across layers.
			glTranslatef(dx, dy, 0);
			glBegin(GL_TRIANGLE_FAN);
			// The center vertex is fully transparent and the rim has alpha 25, which gives a
			// gradient from the center to the edge.
			ColorUtil.glColor(new Color(100, 100, 255, 0));
			glVertex2f(0, 0);
			ColorUtil.glColor(new Color(100, 100, 255, maxAlpha));
			
			// With arcAngle 120 this is 24, and the radian step is 120 degrees split into 24
			// parts, or 5 degrees; the loop emits 25 rim vertices from 0 to 120 degrees.
			float alphaStep = this.arcAngle / alphaSteps; 
			float alphaRadianStep = (float)Math.toRadians(this.arcAngle) / alphaStep; 

			for (float alpha = 0; alpha < alphaStep + 1; alpha += 1) {
				float angle = alpha * alphaRadianStep;	
				float cos = (float)Math.cos(angle);
				float sin = (float)Math.sin(angle);
				glVertex2f(cos * radius, sin * radius);
			}
			
			glEnd();
			glTranslatef(-dx, -dy, 0);
		}
		glPopMatrix();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public float getFacing() {
		return facing;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public float getGlowWidth() {
		return glowWidth;
	}

	public void setGlowWidth(float glowWidth) {
		this.glowWidth = glowWidth;
	}

	public float getArcAngle() {
		return arcAngle;
	}

	public void setArcAngle(float arcAngle) {
		this.arcAngle = arcAngle;
	}
}
