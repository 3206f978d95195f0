/* Plain stand-in for the engine's combat viewport: the rectangle of the world shown on screen
 * (lower-left corner, visible width and height) and an alpha for fading what is drawn in it. */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.ViewportAPI;

import org.lwjgl.util.vector.Vector2f;

public class CombatViewport implements ViewportAPI {
	private float llx, lly, visibleWidth, visibleHeight;
	private float alphaMult = 1f;

	public CombatViewport(float llx, float lly, float visibleWidth, float visibleHeight) {
		set(llx, lly, visibleWidth, visibleHeight);
	}

	public void set(float llx, float lly, float visibleWidth, float visibleHeight) {
		this.llx = llx;
		this.lly = lly;
		this.visibleWidth = visibleWidth;
		this.visibleHeight = visibleHeight;
	}

	public float getLLX() {
		return llx;
	}

	public float getLLY() {
		return lly;
	}

	public float getVisibleWidth() {
		return visibleWidth;
	}

	public float getVisibleHeight() {
		return visibleHeight;
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	/**
	 * Whether a circle of the given radius around loc overlaps the visible rectangle.
	 */
	public boolean isNearViewport(Vector2f loc, float nearDistance) {
		return loc.x + nearDistance >= llx && loc.x - nearDistance <= llx + visibleWidth
				&& loc.y + nearDistance >= lly && loc.y - nearDistance <= lly + visibleHeight;
	}
}
