/*
 * Highlights a sprite by building a mask in the destination alpha channel, then adding a spotlight
 * glow and a grid weighted by that mask. renderSpotlightAt handles an axis-aligned sprite at a
 * center point and renderOnQuad four given corners. Both write alpha only to lay down the sprite's
 * alpha times the spotlight's, then draw color with destination-alpha blending. With the stencil
 * on, drawing is clipped to the sprite's rectangle, which gets a white alpha-only rectangle at the
 * end.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.renderers.damage.StencilMask;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class SpotlightRenderer {

	private Sprite spotlightSprite;
	private Sprite gridSprite;
	private float gridSize;
	
	public static final Color transparent = new Color(0, 0, 0, 0);
	
	public SpotlightRenderer() {
		spotlightSprite = new Sprite(TextureLoader.load("graphics/hud/spotlight_small.png"));
		spotlightSprite.setColor(new Color(255, 255, 0));
		// Additive, weighted by destination alpha. The grid below uses the same blend.
		spotlightSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
		
		gridSprite = new Sprite(TextureLoader.load("graphics/hud/grid_small.png"));
		gridSprite.setColor(new Color(255, 210, 0));
		gridSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
		gridSize = gridSprite.getWidth();
		// Overrides the field's false initializer, which runs before this body, so new instances
		// start with the stencil on.
		stencilEnabled = true;
	}
	
	public void setGridSize(float size) {
		this.gridSize = size;
		gridSprite.setSize(size, size);
	}
	
	public void setSpotlightAndGridColors(Color grid, Color spotlight) {
		this.spotlightSprite.setColor(spotlight);
		this.gridSprite.setColor(grid);
	}

	public void setSpotlightColor(Color spotlightColor) {
		this.spotlightSprite.setColor(spotlightColor);
	}
	
	public void setGridColor(Color gridColor) {
		this.gridSprite.setColor(gridColor);
	}
	
	public Color getSpotlightColor() {
		return this.spotlightSprite.getColor();
	}
	
	public void fitToSprite(Sprite sprite, float decrease) {
		// Scales from the stored gridSize, so repeated calls don't compound; the spotlight gets
		// 1.25 times the sprite, so 80 by 40 becomes 100 by 50.
		gridSprite.setSize(gridSize * decrease, gridSize * decrease);
		spotlightSprite.setSize(sprite.getWidth() * 1.25f, sprite.getHeight() * 1.25f);
	}
	
	public void renderSpotlightAt(Sprite sprite, float x, float y, float alpha, boolean additiveHighlight) {
		
		float gridWidth = gridSprite.getWidth() + 2;
		float gridHeight = gridSprite.getHeight() + 2;
		float spriteWidth = sprite.getWidth() - 2;
		float spriteHeight = sprite.getHeight() - 2;

		// Grid size is padded by 2 and sprite size shrunk by 2; if the grid is smaller on either
		// axis, both axes switch to the sprite's size.
		if (gridWidth < spriteWidth || gridHeight < spriteHeight) {
			gridWidth = spriteWidth;
			gridHeight = spriteHeight;
		}
		
		if (stencilEnabled) {
			// The mask region is the grid area with a 5-unit margin; the rectangle drawn before
			// useMask is the shrunken sprite rectangle.
			StencilMask.beginMask((int) (x - gridWidth/2 - 5), (int) (y - gridHeight/2 - 5), (int) gridWidth + 10, (int) gridHeight + 10, 1);
			ShapeRenderer.drawRect(x - spriteWidth/2, y - spriteHeight/2, spriteWidth, spriteHeight, Color.white, 1f);
			StencilMask.useMask();
		}
        
		GL11.glColorMask(false, false, false, true);
		if (stencilEnabled) {
			ShapeRenderer.drawRect(x - spriteWidth/2, y - spriteHeight/2, spriteWidth, spriteHeight, transparent, 1f);
		} else {
			ShapeRenderer.drawRect(x - gridWidth/2, y - gridHeight/2, gridWidth, gridHeight, transparent, 1f);
		}
		
		sprite.setAlphaMult(alpha);
		// Alpha only: SRC_ALPHA, ZERO replaces destination alpha with one taken from the sprite,
		// and ZERO, SRC_ALPHA then multiplies it by the spotlight's alpha.
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
		sprite.renderAtCenter(x, y);
		
		spotlightSprite.setAlphaMult(alpha);
		spotlightSprite.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		spotlightSprite.renderAtCenter(x, y);
		
		// Color reopens; without the stencil, alpha stays locked so the highlight and grid leave
		// the mask as built.
		GL11.glColorMask(true, true, true, stencilEnabled);

		// The caller's sprite returns to ordinary alpha blending but keeps alphaMult at alpha; the
		// spotlight keeps whichever blend it was given last.
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		if (additiveHighlight) {
			spotlightSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
			spotlightSprite.renderAtCenter(x, y);
		}
		// The grid uses its destination-alpha additive blend, snapped to a whole y and shifted
		// half a unit in x.
		gridSprite.renderAtCenter(x - 0.5f, (int) y);


		if (stencilEnabled) {
			GL11.glColorMask(false, false, false, true);
			ShapeRenderer.drawRect(x - spriteWidth/2, y - spriteHeight/2, spriteWidth, spriteHeight, Color.white, 1f);
			GL11.glColorMask(true, true, true, true);
		}
		
		if (stencilEnabled) {
			StencilMask.endMask();
		}
	}

	
	public void renderOnQuad(Sprite sprite, float x0, float y0, 
											float x1, float y1, 
											float x2, float y2, 
											float x3, float y3,
											float alpha, boolean additiveHighlight) {
		
		float gridWidth = gridSprite.getWidth() + 2;
		float gridHeight = gridSprite.getHeight() + 2;

		float cx = (x0 + x1 + x2 + x3) / 4f;
		float cy = (y0 + y1 + y2 + y3) / 4f;
		// Averaging opposite edges treats corners 0 and 1 as one side and 3 and 2 as the other:
		// (0,0),(0,10),(20,10),(20,0) give 16 by 6 after the 4-unit shrink.
		float spriteWidth = (((x3 - x0) + (x2 - x1)) / 2f) - 4f; 
		float spriteHeight = (((y1 - y0) + (y2 - y3)) / 2f) - 4f;
		
		if (stencilEnabled) {
			// The margin here is 50, and the grid is not widened to the sprite as in
			// renderSpotlightAt.
			StencilMask.beginMask((int) (cx - gridWidth/2 - 50), (int) (cy - gridHeight/2 - 50), (int) gridWidth + 100, (int) gridHeight + 100, 1);
			ShapeRenderer.drawRect(cx - spriteWidth/2, cy - spriteHeight/2, spriteWidth, spriteHeight, Color.white, 1f);
			StencilMask.useMask();
		}
        
		GL11.glColorMask(false, false, false, true);
		if (stencilEnabled) {
			ShapeRenderer.drawRect(cx - spriteWidth/2, cy - spriteHeight/2, spriteWidth, spriteHeight, transparent, 1f);
		} else {
			ShapeRenderer.drawRect(cx - gridWidth/2, cy - gridHeight/2, gridWidth, gridHeight, transparent, 1f);
		}
		
		if (sprite != null) {
			sprite.setAlphaMult(alpha);
			sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
			sprite.renderWithCorners(x0, y0, x1, y1, x2, y2, x3, y3);
		} else {
			// With no sprite, the quad itself is filled as a white fan at the given alpha into
			// destination alpha; texturing and blending are left disabled afterward.
			GL11.glPushMatrix();
			Color grey = Color.white;
			
			GL11.glColor4ub((byte) grey.getRed(), (byte) grey.getGreen(),(byte) grey.getBlue(), (byte) (grey.getAlpha() * alpha * 1f));
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
			
			float center_x = (x0 + x1 + x2 + x3) / 4f;
			float center_y = (y0 + y1 + y2 + y3) / 4f;
			
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);
			GL11.glVertex2f(center_x, center_y);
			GL11.glVertex2f(x0, y0);
			GL11.glVertex2f(x1, y1);
			GL11.glVertex2f(x2, y2);
			GL11.glVertex2f(x3, y3);
			GL11.glVertex2f(x0, y0);
			GL11.glEnd();
			
			GL11.glDisable(GL11.GL_BLEND);
			GL11.glPopMatrix();
		}
		
		spotlightSprite.setAlphaMult(alpha);
		spotlightSprite.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		spotlightSprite.renderWithCorners(x0, y0, x1, y1, x2, y2, x3, y3);
		
		GL11.glColorMask(true, true, true, stencilEnabled);

		if (sprite != null) {
			sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		if (additiveHighlight) {
			spotlightSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
			spotlightSprite.renderWithCorners(x0, y0, x1, y1, x2, y2, x3, y3);
		}
		gridSprite.renderWithCorners(x0, y0, x1, y1, x2, y2, x3, y3);


		if (stencilEnabled) {
			GL11.glColorMask(false, false, false, true);
			ShapeRenderer.drawRect(cx - spriteWidth/2, cy - spriteHeight/2, spriteWidth, spriteHeight, Color.white, 1f);
			GL11.glColorMask(true, true, true, true);
		}
		
		if (stencilEnabled) {
			StencilMask.endMask();
		}
	}

	private boolean stencilEnabled = false;
	/**
	 * If set to true, the stencil buffer limits the highlight to the sprite's bounds.
	 */
	public boolean isStencilEnabled() {
		return stencilEnabled;
	}
	public void setStencilEnabled(boolean stencilEnabled) {
		this.stencilEnabled = stencilEnabled;
	}
}
