/*
 * Draws a scrolling additive glow band that follows a ship's hull outline. The constructor picks
 * the texture and advanceTime accumulates scroll time. renderRadialGlow steps through angles
 * around the ship, measures the hull distance along each, and emits quads from just inside the
 * hull edge out to outerRadius minus innerRadius beyond it.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class RadialGlow {

	private Texture glowTexture;
	private float time;

	public RadialGlow(Ship ship) {
		glowTexture = StarfarerSettings.getTexture("misc", "fx_radial");
		time = 0f;
		// The hull style's texture, when it names one, replaces the default radial texture loaded
		// above.
		String path = ship.getHullSpec().getHullStyle().getTexturePath();
		if (path != null) {
			this.glowTexture = TextureLoader.load(path);
		}
	}
	
	public void advanceTime(float worldSeconds) {
		// Time only shifts the texture's vertical coordinate, so the glow scrolls one full texture
		// repeat per second.
		time += 1f * worldSeconds;
	}
	
	public void renderRadialGlow(Ship ship, float cx, float cy, float innerRadius, float outerRadius, Color startColor, float alphaMult) {
		
		final float circumference = (float) (Math.PI * 2f * outerRadius);

		final float segmentSize = 50f;
		// One segment per about 50 units of circumference: outerRadius 100 gives 628.3 / 50,
		// rounded to 13.
		final float segments = Math.round(circumference / segmentSize);


		final float startAngle = (float) Math.toRadians(0f);
		final float endAngle = (float) Math.toRadians(360f);
		final float sweep = Utils.normalizeAngle(endAngle - startAngle);

		final float increment = sweep / segments;

		GL11.glPushMatrix();
		GL11.glTranslatef(cx, cy, 0f);
		// Vertices are built in the ship's frame, so the hull ray below adds the facing back in to
		// aim in world space.
		GL11.glRotatef(ship.getFacing(), 0f, 0f, 1f);

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		glowTexture.bind();

		boolean wireframe = false;
		if (wireframe) {
			GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_LINE);
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		GL11.glColor4ub((byte) startColor.getRed(), (byte) startColor.getGreen(), (byte) startColor.getBlue(), (byte) (startColor.getAlpha() * alphaMult));

		float progress = 0f;
		float scale = outerRadius - innerRadius;
		float innerOffset = innerRadius;
		float texOffset = 0;
		float texAdd = 0;
		
		glowTexture.pushState();
		float texWidth = glowTexture.getWidth();
		// With 13 segments, outerRadius over circumference is 1/(2π); times 13 that rounds to 2,
		// so texAdd is 2/13 and the texture repeats about every 6.5 segments.
		texAdd = Math.max(1f, (float) Math.round((outerRadius / circumference) * segments));
		texAdd = texAdd / segments;
		glowTexture.popState();
		
		float texHeight = glowTexture.getHeight();
		
		// Vertical texture coordinate is 0 at the hull edge, 1 at the outer edge and negative on
		// the inner ring: inner 20 and outer 60 give scale 40 and innerYIn -0.25.
		float innerYIn = -0.5f * innerOffset / scale;
		float yIn = 0f;
		float yOut = 1;
		
		// scroll the texture over time
		yIn -= 1 * time;
		innerYIn -= 1 * time;
		yOut -= 1 * time;
		
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		for (int i = 0; i < segments; i++) {
			float angle = startAngle + increment * (float) i;

			// distance from the ship's center to its hull edge in this direction
			Vector2f against = Utils.getUnitVector(angle * Utils.RAD_TO_DEG + ship.getFacing());
			against.scale(100000);
			Vector2f endPoint = Vector2f.add(against, ship.getLocation(), against);

			float dist = AIUtils.getDistanceAlongRay(endPoint, ship, false);
			
			// The inner ring sits at most half of innerRadius inside the hull and never past half
			// of dist: innerRadius 20 with dist 30 places it at 20, with dist 12 at 6.
			float half = Math.min(innerOffset * 0.5f, dist * 0.5f);
			
			float innerFrom_x = (float) Math.cos(angle) * (dist - half);
			float innerFrom_y = (float) Math.sin(angle) * (dist - half);

			float outerFrom_x = (float) Math.cos(angle) * dist;
			float outerFrom_y = (float) Math.sin(angle) * dist;

			float from_x = (float) Math.cos(angle) * (dist + scale);
			float from_y = (float) Math.sin(angle) * (dist + scale);
			
			float nextAngle = startAngle + increment * (float) (i + 1);
			float nextInnerTo_x = (float) Math.cos(nextAngle) * (dist - half);
			float nextInnerTo_y = (float) Math.sin(nextAngle) * (dist - half);

			float nextOuterTo_x = (float) Math.cos(nextAngle) * dist;
			float nextOuterTo_y = (float) Math.sin(nextAngle) * dist;

			float nextTo_x = (float) Math.cos(nextAngle) * (dist + scale);
			float nextTo_y = (float) Math.sin(nextAngle) * (dist + scale);

			// Each segment emits three vertex pairs at its two angles, sharing one dist: inner
			// ring transparent, hull edge at the start color's alpha times alphaMult, outer ring
			// transparent, so the glow peaks on the hull.
			GL11.glColor4ub((byte) startColor.getRed(), (byte) startColor.getGreen(), (byte) startColor.getBlue(), (byte) (startColor.getAlpha() * 0f));
			GL11.glTexCoord2f(texOffset, innerYIn);
			GL11.glVertex2f(innerFrom_x, innerFrom_y);
			GL11.glTexCoord2f(texOffset + texAdd, innerYIn);
			GL11.glVertex2f(nextInnerTo_x, nextInnerTo_y);

			GL11.glColor4ub((byte) startColor.getRed(), (byte) startColor.getGreen(), (byte) startColor.getBlue(), (byte) (startColor.getAlpha() * alphaMult));
			GL11.glTexCoord2f(texOffset, yIn);
			GL11.glVertex2f(outerFrom_x, outerFrom_y);
			GL11.glTexCoord2f(texOffset + texAdd, yIn);
			GL11.glVertex2f(nextOuterTo_x, nextOuterTo_y);

			
			GL11.glColor4ub((byte) startColor.getRed(), (byte) startColor.getGreen(), (byte) startColor.getBlue(), (byte) (startColor.getAlpha() * 0f));
			GL11.glTexCoord2f(texOffset, yOut);
			GL11.glVertex2f(from_x, from_y);
			GL11.glTexCoord2f(texOffset + texAdd, yOut);
			GL11.glVertex2f(nextTo_x, nextTo_y);
			
			
			texOffset += texAdd;
		}
		GL11.glEnd();
		
		GL11.glPopMatrix();
		
		if (wireframe) {
			GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
		}
	}


}
