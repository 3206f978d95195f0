/* Plain stand-in for the engine's drawing of one ship of a campaign fleet: a small arrow in its
 * faction's colour at its place in the fleet's formation, with the warp jitter of a jump. */
package com.fs.starfarer.campaign.fleet;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CampaignFleetMemberView {

	private final FleetMember member;
	private final CampaignFleet fleet;
	private Vector2f offset = new Vector2f();

	private float extraAlphaMult = 1f;

	// the jitter rises over jitterIn seconds, then falls over jitterOut seconds
	private float jitterIn, jitterOut, jitterElapsed;
	private boolean jittering = false;
	private Color jitterColor;
	private int jitterCopies;
	private float jitterRange;

	public CampaignFleetMemberView(FleetMember member, CampaignFleet fleet) {
		this.member = member;
		this.fleet = fleet;
	}

	public FleetMember getMember() {
		return member;
	}

	public void setOffset(float x, float y) {
		offset.set(x, y);
	}

	public Vector2f getAbsoluteLocation() {
		return Vector2f.add(fleet.getLocation(), offset, new Vector2f());
	}

	public Vector2f getAbsoluteVelocity() {
		return fleet.getVelocity();
	}

	public void setExtraAlphaMult(float extraAlphaMult) {
		this.extraAlphaMult = extraAlphaMult;
	}

	public void setJitter(float in, float out, Color color, int copies, float range) {
		jitterIn = in;
		jitterOut = out;
		jitterElapsed = 0f;
		jitterColor = color;
		jitterCopies = copies;
		jitterRange = range;
		jittering = true;
	}

	public boolean isJittering() {
		return jittering;
	}

	private float getJitterLevel() {
		if (!jittering) return 0f;
		if (jitterElapsed < jitterIn) return jitterElapsed / jitterIn;
		if (jitterOut <= 0) return 1f;
		return Math.max(0f, 1f - (jitterElapsed - jitterIn) / jitterOut);
	}

	public void advance(float amount) {
		if (!jittering) return;
		jitterElapsed += amount;
		if (jitterElapsed >= jitterIn + jitterOut) jittering = false;
	}

	public void render(Color color, float alphaMult) {
		float alpha = alphaMult * extraAlphaMult;
		if (alpha <= 0) return;
		Vector2f loc = getAbsoluteLocation();
		float size = 4f + 2f * member.getHullSpec().getHullSize().ordinal();
		drawArrow(loc.x, loc.y, size, color, alpha);

		float level = getJitterLevel();
		if (level > 0 && jitterColor != null) {
			for (int i = 0; i < jitterCopies; i++) {
				float dx = ((float) Math.random() - 0.5f) * 2f * jitterRange * level;
				float dy = ((float) Math.random() - 0.5f) * 2f * jitterRange * level;
				drawArrow(loc.x + dx, loc.y + dy, size, jitterColor, alphaMult * level * 0.5f);
			}
		}
	}

	private void drawArrow(float x, float y, float size, Color color, float alpha) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(fleet.getFacing(), 0, 0, 1);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.min(1f, alpha)));
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glVertex2f(size, 0);
		GL11.glVertex2f(-size, size * 0.6f);
		GL11.glVertex2f(-size, -size * 0.6f);
		GL11.glEnd();
		GL11.glPopMatrix();
	}
}
