/*
 * Draws the mark as one full ring at the radius it was built with. Its name comes from the
 * target's name at the time of construction. The ring colour comes from the target's planet spec
 * when the target is a CampaignPlanet. It draws only on the STATIONS layer and is skipped when far
 * from the viewport.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.NascentGravityWellAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.renderers.RingRenderer;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

/**
 * The mark a planet leaves in hyperspace: a faint ring of the given radius, in the colour of the
 * planet's icon.
 */
public class NascentGravityWell extends BaseCampaignEntity implements NascentGravityWellAPI {

	private final SectorEntityToken target;
	private final float radius;
	private EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.STATIONS);

	public NascentGravityWell(SectorEntityToken target, float radius) {
		// Built with a null id; the target must not be null, as its name is read at once.
		super(null);
		this.target = target;
		this.radius = radius;
		// Copied once, so later renames of the target aren't reflected.
		setName(target.getName());
		addTag("nascent_gravity_well");
	}

	public float getRadius() {
		return radius;
	}

	public boolean isStar() {
		return false;
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// The 100-unit margin keeps rings just off screen from popping in late.
		if (!viewport.isNearViewport(getLocation(), radius + 100f)) return;
		Color color = Color.white;
		// Any other kind of target gets a white ring.
		if (target instanceof CampaignPlanet) {
			color = ((CampaignPlanet) target).getSpec().getIconColor();
		}
		Vector2f loc = getLocation();
		RingRenderer.drawRing(null, loc.x, loc.y, 0f, 360f, 10f, radius, radius * 0.5f, color,
				100, 0, viewport.getAlphaMult(), true);
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}
}
