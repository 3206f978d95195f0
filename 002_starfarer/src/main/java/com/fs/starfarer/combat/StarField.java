/*
 * Keeps a random star background covering a view rectangle as that rectangle moves. The
 * constructor fills the starting rectangle. updateRegion then spawns stars in strips wherever the
 * view has moved beyond the area already filled, and trims both the stars and the filled area to
 * the view plus a margin, so only stars near the view are kept. Stars go into four particle layers
 * chosen by texture, and render2 draws the layers in turn.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.Texture;
import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class StarField
{
	/**
	 * A left/top corner plus a size; the right edge is left plus width and the bottom edge is top
	 * plus height.
	 */
	private class Rect
	{
		public float left,top,width,height;
		public Rect(float left, float top, float width, float height)
		{
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}
	}
	/**
	 * A side grows only if the filled area extends less than this distance past the new view edge,
	 * and when it grows, it grows by at least EDGE_MARGIN.
	 */
	private static final float EDGE_TOLERANCE = 19f;
	private static final float EDGE_MARGIN = 20f;
	private DynamicParticleGroup[] layers = new DynamicParticleGroup[4];
	private float density = 1f;
	/**
	 * region is the current view. loadedRegion is the area already filled with stars; updateRegion
	 * grows it and trimLoadedRegion shrinks it back toward region.
	 */
	private Rect region, loadedRegion;
	private Texture[] starTextures = new Texture[4];
	
	public StarField(float left, float top, float width, float height, float density)
	{
		this.density = density;
		for (int i = 0; i < layers.length; i++)
			layers[i] = new DynamicParticleGroup();

		starTextures[0] = StarfarerSettings.getTexture("backgrounds", "star0");
		starTextures[1] = StarfarerSettings.getTexture("backgrounds", "star1");
		starTextures[2] = StarfarerSettings.getTexture("backgrounds", "star2");
		starTextures[3] = StarfarerSettings.getTexture("backgrounds", "star3");

		region = new Rect(left, top, width, height);
		loadedRegion = new Rect(left, top, width, height);

		int starCount = countForArea(width * height);

		spawnStars(left, top, width, height, starCount);
	}
	
	private int countForArea(float area)
	{
		if (area == 0) return 0;

		// The expected count is one star per 10000 square units times density, and the fractional
		// part becomes one extra star with that probability. Example: an area of 25000 at density
		// 1 gives 2.5, so the result is 2 or 3 stars, each about half the time.
		float stars = (area/10000f) * density;
		int bonus = (Math.random() > stars - (int) stars) ? 0 : 1;
		return (int) stars + bonus;
		
	}
	
	public void updateRegion(float left, float top, float width, float height)
	{
		region.left = left;
		region.top = top;
		region.width = width;
		region.height = height;
		
		float leftBorderDiff = loadedRegion.left - left;
		// Example: with a loaded left edge at 100 and a new left at 90, the diff is 10, raised to
		// the margin of 20, so a strip 20 wide starting at 80 is filled. A new left at 150 gives
		// -50, which is below -19, so nothing is added. A new left at 115 gives a diff of -15,
		// which still adds 20.
		float leftBorder = leftBorderDiff + EDGE_TOLERANCE < 0 ? 0 : Math.max(leftBorderDiff, EDGE_MARGIN);
		float rightBorderDiff = ((left + width) - (loadedRegion.left + loadedRegion.width));
		float rightBorder = rightBorderDiff + EDGE_TOLERANCE < 0 ? 0 : Math.max(rightBorderDiff, EDGE_MARGIN);
		
		float topBorderDiff = loadedRegion.top - top;
		float topBorder = topBorderDiff + EDGE_TOLERANCE < 0 ? 0 : Math.max(topBorderDiff, EDGE_MARGIN);
		float bottomBorderDiff = (top + height) - (loadedRegion.top + loadedRegion.height);
		float bottomBorder = bottomBorderDiff + EDGE_TOLERANCE < 0 ? 0 : Math.max(bottomBorderDiff, EDGE_MARGIN);

		if (bottomBorder == 0 && topBorder == 0 && leftBorder == 0 && rightBorder == 0) return;

		if (leftBorder > 0)
		{
			// Each border is capped at the view size, so a large jump fills a strip no wider than
			// one view.
			if (leftBorder > region.width)
				leftBorder = region.width;
			spawnStars(loadedRegion.left - leftBorder, loadedRegion.top, leftBorder, loadedRegion.height, countForArea(leftBorder*loadedRegion.height));
		}
		if (rightBorder > 0)
		{
			if (rightBorder > region.width)
				rightBorder = region.width;
			spawnStars(loadedRegion.left + loadedRegion.width, loadedRegion.top, rightBorder, loadedRegion.height, countForArea(rightBorder*loadedRegion.height));
		}
		if (bottomBorder > 0)
		{
			if (bottomBorder > region.height)
				bottomBorder = region.height;
			// The top and bottom strips span the loaded width plus the left and right strips, so
			// the corners are filled exactly once.
			spawnStars(loadedRegion.left - leftBorder, loadedRegion.top + loadedRegion.height, loadedRegion.width + leftBorder + rightBorder, bottomBorder, countForArea((loadedRegion.width + leftBorder + rightBorder)*bottomBorder));
		}
		if (topBorder > 0)
		{
			if (topBorder > region.height)
				topBorder = region.height;
			spawnStars(loadedRegion.left - leftBorder, loadedRegion.top - topBorder, loadedRegion.width + leftBorder + rightBorder, topBorder, countForArea((loadedRegion.width + leftBorder + rightBorder)*topBorder));
		}
		
		loadedRegion.left -= leftBorder;
		loadedRegion.top -= topBorder;
		loadedRegion.width += leftBorder + rightBorder;
		loadedRegion.height += bottomBorder + topBorder;
		
		trimLoadedRegion();
	}
	
	private void trimLoadedRegion()
	{
		float maxLeft = region.left - EDGE_MARGIN;
		float maxTop = region.top - EDGE_MARGIN;
		float maxRight = region.left + region.width + EDGE_MARGIN;
		float maxBottom = region.top + region.height + EDGE_MARGIN;
		
		cullParticles(layers[0]);
		cullParticles(layers[1]);
		cullParticles(layers[2]);
		cullParticles(layers[3]);
		
		float oldLeft = loadedRegion.left;
		float oldTop = loadedRegion.top;
		// Width and height are computed from the old left and top, because those edges may have
		// just moved inward.
		loadedRegion.left = Math.max(maxLeft, loadedRegion.left);
		loadedRegion.top = Math.max(maxTop, loadedRegion.top);
		loadedRegion.width = Math.min(maxRight,oldLeft + loadedRegion.width) - loadedRegion.left;
		loadedRegion.height = Math.min(maxBottom,oldTop + loadedRegion.height) - loadedRegion.top;
	}
	
	private void cullParticles(DynamicParticleGroup particles)
	{
		float maxLeft = region.left - EDGE_MARGIN;
		float maxTop = region.top - EDGE_MARGIN;
		float maxRight = region.left + region.width + EDGE_MARGIN;
		float maxBottom = region.top + region.height + EDGE_MARGIN;
		
		// Particles are collected first and removed after the loop, so the list is not changed
		// while it is being iterated.
		List toRemove = new ArrayList();
		List particleObjs = particles.getParticles();
		for (Object obj : particleObjs)
		{
			BaseParticle particle = (BaseParticle)obj;
			float x = particle.getX();
			float y = particle.getY();
			if (x < maxLeft || x > maxRight || y < maxTop || y > maxBottom)
				toRemove.add(particle);
		}
		particleObjs.removeAll(toRemove);
	}
	
	private void spawnStars(float left, float top, float width, float height, int target)
	{
		Color[] starColours = {
			new Color(255, 255, 255)
		};

		for (int i = 0; i < target; i++)
		{
			// The product of two uniform random numbers skews sizes toward 6.5, with a maximum
			// just below 11.
			float size = 6.5f + 4.5f * ((float)Math.random() * (float)Math.random());
			// Positions are truncated to whole units.
			float starX = (int) (left + (width * Math.random()));
			float starY = (int) (top + (height * Math.random()));
			Color baseColor = starColours[(int)(Math.random() * starColours.length)];
			float brightness = (float)Math.random();
			if (brightness < 1)
				brightness = 1;
			brightness *= 0.75f;
			Color color = new Color((int) (baseColor.getRed() * brightness),
										  (int) (baseColor.getGreen() * brightness),
										  (int) (baseColor.getBlue() * brightness), 200);

			int type = 0;
			// Four equal chances pick the texture, and the same index picks the layer, so each
			// layer holds a single star texture.
			float rand = (float) Math.random();
			if (rand < 0.25f) type = 0;
			else if (rand < 0.5f) type = 1;
			else if (rand < 0.75f) type = 2;
			else type = 3;

			SmoothParticle star = new SmoothParticle(color, size);
			star.setTexture(starTextures[type]);
			star.setMaxAge(1);
			star.setPos(starX, starY);
			star.setRampUpPeriod(0);
			layers[type].add(star);
		}
	}
	
	public void render2(float left, float top)
	{
		// The layers are drawn in index order, each with the same left/top offset.
		layers[0].render(left, top);
		layers[1].render(left, top);
		layers[2].render(left, top);
		layers[3].render(left, top);
	}
	
}
