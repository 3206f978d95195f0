/*
 * Draws a glow at a point as two passes of one additively blended sprite: a tinted outer layer,
 * then a white inner layer over it. render multiplies the caller's alphaMult by the stored alpha,
 * which setAlpha can change between frames.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class HitGlow {
	private Sprite sprite;
	private float size;
	private float endSize;
	private Color color;
	private float alpha = 1.0f;
	
	public HitGlow(float size, float endSize, Color color) {
		this.size = size;
		this.endSize = endSize;
		this.color = color;
		this.sprite = new Sprite("graphics/fx/hit_glow.png");
		this.sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}
	
	/**
	 * Renders the hit glow with an alpha multiplier, either layered or in the plain style.
	 */
	public void render(float x, float y, float alphaMult, boolean layered) {
		// Layered draws tinted at 2.5 times size and white at 0.85 times, both at the full
		// multiplier; otherwise tinted at twice size and white at endSize with half the
		// multiplier. Alpha 0.5 and alphaMult 0.8 give 0.4, and 0.2 for that plain white layer.
		alphaMult = alphaMult * alpha;
		if (layered) {
			sprite.setSize(size * 2.5f, size * 2.5f);
			sprite.setColor(color);
			sprite.setAlphaMult(1.0f * alphaMult);
			sprite.renderAtCenter(x, y);
			
			sprite.setSize(size * 0.85f, size * 0.85f);
			sprite.setColor(Color.white);
			sprite.setAlphaMult(1.0f * alphaMult);
			sprite.renderAtCenter(x, y);
		} else {
			sprite.setSize(size * 2.0f, size * 2.0f);
			sprite.setColor(color);
			sprite.setAlphaMult(1.0f * alphaMult);
			sprite.renderAtCenter(x, y);
			
			sprite.setSize(endSize, endSize);
			sprite.setColor(Color.white);
			sprite.setAlphaMult(0.5f * alphaMult);
			sprite.renderAtCenter(x, y);
		}
	}
	
	public float getAlpha() {
		return alpha;
	}
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
}
