/*
 * A particle's life runs on elapsed time: advance adds time and lifts it, isActive holds until
 * duration, and render then fades its alpha linearly over FADE_TIME until isFinished. The number
 * form shows its rounded amount and lasts one second unless setDuration changes it. The text form
 * shows its text and ignores amount. Render creates the label on its first call and reuses it
 * after that.
 */
package com.fs.starfarer.renderers;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.font.FontRepository;
import com.fs.graphics.font.TextLabel;
import com.fs.starfarer.combat.entity.CollisionEntity;

/**
 * A floating number or line of text: it rises while its duration lasts, then fades out. A number
 * particle can take more of its amount, which starts its time again.
 */
public class Particle {
	private static final float RISE_SPEED = 20f;
	private static final float FADE_TIME = 0.5f;

	private final Vector2f position;
	private final Color color;
	private final String text;
	private float amount;
	private float duration = 1f;
	private float elapsed = 0;
	private CollisionEntity type;
	private CollisionEntity group;
	private TextLabel label;

	public Particle(float x, float y, float amount, Color color) {
		this.position = new Vector2f(x, y);
		this.amount = amount;
		this.color = color;
		this.text = null;
	}

	public Particle(float x, float y, String text, Color color, float duration) {
		this.position = new Vector2f(x, y);
		this.text = text;
		this.color = color;
		this.duration = duration;
	}

	public void advance(float amount) {
		elapsed += amount;
		// The particle rises at RISE_SPEED units per second both while active and while fading.
		position.y += RISE_SPEED * amount;
	}

	/** Still within its duration, before it fades. */
	public boolean isActive() {
		return elapsed < duration;
	}

	public boolean isFinished() {
		return elapsed >= duration + FADE_TIME;
	}

	/**
	 * Resetting elapsed to 0 makes a fading particle fully opaque again, and it lasts another full
	 * duration.
	 */
	public void extend(float amount) {
		this.amount += amount;
		elapsed = 0;
	}

	public void render(float alphaMult) {
		if (isFinished()) return;
		// Past its duration, the particle fades linearly; with duration 1 and elapsed 1.25, fade
		// is 1 - 0.25 / 0.5 = 0.5.
		float fade = isActive() ? 1f : 1f - (elapsed - duration) / FADE_TIME;
		if (label == null) label = new TextLabel(FontRepository.getFont("particle"));
		label.setText(text != null ? text : String.valueOf(Math.round(amount)));
		label.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(color.getAlpha() * fade * alphaMult)));
		label.render(position.x, position.y);
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public CollisionEntity getType() {
		return type;
	}

	public void setType(CollisionEntity type) {
		this.type = type;
	}

	public void setGroup(CollisionEntity group) {
		this.group = group;
	}

	public Color getColor() {
		return color;
	}

	public Vector2f getPosition() {
		return position;
	}
}
