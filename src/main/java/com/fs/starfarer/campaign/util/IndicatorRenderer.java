/*
 * Draws a ring at a point the caller gives, using a radius, width, colours and blend mode set
 * earlier through the setters. A visibility flag and a fader gate what render does: it draws
 * nothing while hidden or while faded to zero. It draws a patterned ring when a secondary colour
 * is set and a plain ring otherwise. The entity passed to the constructor is not kept.
 */
package com.fs.starfarer.campaign.util;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.renderers.RingRenderer;

import java.awt.Color;

/**
 * A ring of a set radius and width in an entity's colours, shown while visible and faded by its
 * fader.
 */
public class IndicatorRenderer {

	private float radius;
	private float width = 1f;
	private Color color = Color.white;
	private Color secondaryColor = null;
	private int segments = 0;
	private boolean additiveBlend = false;
	private boolean visible = false;
	private Fader fader = new Fader(0f, 0.25f, 0.25f);

	public IndicatorRenderer(SectorEntityToken entity) {
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * A secondary colour breaks the ring with that many arcs of it.
	 */
	public void setColors(Color color, Color secondaryColor, int segments) {
		this.color = color;
		this.secondaryColor = secondaryColor;
		this.segments = segments;
	}

	public void setAdditiveBlend(boolean additiveBlend) {
		this.additiveBlend = additiveBlend;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Fader getFader() {
		return fader;
	}

	public void render(float x, float y, float alphaMult) {
		if (!visible) return;
		// The fader's brightness scales the caller's alpha. For example, 0.8 times a brightness of
		// 0.5 gives 0.4, and a brightness of 0 skips drawing.
		alphaMult *= fader.getBrightness();
		if (alphaMult <= 0) return;
		if (secondaryColor != null) {
			// The primary colour's own alpha is passed for both alpha arguments, so a translucent
			// colour stays translucent.
			RingRenderer.drawPatternedRing(x, y, 0f, 360f, 10f, radius, width, color, secondaryColor, segments,
					color.getAlpha(), color.getAlpha(), alphaMult, additiveBlend);
		} else {
			RingRenderer.drawRing(null, x, y, 0f, 360f, 10f, radius, width, color,
					color.getAlpha(), color.getAlpha(), alphaMult, additiveBlend);
		}
	}
}
