/*
 * Holds a text label tied to an entity; advance adds elapsed time to age, which sets both how far
 * the text has risen and how faded it is, and isDone holds once age reaches duration.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.font.FontRepository;
import com.fs.graphics.font.TextLabel;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.CombatViewport;

import java.awt.Color;

import org.lwjgl.opengl.Display;

/**
 * A line of text above an entity that rises and fades out over its duration.
 */
public class CampaignFloatingText {

	private static final float RISE_PER_SECOND = 20f;

	private final SectorEntityToken entity;
	private final Color color;
	private final float duration;
	private float age = 0f;
	private boolean showWhenContact = false;
	private transient TextLabel label;

	public CampaignFloatingText(SectorEntityToken entity, String text, Color color, float duration) {
		this.entity = entity;
		this.color = color;
		this.duration = duration;
		label = new TextLabel(FontRepository.getFont("campaign"));
		label.setText(text);
	}

	public void advance(float amount) {
		age += amount;
	}

	public boolean isDone() {
		return age >= duration;
	}

	public boolean isShowWhenContact() {
		return showWhenContact;
	}

	/**
	 * Draws the text in screen pixels above where the entity shows in the campaign view.
	 */
	public void renderInScreenCoords(float alphaMult) {
		CombatViewport viewport = CampaignEngine.getInstance().getViewport();
		// Maps world x to pixels through the visible rectangle: with LLX 1000, visible width 2000
		// and a 1000-pixel display, an entity at x 2000 lands at pixel 500.
		float sx = (entity.getLocation().x - viewport.getLLX()) / viewport.getVisibleWidth() * Display.getWidth();
		// Starts from the entity's top edge, its centre plus its radius.
		float sy = (entity.getLocation().y + entity.getRadius() - viewport.getLLY()) / viewport.getVisibleHeight() * Display.getHeight();
		// A zero duration gives fade zero rather than dividing by zero; with duration 2 and age
		// 0.5 the fade is 0.75.
		float fade = duration > 0 ? 1f - age / duration : 0f;
		label.setColor(ColorUtil.withAlpha(color, (int) (color.getAlpha() * Math.max(0f, fade) * alphaMult)));
		// The text climbs 20 pixels per second of age, so at age 0.5 it sits 10 pixels up.
		label.render(sx, sy + age * RISE_PER_SECOND);
	}
}
