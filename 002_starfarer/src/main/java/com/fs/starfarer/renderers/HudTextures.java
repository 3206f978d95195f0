/*
 * Holds shared HUD textures and draws a flat HUD panel shape; loadTextures must run before the
 * static texture fields are read, as they stay null until then.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class HudTextures {
	public static enum Orientation {
		VERTICAL,
		HORIZONTAL
	}
	
	public static Texture lineTexture;
	public static Texture roughTexture;
	public static Texture atmosphereTexture;
	public static Texture atmosphereTexture2;
	
	public static void loadTextures() {
		lineTexture = TextureLoader.load("graphics/hud/line4x4.png");
		roughTexture = TextureLoader.load(BeamRenderer.BeamStyle.ROUGH.getFringePath());
		atmosphereTexture = StarfarerSettings.getTexture("planets", "atmosphere");
		atmosphereTexture2 = StarfarerSettings.getTexture("planets", "atmosphere2");
	}
	
	/**
	 * Fills, in one blended color, a left bar frameWidth wide whose outer corners are cut
	 * diagonally over cornerHeight, then a rectangle from the bar's inner edge to x1. With
	 * cornerHeight 6, the bar's outer edge spans only y0+6 to y1-6.
	 */
	public static void drawFrame(float x0, float y0, float x1, float y1, float frameWidth, float cornerHeight,
			Color color, float alpha) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);	
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		ColorUtil.glColor(color, alpha);
		
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
		GL11.glVertex2f(x0 + frameWidth, y0);
		GL11.glVertex2f(x0, y0 + cornerHeight);
		GL11.glVertex2f(x0 + frameWidth, y0 + cornerHeight);
		
		GL11.glVertex2f(x0, y1 - cornerHeight);
		GL11.glVertex2f(x0 + frameWidth, y1 - cornerHeight);
        
        GL11.glVertex2f(x0 + frameWidth, y1);
        GL11.glEnd();
        
        GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
        GL11.glVertex2f(x0 + frameWidth, y0);
        GL11.glVertex2f(x1, y0);
		
        GL11.glVertex2f(x0 + frameWidth, y1);
        GL11.glVertex2f(x1, y1);
        
        GL11.glEnd();
	}
}
