/*
 * Highlights a sprite with a spotlight and grid overlay by using the framebuffer's alpha channel
 * as a mask. Each render call first writes only alpha: it blanks an area, draws the target's alpha
 * there, then multiplies that alpha by the spotlight sprite. Colour writes then resume, and the
 * spotlight (when colorBurst is set) and the grid are blended by destination alpha, so they appear
 * only where that mask remains. When the stencil is enabled, each call is bracketed by StencilUtil
 * begin/apply/end around a rectangle of the target. Sizes and colours set through the other
 * methods persist across render calls.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.renderers.damage.StencilUtil;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class SpotlightRenderer {
	private Sprite spotlightSprite;
	private Sprite gridSprite;
	private float baseSize;
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);
	private boolean stencilEnabled = false;

	public SpotlightRenderer() {
		spotlightSprite = new Sprite(TextureLoader.getTexture("graphics/hud/spotlight_small.png"));
		spotlightSprite.setColor(new Color(255, 255, 0));
		// DST_ALPHA/ONE adds colour weighted by the alpha already in the framebuffer, which is
		// what lets the alpha-mask passes shape it.
		spotlightSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
		gridSprite = new Sprite(TextureLoader.getTexture("graphics/hud/grid_small.png"));
		gridSprite.setColor(new Color(255, 210, 0));
		gridSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
		// fitToSprite scales from this value, so setBaseSize changes what every later scale
		// multiplies.
		this.baseSize = gridSprite.getWidth();
		// The stencil starts on, overriding the field's false initializer.
		this.stencilEnabled = true;
	}

	public void setBaseSize(float baseSize) {
		this.baseSize = baseSize;
		this.gridSprite.setSize(baseSize, baseSize);
	}

	public void setColors(Color gridColor, Color spotlightColor) {
		spotlightSprite.setColor(spotlightColor);
		gridSprite.setColor(gridColor);
	}

	public void setSpotlightColor(Color color) {
		spotlightSprite.setColor(color);
	}

	public void setGridColor(Color color) {
		gridSprite.setColor(color);
	}

	public Color getSpotlightColor() {
		return spotlightSprite.getColor();
	}

	/**
	 * Example: baseSize 64 and scale 1.5 give a 96x96 grid; the spotlight ignores scale and is
	 * 1.25 times the target, so an 80x40 target gives 100x50.
	 */
	public void fitToSprite(Sprite target, float scale) {
		gridSprite.setSize(this.baseSize * scale, this.baseSize * scale);
		spotlightSprite.setSize(target.getWidth() * 1.25f, target.getHeight() * 1.25f);
	}

	public void renderWithSpotlight(Sprite target, float x, float y, float alpha, boolean colorBurst) {
		// The bounds are chosen as a pair. With a 96x96 grid (98x98 padded) and a 120x40 target
		// (118x38 shrunk), 98 < 118, so the bounds become 118x38 even though 38 is below 98.
		float gw = this.gridSprite.getWidth() + 2;
		float gh = this.gridSprite.getHeight() + 2;
		float tsw = target.getWidth() - 2;
		float tsh = target.getHeight() - 2;
		float maxWidth = gw;
		float maxHeight = gh;
		if ((maxWidth < tsw) || (maxHeight < tsh)) {
			maxWidth = tsw;
			maxHeight = tsh;
		}
		// The stencil box is the chosen bounds plus 5 pixels on each side, and the shrunk target
		// rectangle is drawn between begin and apply.
		if (stencilEnabled) {StencilUtil.beginStencil((int)(x - maxWidth / 2 - 5), (int)(y - maxHeight / 2 - 5), (int)maxWidth + 10, (int)maxHeight + 10, 1);
			RectRenderer.drawRect(x - tsw / 2, y - tsh / 2, tsw, tsh, Color.white, 1.0F);
			StencilUtil.applyStencil();
		}

		GL11.glColorMask(false, false, false, true);
		// blank out the alpha of the area that the spotlight will cover
		if (stencilEnabled) {
			RectRenderer.drawColorRect(x - tsw / 2, y - tsh / 2, tsw, tsh, TRANSPARENT, 1.0F);
		} else {
			RectRenderer.drawColorRect(x - maxWidth / 2, y - maxHeight / 2, maxWidth, maxHeight, TRANSPARENT, 1.0F);
		}

		// draw the target into the alpha channel
		target.setAlphaMult(alpha);
		// SRC_ALPHA/ZERO replaces the stored alpha with the target's alpha times alpha.
		target.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
		target.renderAtCenter(x, y);

		// mask the alpha channel with the spotlight
		this.spotlightSprite.setAlphaMult(alpha);
		// ZERO/SRC_ALPHA multiplies the stored alpha by the spotlight's alpha, so the mask fades
		// where the spotlight texture does.
		this.spotlightSprite.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		this.spotlightSprite.renderAtCenter(x, y);

		// set things up for drawing the spotlight at full alpha
		GL11.glColorMask(true, true, true, stencilEnabled);
		// Sprite blend settings persist, so the target is put back to ordinary alpha blending for
		// later draws.
		target.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		// draw the spotlight for good
		if (colorBurst) {
			// This undoes the ZERO/SRC_ALPHA mode set above; the grid's blend mode is never
			// changed after construction.
			this.spotlightSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
			this.spotlightSprite.renderAtCenter(x, y);
		}

		// draw the grid on top
		this.gridSprite.renderAtCenter(x - 0.5f, (int)y);
		
		
		
		if (stencilEnabled) {
			// Before the stencil ends, the target rectangle's alpha is overwritten by a white
			// rectangle with only alpha writes enabled.
			GL11.glColorMask(false, false, false, true);
			RectRenderer.drawRect(x - tsw / 2, y - tsh / 2, tsw, tsh, Color.white, 1.0F);
			GL11.glColorMask(true, true, true, true);
		}

		if (stencilEnabled) StencilUtil.endStencil();
	}

	public void renderQuadWithSpotlight(Sprite target, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float alpha, boolean colorBurst) {
		float gw = this.gridSprite.getWidth() + 2;
		float gh = this.gridSprite.getHeight() + 2;
		float cx = (x1 + x2 + x3 + x4) / 4;
		float cy = (y1 + y2 + y3 + y4) / 4;
		// This assumes corners 1 and 2 share one side and 4 and 3 the other. For example, corners
		// (0,0),(0,10),(10,10),(10,0) give a centre of (5,5) and tw = th = 10 - 4 = 6.
		float tw = (x4 - x1 + x3 - x2) / 2 - 4;
		float th = (y2 - y1 + y3 - y4) / 2 - 4;
		// Unlike renderWithSpotlight, the stencil box is the padded grid size plus a 50-pixel
		// margin, whatever the target size.
		if (stencilEnabled) {StencilUtil.beginStencil((int)(cx - gw / 2 - 50), (int)(cy - gh / 2 - 50), (int)gw + 100, (int)gh + 100, 1);
			RectRenderer.drawRect(cx - tw / 2, cy - th / 2, tw, th, Color.white, 1.0F);
			StencilUtil.applyStencil();
		}

		GL11.glColorMask(false, false, false, true);
		if (stencilEnabled) {
			RectRenderer.drawColorRect(cx - tw / 2, cy - th / 2, tw, th, TRANSPARENT, 1.0F);
		} else {
			RectRenderer.drawColorRect(cx - gw / 2, cy - gh / 2, gw, gh, TRANSPARENT, 1.0F);
		}

		if (target != null) {
			target.setAlphaMult(alpha);
			target.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
			target.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		} else {
			// no target sprite: fill the quad as a triangle fan instead
			GL11.glPushMatrix();
			Color color = Color.white;
			// The alpha byte is 255 times alpha, so 0.5 gives 127.
			GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(int)(color.getAlpha() * alpha * 1.0F));
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);

			float xc = (x1 + x2 + x3 + x4) / 4.0F;
			float yc = (y1 + y2 + y3 + y4) / 4.0F;
			// Repeating the first corner closes the fan.
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);
			GL11.glVertex2f(xc, yc);
			GL11.glVertex2f(x1, y1);
			GL11.glVertex2f(x2, y2);
			GL11.glVertex2f(x3, y3);
			GL11.glVertex2f(x4, y4);
			GL11.glVertex2f(x1, y1);
			GL11.glEnd();

			GL11.glDisable(GL11.GL_BLEND);
			GL11.glPopMatrix();
		}


		this.spotlightSprite.setAlphaMult(alpha);
		this.spotlightSprite.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		this.spotlightSprite.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);

		GL11.glColorMask(true, true, true, stencilEnabled);
		// Only a real sprite has its blend mode to restore; the fan path already disabled blending
		// itself.
		if (target != null) target.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		if (colorBurst) {
			this.spotlightSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
			this.spotlightSprite.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		}

		this.gridSprite.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		
		if (stencilEnabled) {
			GL11.glColorMask(false, false, false, true);
			RectRenderer.drawRect(cx - tw / 2, cy - th / 2, tw, th, Color.white, 1.0F);
			GL11.glColorMask(true, true, true, true);
		}

		if (stencilEnabled) StencilUtil.endStencil();
	}

	public boolean isStencilEnabled() {
		return stencilEnabled;
	}

	public void setStencilEnabled(boolean stencilEnabled) {
		this.stencilEnabled = stencilEnabled;
	}
}
