/*
 * Holds a jump point's destinations, ring radius, ring colour and an open fader. The three visual
 * setters each pick the colour and the related planet together. open, forceOpen and forceClose
 * drive the fader. advance ticks the fader each frame and, outside hyperspace, starts fading out
 * as soon as the ring is fully open, so opening it inside a system gives a brief pulse. render
 * reads the fader's brightness to scale the ring's opacity, and the point draws only on the
 * STATIONS layer.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.renderers.RingRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * A jump point: the destinations it leads to and a wormhole drawn as a ring that opens when a
 * fleet goes through. In hyperspace it stays open; in a system it closes again after opening.
 */
public class JumpPoint extends BaseCampaignEntity implements JumpPointAPI {

	/**
	 * Ring colour for a point that leads to open space, and the colour used until a visual setter
	 * is called.
	 */
	private static final Color STARFIELD_COLOR = new Color(150, 200, 255, 255);
	private static final Color HYPERSPACE_COLOR = new Color(255, 120, 200, 255);

	private List<JumpDestination> destinations = new ArrayList<JumpDestination>();
	private float radius = 100f;
	private SectorEntityToken relatedPlanet = null;
	private Color visualColor = STARFIELD_COLOR;
	/**
	 * Its brightness, from 0 to 1, sets how open the ring looks in render.
	 */
	private Fader openFader = new Fader(0f, 1f, 1f);
	private boolean autoCreateEntranceFromHyperspace = true;
	private EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.STATIONS);

	public JumpPoint(String id, String name) {
		super(id);
		setName(name);
		addTag("jump_point");
	}

	public void addDestination(JumpDestination destination) {
		destinations.add(destination);
	}

	public List<JumpDestination> getDestinations() {
		return destinations;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public SectorEntityToken getRelatedPlanet() {
		return relatedPlanet;
	}

	/**
	 * A point leading to a star is that star's anchor.
	 */
	public boolean isStarAnchor() {
		return relatedPlanet instanceof PlanetAPI && ((PlanetAPI) relatedPlanet).isStar();
	}

	public boolean isAutoCreateEntranceFromHyperspace() {
		return autoCreateEntranceFromHyperspace;
	}

	/**
	 * Without a CampaignPlanet (for example another kind of entity), the ring stays white.
	 */
	public void setStandardWormholeToStarOrPlanetVisual(SectorEntityToken planetOrStar) {
		relatedPlanet = planetOrStar;
		visualColor = Color.white;
		if (planetOrStar instanceof CampaignPlanet) {
			visualColor = ((CampaignPlanet) planetOrStar).getSpec().getIconColor();
		}
	}

	public void setStandardWormholeToStarfieldVisual() {
		relatedPlanet = null;
		visualColor = STARFIELD_COLOR;
	}

	public void setStandardWormholeToHyperspaceVisual() {
		relatedPlanet = null;
		visualColor = HYPERSPACE_COLOR;
	}

	public void open() {
		openFader.fadeIn();
	}

	public void forceOpen() {
		openFader.forceIn();
	}

	public void forceClose() {
		openFader.forceOut();
	}

	public boolean isStar() {
		return false;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		openFader.advance(amount);
		// In hyperspace the point stays open once opened; elsewhere reaching full brightness
		// immediately starts the fade back to closed.
		if (!isInHyperspace() && openFader.isFadedIn()) {
			openFader.fadeOut();
		}
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Skipped when off screen; the extra 100 is a margin so the ring isn't cut off at the
		// viewport edge.
		if (!viewport.isNearViewport(getLocation(), radius + 100f)) return;
		// A closed ring still shows at 35% opacity: brightness 0 gives 0.35, 0.5 gives 0.675 and 1
		// gives 1.0, all times the viewport's alpha.
		float alphaMult = viewport.getAlphaMult() * (0.35f + 0.65f * openFader.getBrightness());
		Vector2f loc = getLocation();
		RingRenderer.drawRing(null, loc.x, loc.y, 0f, 360f, 10f, radius, radius * 0.25f, visualColor,
				255, 0, alphaMult, true);
	}

	/**
	 * Returns the live set, so callers share it with this point.
	 */
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}
}
