/*
 * Models a faction-owned orbital station drawn on the stations layer, with cargo holding
 * mothballed ships of its faction. The constructor resolves the faction and sizes the sprite from
 * the radius. It then calls readResolve, which loads the sprite named by category and key, builds
 * the shadow mask and applies the faction's indicator colours; the same method restores these
 * after loading. Unlike CampaignAsteroid, the station keeps its own light source field, and render
 * shades it only when that field is set.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.starfarer.GameColors;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.OrbitalStationAPI;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.IndicatorShape;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CampaignOrbitalStation extends BaseCampaignEntity implements DoNotObfuscate, OrbitalStationAPI {
	
	private transient Sprite shadowMask;
	private transient Sprite sprite;
	
	private float width;
	private float height;
	private float radius;
	
	/**
	 * Shadow direction comes from this entity's location; when it is null, render draws the
	 * station unshaded.
	 */
	private CampaignEntity lightSource;

	private CargoData cargo = new CargoData(false);
	
	private final String category;
	private final String key;
		
	private EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.STATIONS);
	
	public CampaignOrbitalStation(String id, String name, String factionId, CampaignEntity lightSource) {
		// Defaults to the "stations" category, the "default_station" key and a radius of 75.
		this(id, name, factionId, "stations", "default_station", 75f, lightSource);
	}
	
	public CampaignOrbitalStation(String id, String name, String factionId, String category, String key, float radius, CampaignEntity lightSource) {
		super(id);
		
		this.category = category;
		this.key = key;
		setName(name);
		
		this.lightSource = lightSource;
		
		// A missing faction id falls back to "neutral", and that id also seeds the mothballed
		// ships.
		if (factionId == null) factionId = "neutral";
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
		
		this.radius = radius;
		// Side is r divided by the square root of two, so the square's diagonal equals the radius;
		// a radius of 75 gives a side of about 53.03.
		width = (float) Math.sqrt((radius * radius) / 2f);
		height = width;
		readResolve();
		
		IndicatorShape shape = IndicatorShape.CIRCLE;
		Color color = GameColors.INDICATOR_COLOR;
		
		cargo.initMothballedShips(factionId);
		
		getIndicator().setColors(getFaction().getSpec().getColor(), 
				getFaction().getSpec().getSecondaryUIColor(), 
				getFaction().getSpec().getSecondarySegments());
		
		addTag("station");
	}
	
	public Sprite getSprite() {
		return sprite;
	}

	@Override
	protected Object readResolve() {
		super.readResolve();
		
		getIndicator().setColors(getFaction().getSpec().getColor(), 
				getFaction().getSpec().getSecondaryUIColor(), 
				getFaction().getSpec().getSecondarySegments());
		
		// The sprite path comes from the settings lookup for this category and key, so changing
		// either changes the station's art.
		String spritePath = StarfarerSettings.getSpriteName(category, key);
		
		sprite = new Sprite(spritePath);
		sprite.setSize(width, height);
		
		shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
		// The mask is 1.5 times the sprite's side, about 79.5 for a radius of 75.
		shadowMask.setSize(height * 1.5f, height * 1.5f);

		return this;
	}

	@Override
	public CargoData getCargo() {
		return cargo;
	}

	@Override
	public String getFullName() {
		return getName();
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
	
	}
	
	public float getSelectionSize() {
		return radius;
	}

	@Override
	public float getRadius() {
		// Selection, and through it getRadius, uses the full radius rather than the smaller sprite
		// side.
		return getSelectionSize();
	}

	@Override
	public void render(CampaignEngineLayers layers, CombatViewport viewport) {
		// skip rendering when far off-screen
		if (!viewport.isNearViewport(getLocation(), Math.max(width, height) + 100f)) return;
		
		if (layers == CampaignEngineLayers.STATIONS) {
			float alphaMult = viewport.getAlphaMult();
			
			// Drawn rotated 90 degrees less than the facing.
			sprite.setAngle(getFacing() - 90f);
			
			Vector2f loc = getLocation();
			sprite.setNormalBlend();
			sprite.setAlphaMult(alphaMult);
			sprite.renderAtCenter(loc.x, loc.y);
			
			if (lightSource != null) {
				// 1.41 approximates the square root of two, so the marked square covers the mask
				// at any rotation, plus one unit of padding per side.
				float maskSize = shadowMask.getWidth() * 1.41f;
				float maskWidth = maskSize;
				float maskHeight = maskSize;
				
				// mark the alpha channel over the area covered by the shadow mask
				GL11.glColorMask(false, false, false, true);
				GL11.glPushMatrix();
				GL11.glTranslatef(loc.x, loc.y, 0f);
				ShapeRenderer.drawRect(0f - maskWidth/2f - 1f, 0f - maskHeight/2f - 1f, maskWidth + 2f, maskHeight + 2f, ShapeRenderer.MASK_BLEND, 0f);
				GL11.glPopMatrix();

				// render the sprite again into the marked area
				sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
				sprite.renderAtCenter(loc.x, loc.y);
				
				
				// apply the shadow mask, rotated towards the light source
				float angle = Utils.getAngle(getLocation(), lightSource.getLocation());

				shadowMask.setAlphaMult(alphaMult);
				shadowMask.setAngle(angle);
				// Multiplies that destination alpha by the mask alpha, aimed by the angle to the
				// light source.
				shadowMask.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
				shadowMask.renderAtCenter(loc.x, loc.y);

				// write color only from here on
				GL11.glColorMask(true, true, true, false);

				// This colour pass draws the mask itself, not a tinted sprite copy, weighted by
				// the destination alpha built above.
				shadowMask.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
				shadowMask.renderAtCenter(loc.x, loc.y);
			}
		}
	}
	
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}

	public FleetData getAvailableShips() {
		// The ships available at the station are the mothballed ships in its cargo.
		return cargo.getMothballedShips();
	}

	@Override
	public boolean isInHyperspace() {
		// A station with no containing location is reported as not in hyperspace.
		if (getContainingLocation() == null) return false;
		return getContainingLocation().isHyperspaceMode();
	}

	public boolean isStar() {
		return false;
	}
	
}
