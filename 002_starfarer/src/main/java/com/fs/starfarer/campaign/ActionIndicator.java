/*
 * Draws a timed ping around a campaign entity. A fader runs over the spec's duration, and each
 * render turns its brightness into a ring radius, width and alpha. The spec comes from either a
 * ping type id or a custom spec, and readResolve rebuilds it and the renderer after loading.
 * Owners call advance each frame and drop the indicator once canCleanUp returns true.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.campaign.util.IndicatorRenderer;
import com.fs.starfarer.loading.SpecStore;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ActionIndicator implements DoNotObfuscate {

	private Color colorOverride;
	private String pingType;
	private SectorEntityToken entity;
	private CampaignPingSpec custom;
	
	private transient CampaignPingSpec spec;
	private Fader fader;
	private transient IndicatorRenderer indicator;
	
	public ActionIndicator(SectorEntityToken entity, String pingType, Color colorOverride) {
		this.entity = entity;
		this.pingType = pingType;
		this.colorOverride = colorOverride;
		
		readResolve();
		
		fader = new Fader(0f, spec.getDuration(), 0f, false, false);
		fader.fadeIn();
	}

	public ActionIndicator(SectorEntityToken entity, CampaignPingSpec custom) {
		this.entity = entity;
		this.custom = custom;
		
		readResolve();
		
		fader = new Fader(0f, spec.getDuration(), 0f, false, false);
		fader.fadeIn();
	}
	
	/**
	 * Shared by both constructors and also run on load to rebuild the transient fields. The
	 * pingType is looked up when it is set; otherwise the custom spec is used.
	 */
	protected Object readResolve() {
		indicator = new IndicatorRenderer(entity);
		if (pingType != null) {
			spec = SpecStore.getSpec(CampaignPingSpec.class, pingType);
		} else {
			spec = custom;
		}
		return this;
	}
	
	public boolean canCleanUp() {
		return fader.isFadedIn();
	}
	
	public void render(ViewportAPI v) {
		if (!entity.isInCurrentLocation()) return;
		
		float alphaMult = v.getAlphaMult() * spec.getAlphaMult();
		
		float prog = fader.getBrightness();
		boolean invert = spec.isInvert();
		if (invert) prog = 1f - prog;
		// Eases the growth curve: the value is squared when inverted and square-rooted otherwise,
		// so a prog of 0.25 gives 0.0625 or 0.5.
		float adj = prog;
		if (invert) {
			adj = adj * adj;
		} else {
			adj = (float) Math.sqrt(adj);
		}
		
		// The radius starts at minRange or the entity radius, whichever is larger. It ignores
		// minRange when that is zero or less, and it is capped at 10000 before the growth term is
		// added.
		float baseRadius = Math.max(spec.getMinRange(), entity.getRadius());
		if (spec.getMinRange() <= 0) {
			baseRadius = entity.getRadius();
		}
		if (baseRadius > 10000f) {
			baseRadius = 10000f;
		}
		baseRadius += spec.getRange() * adj;
		
		if (!v.isNearViewport(entity.getLocation(), baseRadius + 100f)) return;
		
		float in = spec.getInFraction();
		if (invert) in = 0.5f;
		
		float mult = 1f;
		
		// Alpha rises to 1 at the in fraction and then falls back to 0. With in at 0.25, a prog of
		// 0.1 gives 0.4, and a prog of 0.625 gives 1 - 0.375/0.75 = 0.5.
		if (prog < in) {
			mult = prog / in; // from 0 to 1
		} else {
			mult = 1f - (prog - in) / (1f - in); // from 1 to 0
			if (mult < 0f) mult = 0f;
		}
		alphaMult *= mult;
		
		if (alphaMult <= 0) return;
		
		Vector2f loc = entity.getLocation();
		indicator.setRadius(baseRadius);
		if (colorOverride != null) {
			indicator.setColors(colorOverride, null, 0);
		} else {
			if (spec.isUseFactionColor()) {
				indicator.setColors(entity.getFaction().getColor(), 
								 entity.getFaction().getSecondaryUIColor(), 
								 entity.getFaction().getSecondarySegments());
			} else {
				indicator.setColors(spec.getColor(), null, 0);
			}
		}
		indicator.setAdditiveBlend(true);
		// The width keeps at least a tenth of its value even as alpha fades to zero.
		indicator.setWidth(spec.getWidth() * Math.min(0.1f + mult, 1f));
		indicator.setVisible(true);
		// The renderer's own fader is forced in on every frame, so all fading comes from the
		// alphaMult computed above.
		indicator.getFader().forceIn();
		indicator.render(loc.x, loc.y, alphaMult);
	}

	
	public void advance(float amount) {
		fader.advance(amount);
	}
	
}
