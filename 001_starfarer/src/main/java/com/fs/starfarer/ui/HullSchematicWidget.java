/*
 * Shows a ship's armor grid as colored cells clipped to the hull's silhouette with the stencil
 * buffer. setShip seeds a per-cell grow value that starts below zero, more so away from the grid
 * center. advance raises these values until all reach 1, so the cells swell outward from the
 * middle. render stencils against the hull sprite, then draws each cell scaled by its grow value
 * and colored by armor fraction and side, followed by a glow and grid lines. updateLayout sizes
 * the hull copy either at native size (centered) or fitted to the widget, so setCentered should
 * precede setShip to affect layout.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.DisplayList;
import com.fs.graphics.Sprite;
import com.fs.graphics.GraphicsFactory;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.profiler.Profiler;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.GlPrimitives;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class HullSchematicWidget {

	private static enum Side {
		FRIEND,
		ENEMY,
		NEUTRAL,
	}
	
	/**
	 * Grow value gained per second per cell; a value of 1 means full size.
	 */
	private static final float FILL_RATE = 5;
	
	private Ship ship;
	private ArmorGrid armorGrid;
	private Sprite hullSprite;	
	private float scale;
	private Vector2f position = new Vector2f();
	
	private Sprite glowSprite;
	
	private float width;
	private float height;
	private float maxSize;
	/**
	 * Per-cell grow values indexed [x][y], matching the armor grid's dimensions.
	 */
	private float[][] armorValues;
	private DisplayList armorPlateStyle;
	private boolean centered = false;
	
	private boolean hasVisualBounds = false;
	
	private Fader fader = new Fader(0, 1, 1);
	
	private boolean armorFilled = false;
	
	private Side side;
	
	private Color colorOverride = null;
		
	public HullSchematicWidget(float width, float height) {
		this.width = width;
		this.height = height;
		// Non-centered layout fits the hull's longer side to 85% of the widget width.
		this.maxSize = width * 0.85f;
		glowSprite = new Sprite(GraphicsFactory.createTexture("graphics/hud/spotlight.png"));
		glowSprite.setColor(new Color(255, 255, 0, 191));
		glowSprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		armorPlateStyle = StarfarerSettings.getTexture("ui", "armor_plate");
	}
	
	public Sprite getGlowSprite() {
		return glowSprite;
	}
	
	public Ship getShip() {
		return ship;
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}
	
	public void setCentered(boolean centered) {
		this.centered = centered;
	}
	
	public void setShip(Ship ship) {
		this.ship = ship;
		
		if (ship == null) return;
		
		hasVisualBounds = (ship.getClipBounds() != null);
		
		fader.forceOut();
		fader.fadeIn();
		
		armorGrid = ship.getArmorGrid();
		
		// Rebuilt on every setShip, so a new grid size is picked up here.
		armorValues = new float[armorGrid.getGridWidth()][armorGrid.getGridHeight()];
		
		float gridW = armorGrid.getGridWidth();
		float gridH = armorGrid.getGridHeight();
		
		// Distance from the grid center to a corner, used to normalise each cell's distance to
		// about 0..1.
		float maxDist = (float) Math.sqrt(((float)gridW/2f) *
									          ((float)gridW/2f) +
									      ((float)gridH/2f) *
									          ((float)gridH/2f)); 
		
		// Init animation state
		float mult = gridW * gridH * 0.03f;
		for (int i = 0; i < armorGrid.getGridWidth(); i++) {
			for (int j = 0; j < armorGrid.getGridHeight(); j++) {
				float dx = Math.abs(i + 0.5f - gridW/2f);
				float dy = Math.abs(j + 0.5f - gridH/2f);
				float dist = (float) Math.sqrt(dx * dx + dy * dy) / maxDist;
				
				// Example for a 10x10 grid: mult is 3; corner cell (0,0) has dist 0.9 and starts
				// at -2.7, needing 0.74 s at FILL_RATE 5, while cell (4,4) starts at -0.3 and
				// needs 0.26 s.
				armorValues[i][j] = -mult * dist;
			}
		}
		
		armorFilled = false;
		
		Sprite hullSpr = ship.getSprite();
		hullSprite = new Sprite(hullSpr.getTexture());
		updateLayout();
	}
	
	public void updateLayout() {
		if (ship == null) return;
		
		Vector2f oldPos = new Vector2f(position);
		
		Sprite hullSpr = ship.getSprite();
		
		if (centered) {
			float w = hullSpr.getWidth();
			float h = hullSpr.getHeight();
			
			hullSprite.setSize(w, h);
			
			scale = 1f;
			float hullCX = hullSpr.getCenterX() * scale;
			float hullCY = hullSpr.getCenterY() * scale;
			
			position.x = hullCX - w/2f;
			position.y = hullCY - h/2f;
			hullSprite.setCenter(hullCX, hullCY);
			
			glowSprite.setSize(w * 1.5f, w * 1.5f);
		} else {
			float w = hullSpr.getWidth();
			float h = hullSpr.getHeight();
			
			// Capped at 2x so small hulls are not blown up; e.g. width 200 gives maxSize 170, and
			// a 100x50 hull gets scale 1.7.
			scale = Math.min(maxSize/Math.max(w, h), 2f);
			
			w *= scale;
			h *= scale;
			
			hullSprite.setSize(w, h);
			
			float hullCX = hullSpr.getCenterX() * scale;
			float hullCY = hullSpr.getCenterY() * scale;
			
			position.x = hullCX - w/2f;
			position.y = hullCY - h/2f;
			hullSprite.setCenter(hullCX, hullCY);
			
			glowSprite.setSize(width, height);
		}
		
		// Restart the fade-in only when the layout actually moved the hull.
		if (Utils.getDistance(oldPos, position) > 0.01f) {
			fader.forceOut();
			fader.fadeIn();
		}
	}
	
	public void advance(float amount) {
		fader.advance(amount);
		// Grow the cells in until all are full size
		if (ship != null && !armorFilled) {
			float sumArmor = 0;
			for (int i = 0; i < armorGrid.getGridWidth(); i++) {
				for (int j = 0; j < armorGrid.getGridHeight(); j++) {
					armorValues[i][j] += amount * FILL_RATE;
					if (armorValues[i][j] > 1) armorValues[i][j] = 1;
					sumArmor += armorValues[i][j];
				}
			}
			// Each value is clamped to 1, so the sum reaches the cell count only once every cell
			// is full.
			if (sumArmor >= armorGrid.getGridWidth() * armorGrid.getGridHeight()) {
				armorFilled = true;
			}
		}
		
		// If the ship now returns a different armor grid object, rebuild the arrays and animation
		// against it.
		if (ship != null && armorGrid != ship.getArmorGrid()) {
			setShip(ship);
		}
	}
	
	
	public void render(float alphaMult) {
		if (ship == null) return;
		
		if (alphaMult <= 0) return;
		Profiler.begin("Hull schematic widget");
		GL11.glPushMatrix();
		
		// Ships with clip bounds are drawn relative to the hull center rather than the layout
		// position.
		if (ship.getClipBounds() != null) {
			GL11.glTranslatef(-position.x, -position.y, 0);
		}
		
		// stencil the plates against the hull
		beginStencilClip();
		
		// After the stencil pass, the hull is drawn again faintly as a backdrop for the cells.
		hullSprite.setAlphaMult(0.25f * alphaMult * fader.getBrightness());
		hullSprite.renderAtCenter(position.x, position.y);
		
		// Grid origin is shifted left and down by getLeftOf and getBelow cells from the hull
		// position.
		float gridSize = armorGrid.getGridSize() * scale;
		float offsetX = position.x - gridSize * armorGrid.getLeftOf();
		float offsetY = position.y - gridSize * armorGrid.getBelow();
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// Recomputed every frame, since cellColor reads this field.
		side = Side.FRIEND;
		// owner 100 is neutral
		if (ship.getOwner() == 100) {
			side = Side.NEUTRAL;
		} else {
			if (ship.getOwner() != CombatEngine.getInstance().getPlayerId()) {
				side = Side.ENEMY;
			}
		}
		
		// Grid draw
		for (int x = 0; x < armorGrid.getGridWidth(); x++) {
			for (int y = 0; y < armorGrid.getGridHeight(); y++) {
				float ax = offsetX + gridSize * x;
				float ay = offsetY + gridSize * y;
				float f = armorGrid.getArmorFraction(x, y);
				drawCell(x, y, ax, ay, gridSize, gridSize, cellColor(f), alphaMult);
			}
		}
		
		// Glow brightness follows remaining hull, e.g. half hitpoints gives half alpha.
		float ratio = ship.getHitpoints()/ship.getMaxHitpoints();		
		glowSprite.setAlphaMult(alphaMult * ratio);
		glowSprite.renderAtCenter(0, 0);
		
		drawGrid(offsetX, offsetY, 
				 gridSize * armorGrid.getGridWidth(), 
				 gridSize * armorGrid.getGridHeight(), 
				 gridSize,
				 alphaMult * 0.5f);
		
		endStencilClip();
		
		GL11.glPopMatrix();
		Profiler.end();
	}
	
	private Color cellColor(float f) {
		// Armor fraction is clamped to 0..1; with an override set, only its brightness is scaled.
		if (f > 1) f = 1;
		if (f < 0) f = 0;
		
		if (colorOverride != null) {
			return ColorUtil.scaleColor(colorOverride, f);
		}
		
		float alpha = 0.4f;
		
		if (side == Side.FRIEND) {	
			if (ship.isAlly()) {
				// Each side fades from a dim base of 25 toward its hue; e.g. an enemy cell at f
				// 0.5 gets (140, 62, 25) at alpha 102.
				return new Color((int)(25f + f * 230f), (int)(25f + f * 190f), 25, (int)(255f * alpha));
			}
						
			return new Color((int)(25f + f * 75f), (int)(25f + f * 230f), 25, (int)(255f * alpha));
		} else if (side == Side.ENEMY) {
			return new Color((int)(25f + f * 230f), (int)(25f + f * 75f), 25, (int)(255f * alpha));
		} else if (side == Side.NEUTRAL) {
			return new Color((int)(25f + f * 45f), (int)(25f + f * 175f), (int)(25f + f * 230f), (int)(255f * alpha));
		} else {
			if (f >= 0.5f) {
				return new Color((int)(255f * (1-f) * 2f), (int)(255f * alpha), 0);
			} else {
				return new Color(255, (int)(255f * f * 2f), 0);
			}
		}
	}
	
	public void setColorOverride(Color color) {
		this.colorOverride = color;
	}
	
	private void beginStencilClip() {
		GL11.glEnable(GL11.GL_STENCIL_TEST);
		GL11.glEnable(GL11.GL_ALPHA_TEST);
		// GL_NEVER with reference 0 and REPLACE writes 0 into the stencil for every fragment of
		// the following rectangle while drawing no color.
		GL11.glStencilFunc(GL11.GL_NEVER, 0, 1);
		GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
		
		// Clear the stencil to zero over a square around the hull; GL_NEVER keeps it
		// out of the color buffer
		float boundsRadius = ship.getCollisionRadius() * 4f * scale;
		
		ShapeRenderer.drawRect(position.x - boundsRadius, position.y - boundsRadius, 
				 boundsRadius * 2f, boundsRadius * 2f, 
				 Color.white, 1);
		
		// At this point, we can render the hull sprite, and make valid stencil checks exclusively where the hull sprite has opacity
		
		GL11.glAlphaFunc(GL11.GL_NOTEQUAL, 0);
		// The stencil is 0 here, so EQUAL 1 always fails; its REPLACE then writes 1 only for hull
		// fragments that survive the alpha test, still without drawing color.
		GL11.glStencilFunc(GL11.GL_EQUAL, 1, 1);
		GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);

		hullSprite.setAlphaMult(1);
		
		// Shrink the mask slightly when the hull is scaled up
		if (scale > 1) {
			float w = hullSprite.getWidth();
			float h = hullSprite.getHeight();
			
			// Draw the mask 2 units smaller, then restore the size so later draws use the full
			// hull.
			hullSprite.setSize(w - 2, h - 2);
			hullSprite.renderAtCenter(position.x, position.y);
			hullSprite.setSize(w, h);
		} else {
			hullSprite.renderAtCenter(position.x, position.y);
		}
		
		// From here the stencil is only read: later draws pass only where the hull mask set 1.
		GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
		
		GL11.glDisable(GL11.GL_ALPHA_TEST);		
		
		if (ship.getClipBounds() != null) {
			GL11.glPushMatrix();
			GL11.glTranslatef(position.x, position.y, 0);
			// Clipping is done in the ship's own frame, rotated by its facing and scaled to the
			// schematic.
			GL11.glRotatef(-ship.getFacing() + 90, 0, 0, 1);
			GL11.glScalef(scale, scale, 1);
			
			ship.clipToBounds(0, 0, false);
			
			GL11.glPopMatrix();
		}
	}
	
	private void endStencilClip() {
		GL11.glDisable(GL11.GL_STENCIL_TEST);
	}
	
	@SuppressWarnings("unused")
	private void renderPlateGhost() {
		// this ensures no color rendering happens
		GL11.glColorMask(false, false, false, true);
		hullSprite.setAlphaMult(100f/255f);
		hullSprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
		hullSprite.renderAtCenter(position.x, position.y);
		GL11.glColorMask(true, true, true, false);
	}
	
	@SuppressWarnings("unused")
	private void noop() {
		
	}
	
	/**
	 * Draws the ww+1 horizontal and hh+1 vertical lines additively, brightest through the middle.
	 */
	private void drawGrid(float x, float y, float width, float height, float gridSize, float alpha) {
		Color color = new  Color(255, 210, 0);
		float ww = armorGrid.getGridWidth();
		float hh = armorGrid.getGridHeight();
		
		float px = ww/2;
		float py = hh/2;
		
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		
		for (float j = 0; j <= hh; j++) {
			float dy = Math.abs(j - py);
			dy = dy / py;
			float a = 1 - dy;
			a *= 0.75f;
			a *= a;
			GlPrimitives.drawTexturedLine(0, height/hh * j,
						width, height/hh * j, 
						1, color, 0, 
						a * alpha, 0, true);
		}
		
		for (float i = 0; i <= ww; i++) {
			float dx = Math.abs(i - px);
			dx = dx / px;
			float a = 1 - dx;
			a *= 0.75f;
			a *= a;
			GlPrimitives.drawTexturedLine(width/ww * i, 0,
						width/ww * i, height, 
						1, color, 0, 
						a * alpha, 0, true);
		}
		
		GL11.glPopMatrix();
	}
	
	/**
	 * Here max is the cell width and min its height; the cell shrinks about its own center by its
	 * grow value.
	 */
	private void drawCell(int x, int y, float ox, float oy, float max, float min, Color color, float alphaMult) {
		alphaMult = 1f * alphaMult;
		float value = armorValues[x][y];
		// Negative grow values still waiting to start draw nothing, with zero size and alpha.
		if (value < 0) value = 0;
		alphaMult = alphaMult * value;
		
		// Example: a 10-unit cell at value 0.5 becomes 5x5, shifted 2.5 in each direction, at half
		// alpha.
		float size = min * value;
		float max2 = max * value;
		ox += (max - max2)/2;
		oy += (min - size)/2;
		max = max2;
		
		GL11.glColor4ub((byte)color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), 
							(byte) (color.getAlpha() * alphaMult));
		GL11.glBegin(GL11.GL_QUAD_STRIP);
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(ox + 0, oy + 0);
			
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(ox + max, oy + 0);
			
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(ox + 0, oy + size);	
			
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(ox + max, oy + size);
		
		GL11.glEnd();
	}
}
