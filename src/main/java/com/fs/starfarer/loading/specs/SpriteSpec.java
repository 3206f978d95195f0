package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.entity.ExactBounds;

/**
 * A hull's sprite: its texture, drawn size, centre (from the sprite's lower left corner),
 * collision radius and outline.
 */
public class SpriteSpec {
	private String texturePath;
	private float width;
	private float height;
	private float centerX;
	private float centerY;
	private float collisionRadius;
	private ExactBounds bounds;

	/**
	 * Every field stays zero and the texture path and bounds stay null until set.
	 */
	public SpriteSpec() {
	}

	/**
	 * Bounds are not taken here; they stay null until setBounds is called.
	 */
	public SpriteSpec(String texturePath, float width, float height, float centerX, float centerY, float collisionRadius) {
		this.texturePath = texturePath;
		this.width = width;
		this.height = height;
		this.centerX = centerX;
		this.centerY = centerY;
		this.collisionRadius = collisionRadius;
	}

	public String getTexturePath() {
		return texturePath;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Only the drawn size changes; the centre and collision radius keep their values.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenter(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public float getCollisionRadius() {
		return collisionRadius;
	}

	/** The hull's outline relative to its centre; null when it has none. */
	public ExactBounds getBounds() {
		return bounds;
	}

	public void setBounds(ExactBounds bounds) {
		this.bounds = bounds;
	}
}
