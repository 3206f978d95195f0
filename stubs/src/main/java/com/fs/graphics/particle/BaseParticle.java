/* Stand-in for the maker's drawing library: a particle that moves by its velocity, brightens over
   its ramp-up period and then fades until its maximum age; round ones draw as a soft disc. */
package com.fs.graphics.particle;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public abstract class BaseParticle {
	protected float x, y;
	protected float vx, vy;
	protected float age = 0;
	protected float maxAge = 1f;
	protected float rampUp = 0;

	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setVel(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public void setMaxAge(float maxAge) {
		this.maxAge = maxAge;
	}

	public void setRampUpPeriod(float rampUp) {
		this.rampUp = rampUp;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void advance(float amount) {
		x += vx * amount;
		y += vy * amount;
		age += amount;
	}

	public boolean isDead() {
		return age >= maxAge;
	}

	/** 0 to 1: up through the ramp-up period, then down to 0 at the maximum age. */
	public float getBrightness() {
		if (age < rampUp) return age / rampUp;
		if (maxAge <= rampUp) return 1f;
		return Math.max(0f, 1f - (age - rampUp) / (maxAge - rampUp));
	}

	public abstract void render();

	/**
	 * A disc of radius r at the particle, of the colour at alpha in the middle and clear at its
	 * edge, its segments starting at angle (degrees).
	 */
	protected void renderSoftDisc(Color color, byte alpha, float r, float angle, int segments) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), alpha);
		GL11.glVertex2f(x, y);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) 0);
		for (int i = 0; i <= segments; i++) {
			double a = Math.toRadians(angle) + Math.PI * 2 * i / segments;
			GL11.glVertex2f(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a));
		}
		GL11.glEnd();
	}
}
