/*
 * Draws a ring around one entity, but only while the player's fleet has that entity as its
 * interaction target.
 */
package com.fs.starfarer.campaign.ui;

import com.fs.starfarer.GameColors;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.renderers.RingRenderer;

import org.lwjgl.util.vector.Vector2f;

/**
 * The ring around an entity that the player's fleet is heading to interact with.
 */
public class SelectionIndicator {

	private final SectorEntityToken entity;

	public SelectionIndicator(SectorEntityToken entity) {
		this.entity = entity;
	}

	public void render(float alphaMult) {
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		// Nothing is drawn without a player fleet. The target is compared by identity, so an equal
		// but distinct token does not count.
		if (player == null || player.getInteractionTarget() != entity) return;
		Vector2f loc = entity.getLocation();
		// The ring's radius is the entity's radius plus 10, so a radius of 50 gives 60, and its
		// width is 2. Both alphas are 255, so only alphaMult fades it.
		RingRenderer.drawRing(null, loc.x, loc.y, 0f, 360f, 10f, entity.getRadius() + 10f, 2f,
				GameColors.INDICATOR_COLOR, 255, 255, alphaMult, false);
	}
}
