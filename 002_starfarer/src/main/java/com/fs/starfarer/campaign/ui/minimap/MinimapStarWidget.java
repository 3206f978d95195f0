/*
 * Draws one star on the minimap as a tinted glow sprite whose size comes from the star's radius
 * and the minimap config, and pulses a highlight while the mouse hovers over it. The constructor
 * fixes size and colour once. processInputImpl starts or stops the highlight and can forward left
 * clicks to the minimap's delegate. advanceImpl moves the highlightPulse fader forward, and
 * renderImpl reads its brightness to draw the additive glow. A tooltip is attached only when the
 * config enables star tooltips and this star is its system's primary star.
 */
package com.fs.starfarer.campaign.ui.minimap;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.ui.impl.StarSystemTooltipFactory;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

import java.awt.Color;

public class MinimapStarWidget extends UIComponent {
	
	boolean highlighted = false;
	/**
	 * Drives the hover glow: highlight() sets it bouncing and unhighlight() stops it, while
	 * renderImpl reads its brightness.
	 */
	Fader highlightPulse = new Fader(0, 0.5f, 0.5f);
	CampaignPlanet star;
	Sprite sprite;
	float angle = 0f;
	public float size;
	final Minimap minimap;
	
	boolean makeDim = false;
	private Color color;
	
	
	public MinimapStarWidget(CampaignPlanet star, final Minimap minimap) {
		this.minimap = minimap;
		this.star = star;
		this.sprite = new Sprite(StarfarerSettings.getSpriteName("backgrounds", "star0"));
		
		color = star.getSpec().getIconColor();
		
		
		float radius = star.getRadius();
		
		float minSize = 250f;
		float maxSize = 1000f;
		
		// Maps radius from 250..1000 onto 0..1 with no upper clamp, e.g. radius 625 gives
		// (625-250)/750 = 0.5, radius 1750 gives 2.0 and radius 100 gives 0.
		float scale = (radius - minSize);
		if (scale < 0) scale = 0;
		scale /= (maxSize - minSize);
		
		if (star.getContainingLocation() instanceof StarSystem &&
				((StarSystem) star.getContainingLocation()).getType() == StarSystemGenerator.StarSystemType.NEBULA) {
			// Stars in nebula systems get the fixed scale of 2, and their colour is rescaled so
			// the brightest channel becomes 155, e.g. (200,100,50) is multiplied by 0.775.
			scale = 2f;
			float mag = color.getRed();
			if (color.getGreen() > mag) mag = color.getGreen();
			if (color.getBlue() > mag) mag = color.getBlue();
			// scale so that the brightest channel ends up at 155
			color = ColorUtil.scaleColor(color, 155f/mag);
		}
		size = minimap.getConfig().starBaseSize + scale * minimap.getConfig().starSizeScale;
		
		
		setSize(size, size);
		
		if (minimap.getConfig().showStarTooltips) {
			// The tooltip is attached only for the system's own primary star, so a star that is
			// not its system's main star gets no tooltip.
			if (star != null && star.getContainingLocation() instanceof StarSystemAPI) {
				StarSystemAPI system = (StarSystemAPI) star.getContainingLocation();
				if (system.getStar() == star) {
					StandardTooltipV2 tooltip = StarSystemTooltipFactory.createTooltip(system);
					tooltip.setBeforeShowing(new Runnable() {
						public void run() {
							// Places the tooltip just past the widget's half-size, so it tracks
							// the final size computed above.
							setTooltipPositionRelativeToAnchor(-2, size/2 + 2, MinimapStarWidget.this);
						}
					});
					setTooltip(0, tooltip);
				}
			}
		}
	}

	
	public void highlight() {
		highlighted = true;
		highlightPulse.setBounce(true, true);
		highlightPulse.forceOut();
	}
	
	public void unhighlight() {
		highlightPulse.setBounce(false, true);
		highlightPulse.forceOut();
		highlighted = false;
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}

	public void advanceImpl(float amount) {
		highlightPulse.advance(amount);


	}
	
	@Override
	protected void processInputImpl(InputEventList eventList) {
		
		// Precedence groups this as (tooltips enabled and a tooltip exists) or stars clickable, so
		// hover highlighting also runs for clickable stars that have no tooltip.
		if (minimap.getConfig().showStarTooltips && getTooltip() != null || minimap.getConfig().starsClickable) {
			boolean gotMouseInput = false;
			for (InputEvent event : eventList) {
				if (event.isConsumed()) continue;
				
				if (event.isMouseMoveEvent() && getPosition().containsEvent(event)) {
					gotMouseInput = true;
					
					
					// Only restarts the pulse when it is not already bouncing, so continued mouse
					// movement does not reset the glow each frame; bringToTop keeps the hovered
					// star drawn above its neighbours.
					if (!highlightPulse.isBounceUp()) {
						highlight();
						getParent().bringToTop(this);
					}
				}
			}
			
			// Any input pass without an unconsumed mouse move inside the bounds ends the
			// highlight, even if the cursor is still resting there.
			if (!gotMouseInput) {
				unhighlight();
			}
		}

		if (minimap.getConfig().starsClickable && minimap.getDelegate() != null) {
			for (InputEvent event : eventList) {
				if (event.isConsumed()) continue;
				
				if (event.isLMBDownEvent() && getPosition().containsEvent(event)) {
					// Consuming the press stops other components from also handling the same
					// click.
					event.consume();
					minimap.getDelegate().starClicked(star);
				}
			}
		}
	}
	

	public void renderImpl(float alphaMult) {
		if (makeDim) {
			alphaMult *= 0.33f;
		}
		
		float x = getCenterX();
		float y = getCenterY();
		
		
		boolean nebula = star.getContainingLocation() instanceof StarSystem && 
					((StarSystem) star.getContainingLocation()).getType() == StarSystemGenerator.StarSystemType.NEBULA;
		
		sprite.setAngle(0);
		sprite.setNormalBlend();
		sprite.setColor(color);
		sprite.setAlphaMult(alphaMult);
		sprite.setSize(size, size);
		
		if (nebula) {
			// Nebula stars get four extra copies offset diagonally by a fifteenth of the size,
			// e.g. size 30 gives a 2-pixel offset, which spreads the glow.
			float offset = size / 15f;
			sprite.renderAtCenter(x + offset, y + offset);
			sprite.renderAtCenter(x + offset, y - offset);
			sprite.renderAtCenter(x - offset, y + offset);
			sprite.renderAtCenter(x - offset, y - offset);
		}
		sprite.renderAtCenter(x, y);
		
		float fade = highlightPulse.getBrightness();

		if (fade > 0) {
			// The glow is drawn at half the fader brightness: at full brightness the rotated
			// additive copy grows by 10 pixels, then a white copy is drawn at the base size.
			fade *= 0.5f;
			sprite.setAdditiveBlend();
			sprite.setAlphaMult(alphaMult * fade);
			sprite.setAngle(45);
			sprite.setSize(size * 1f + fade * 20, size * 1f + fade * 20);
			sprite.renderAtCenter(x, y);
			sprite.setAlphaMult(alphaMult * fade);
			sprite.setColor(Color.white);
			sprite.setSize(size * 1f, size * 1f);
			sprite.renderAtCenter(x, y);
		}
	}

	public boolean isMakeDim() {
		return makeDim;
	}

	public void setMakeDim(boolean makeDim) {
		this.makeDim = makeDim;
	}


	public Fader getHighlightPulse() {
		return highlightPulse;
	}


	public CampaignPlanet getStar() {
		return star;
	}


	public Sprite getSprite() {
		return sprite;
	}


	public float getSize() {
		return size;
	}


	public Minimap getMinimap() {
		return minimap;
	}


	public Color getColor() {
		return color;
	}
	
	
	
	
}
