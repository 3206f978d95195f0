/*
 * Tracks the burn and its cooldown as day counts: advance converts frame time with the campaign
 * clock and counts down the burn first, the cooldown only when no burn runs. The speed multiplier
 * is keyed by ID, and deactivate, on expiry or battle, removes it and starts the cooldown.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.campaign.CampaignEngine;

import java.util.EnumSet;

import org.lwjgl.opengl.GL11;

/**
 * The fleet's emergency burn: for a day it travels at twice its speed and glows above the map,
 * then it can't burn again for two days. Joining a battle ends the burn.
 */
public class EmergencyBurnAbility implements AbilityPlugin {

	public static final String ID = "emergency_burn";
	public static final float DURATION_DAYS = 1f;
	public static final float COOLDOWN_DAYS = 2f;
	public static final float SPEED_MULT = 2f;

	private CampaignFleet fleet;
	private float activeDaysLeft = 0f;
	private float cooldownDaysLeft = 0f;

	public EmergencyBurnAbility(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public void activate() {
		// Refused while burning or cooling down, so a burn cannot be restarted or extended.
		if (activeDaysLeft > 0 || cooldownDaysLeft > 0) return;
		activeDaysLeft = DURATION_DAYS;
		fleet.getStats().getMovementSpeedMod().modifyMult(ID, SPEED_MULT);
	}

	public void advance(float amount) {
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		if (activeDaysLeft > 0) {
			activeDaysLeft -= days;
			// The overshoot past zero is dropped: the cooldown starts at the full two days rather
			// than taking the rest of this frame's time.
			if (activeDaysLeft <= 0) deactivate();
		} else if (cooldownDaysLeft > 0) {
			cooldownDaysLeft -= days;
		}
	}

	private void deactivate() {
		activeDaysLeft = 0f;
		cooldownDaysLeft = COOLDOWN_DAYS;
		fleet.getStats().getMovementSpeedMod().unmodify(ID);
	}

	public boolean isActiveOrInProgress() {
		return activeDaysLeft > 0;
	}

	public void fleetJoinedBattle(BattleAPI battle) {
		if (isActiveOrInProgress()) deactivate();
	}

	public void fleetLeftBattle(BattleAPI battle, boolean engagedInHostilities) {
	}

	public void fleetOpenedMarket(MarketAPI market) {
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		if (!isActiveOrInProgress()) return null;
		return EnumSet.of(CampaignEngineLayers.ABOVE);
	}

	/** An orange glow around the fleet, fading out toward its edge. */
	public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
		float x = fleet.getLocation().x;
		float y = fleet.getLocation().y;
		float radius = fleet.getRadius() * 2f;
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		// The centre vertex is orange at half opacity scaled by the viewport's alpha, each rim
		// vertex the same orange fully transparent, so the fan fades outward; additive blending
		// brightens what lies beneath.
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glColor4f(1f, 0.6f, 0.2f, 0.5f * viewport.getAlphaMult());
		GL11.glVertex2f(x, y);
		GL11.glColor4f(1f, 0.6f, 0.2f, 0f);
		// i runs from 0 to 32 inclusive, so the last rim vertex repeats the first and closes the
		// circle of 32 segments.
		for (int i = 0; i <= 32; i++) {
			double a = Math.PI * 2 * i / 32;
			GL11.glVertex2f(x + (float) Math.cos(a) * radius, y + (float) Math.sin(a) * radius);
		}
		GL11.glEnd();
	}
}
