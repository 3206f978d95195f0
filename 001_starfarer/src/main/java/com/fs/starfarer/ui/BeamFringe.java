/*
 * Draws a fading, scrolling textured strip centered on the origin. advance accumulates elapsed
 * time and scrolls the texture offset, and render draws a width-by-height quad with additive
 * blending whose opacity falls linearly to zero over duration. reset restarts the fade; once
 * elapsed passes duration, render draws nothing until reset is called.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.DisplayList;
import com.fs.graphics.GraphicsFactory;
import com.fs.starfarer.loading.specs.SoundSpec;
import com.fs.starfarer.renderers.damage.DamageRenderer;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import sound.Sound;

public class BeamFringe {

	private static final float TEXTURE_LENGTH = 1024F;
	
	private DisplayList texture;
	private float width;
	private float height;
	private Color color;
	
	private float duration = 0.5f;
	
	private float elapsed = 0;
	
	private float offset = 0;
	
	private SoundSpec soundSpec = new SoundSpec("sounds/fx/ui/wr_select_target01.ogg", 1f, 1f);
	private Sound sound = null;
	
	private DamageRenderer damageRenderer = new DamageRenderer();
	
	public BeamFringe(float width, float height, Color color) {
		texture = GraphicsFactory.createTexture("graphics/fx/beamfringe.png");
		this.width = width;
		this.height = height;
		this.color = color;
		sound = soundSpec.createSound();
	}
	
	public void advance(float amount) {
		elapsed += amount;
		
		// Scrolls 8 texture units per second and wraps offset into [0, 1); e.g. offset 0.1 with
		// amount 0.05 gives -0.3, then 0.7.
		offset -= amount * 8f;
		while (offset < 0) offset +=1;
	}

	public void reset() {
		elapsed = 0;
	}
	
	public void render(float alpha) {
		if (elapsed > duration) return;
	
		// Linear fade: with duration 0.5 and elapsed 0.25, a is 0.5, then scaled by the caller's
		// alpha.
		float a = (1 - elapsed/duration);
		if (a < 0) a = 0;
		a *= alpha;
		
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		
		GL11.glEnable(GL11.GL_BLEND);
		// Additive blend, so the strip only brightens what is beneath it.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * a)); 
				
		// The texture's second coordinate runs across the width (0.25 to 0.75) and the first runs
		// along the height, covering half the texture from offset onward.
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		
		GL11.glTexCoord2f(offset, 0.25f);
		GL11.glVertex2f(-width/2, -height/2);
		GL11.glTexCoord2f(offset, 0.75f);
		GL11.glVertex2f(width/2, -height/2);
		
		
		GL11.glTexCoord2f(0.5f + offset, 0.25f);
		GL11.glVertex2f(-width/2, height/2);
		GL11.glTexCoord2f(0.5f + offset, 0.75f);
		GL11.glVertex2f(width/2, height/2);

		
		GL11.glEnd();
	}
}
