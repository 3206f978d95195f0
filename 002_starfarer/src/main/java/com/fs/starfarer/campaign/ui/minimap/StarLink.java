/*
 * Draws a link between the centres of two minimap star widgets as a 3-pixel bar in one fixed
 * colour. show and hide set the visible flag and the bounce of a fader that the owner must advance
 * through updateFade. While that fader is bright, render adds a wider additive bar over the base
 * one.
 */
package com.fs.starfarer.campaign.ui.minimap;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.renderers.GlPrimitives;

import java.awt.Color;

public class StarLink {

	MinimapStarWidget startStar;
	MinimapStarWidget endStar;
	private Color linkColor;
	
	boolean visible = false;
	Fader fader = new Fader(0, 0.25f, 0.25f);
	
	public StarLink(MinimapStarWidget startStar, MinimapStarWidget endStar, Color linkColor) {
		this.startStar = startStar;
		this.endStar = endStar;
		this.linkColor = linkColor;
	}
	
	public void show() {
		visible = true;
		fader.setBounce(true, true);
		fader.forceOut();
	}
	
	public void hide() {
		fader.setBounce(false,true);
		visible = false;
	}
	
	public boolean isVisible() {
		return visible;
	}


	/**
	 * Must be called each frame for the show/hide glow to animate, since render only reads the
	 * fader's brightness.
	 */
	public void updateFade(float amount) {
		fader.advance(amount);
	}



	public void render(float alphaMult) {
		
		float x1 = startStar.getCenterX();
		float y1 = startStar.getCenterY();
		
		float x2 = endStar.getCenterX();
		float y2 = endStar.getCenterY();
		
		startStar.star.getSpec().getIconColor();
		endStar.star.getSpec().getIconColor();
		
		Color color1 = linkColor;
		Color color2 = linkColor;
		
		float baseAlpha = 1f;
		GlPrimitives.drawTwoColorBar(x1, y1, x2, y2, 3f, 3f, color1, color2, baseAlpha * alphaMult, false);
		
		float fade = fader.getBrightness();
		if (fade > 0) {
			// The glow bar widens with the fade, e.g. full brightness gives 3 + 2 = 5 pixels, and
			// its alpha scales with the same fade.
			GlPrimitives.drawTwoColorBar(x1, y1, x2, y2, 3f + 2 * fade, 3f + 2 * fade, color1, color2, fade * alphaMult, true);
		}
	}






}
