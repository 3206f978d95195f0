/* Plain stand-in for the engine's drawing of a campaign fleet: one view per ship in a ring
 * formation around the fleet, each leaving a contrail while the fleet moves. */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.loading.specs.EngineSlot;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CampaignFleetView {

	private final CampaignFleet fleet;
	private Map<FleetMember, CampaignFleetMemberView> views = new LinkedHashMap<FleetMember, CampaignFleetMemberView>();
	private ContrailEngineV2 contrails = new ContrailEngineV2();
	private SectorEntityToken lightSource;
	private Color lightColor;

	public CampaignFleetView(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public List<CampaignFleetMemberView> getViews() {
		return new ArrayList<CampaignFleetMemberView>(views.values());
	}

	public void setLightSource(SectorEntityToken lightSource, Color lightColor) {
		this.lightSource = lightSource;
		this.lightColor = lightColor;
	}

	/** One view per member, placed on rings around the fleet's centre. */
	public void updateViews() {
		Map<FleetMember, CampaignFleetMemberView> updated = new LinkedHashMap<FleetMember, CampaignFleetMemberView>();
		List<FleetMember> members = fleet.getFleetData().getMembersNoSync();
		int i = 0;
		for (FleetMember member : members) {
			if (member.isNull()) continue;
			CampaignFleetMemberView view = views.get(member);
			if (view == null) {
				view = new CampaignFleetMemberView(member, fleet);
				contrails.initContrail(view, new Color(255, 255, 255, 255), 8f, 2f, 5f, 100f, 1f,
						ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW, true);
			}
			float radius = i == 0 ? 0f : 10f + 8f * (float) Math.sqrt(i);
			Vector2f offset = new Vector2f((float) Math.cos(i * 2.4f) * radius, (float) Math.sin(i * 2.4f) * radius);
			view.setOffset(offset.x, offset.y);
			updated.put(member, view);
			i++;
		}
		for (CampaignFleetMemberView old : views.values()) {
			if (!updated.containsValue(old)) contrails.removeContrail(old);
		}
		views = updated;
	}

	public void advance(float amount) {
		boolean moving = fleet.getVelocity().lengthSquared() > 1f;
		for (CampaignFleetMemberView view : views.values()) {
			view.advance(amount);
			if (moving) {
				contrails.addPoint(view, view.getAbsoluteLocation(), new Vector2f(), 0.5f);
			}
		}
		contrails.advance(amount);
	}

	public void render(float alphaMult) {
		contrails.render(alphaMult);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		for (CampaignFleetMemberView view : views.values()) {
			view.render(getColor(view), alphaMult);
		}
	}

	private Color getColor(CampaignFleetMemberView view) {
		Color color = fleet.getFaction().getColor();
		if (lightSource == null || lightColor == null) return color;
		// lit ships take on a little of the light's colour
		return new Color((color.getRed() * 3 + lightColor.getRed()) / 4,
				(color.getGreen() * 3 + lightColor.getGreen()) / 4,
				(color.getBlue() * 3 + lightColor.getBlue()) / 4, color.getAlpha());
	}
}
