/*
 * Models a slowly spinning asteroid drawn on the campaign asteroids layer, with its sprite picked
 * by size and a shadow pass that depends on its light source. The constructor sets the radius,
 * light source, position, a random spin and facing, then calls readResolve. readResolve builds the
 * transient sprites and layer set, and after deserialization it rebuilds them. writeReplace rounds
 * the saved floats to one decimal place. advance turns the facing by the spin rate on each update,
 * and render uses that facing.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.campaign.AsteroidAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CampaignAsteroid extends BaseCampaignEntity implements DoNotObfuscate, AsteroidAPI {

	
	private transient Sprite shadowMask;
	private transient Sprite sprite;
	/**
	 * Spin rate added to facing per unit of advance amount; the constructor picks it in the range
	 * -5 to 5.
	 */
	private float rotation;
	private float radius;
	
	private transient EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.ASTEROIDS);

	public CampaignAsteroid(float radius, float x, float y, CampaignEntity star) {
		super(null);
		
		this.radius = radius;
		
		setLightSource(star, Color.white);
		
		Vector2f loc = getLocation();
		loc.set(x, y);
		
		// Example: a random draw of 0.8 gives 0.8 * 10 - 5 = 3.0.
		rotation = (float) Math.random() * 10f - 5f;
		facing = (float) Math.random() * 360f;
		readResolve();
		
		setName("小行星");
	}
	
	@Override
	protected Object writeReplace() {
		super.writeReplace();
		
		// Rounds to one decimal, e.g. 3.14159 becomes round(31.4159) = 31, then 3.1.
		rotation = Math.round(rotation * 10f) / 10f;
		radius = Math.round(radius * 10f) / 10f;
		facing = Math.round(facing * 10f) / 10f;
		return this;
	}

	@Override
	protected Object readResolve() {
		super.readResolve();
		layers = EnumSet.of(CampaignEngineLayers.ASTEROIDS);

		
		String spritePath = null;
		
		// Radius picks one of four sprites: below 5, below 10, below 15, otherwise the largest; a
		// radius of 12 gets asteroid3.
		if (radius < 5) {
			spritePath = "graphics/asteroids/asteroid1.png";
		} else if (radius < 10) {
			spritePath = "graphics/asteroids/asteroid2.png";
		} else if (radius < 15) {
			spritePath = "graphics/asteroids/asteroid3.png";
		} else {
			spritePath = "graphics/asteroids/asteroid4.png";
		}
		
		sprite = new Sprite(spritePath);
		// The sprite spans the full diameter, so its drawn size matches getRadius.
		sprite.setSize(radius * 2f, radius * 2f);
		
		shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
		// The mask is 1.5 times the sprite's width, so the shadow covers the rotated sprite.
		float maskSize = radius * 3f;
		shadowMask.setSize(maskSize, maskSize);
		
		return this;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		
		facing += rotation * amount;
	}
	
	public void forceRender() {
		render(CampaignEngineLayers.ASTEROIDS, CampaignEngine.getInstance().getViewport());
	}
	
	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Culls asteroids more than their radius plus 100 away from the viewport before any layer
		// check.
		if (!viewport.isNearViewport(getLocation(), radius + 100f)) return;
		if (layer == CampaignEngineLayers.ASTEROIDS) {
			// Fades with both the viewport alpha and the sensor fader, so undetected asteroids
			// dim.
			float alphaMult = viewport.getAlphaMult() * getSensorFaderBrightness();
			
			if (getLightSource() != null && getLightColor() != null) {
				sprite.setColor(getLightColor());
			} else {
				sprite.setColor(Color.white);
			}
			
			Vector2f loc = getLocation();
			
			sprite.setNormalBlend();
			sprite.setAlphaMult(alphaMult);
			sprite.setAngle(facing);
			sprite.renderAtCenter(loc.x, loc.y);
			
			
			if (getLightSource() != null && getLightColor() != null && 
					!getLightSource().hasTag("ambient_ls")) {
				// 1.41 is about the square root of two, so the marked square still covers the mask
				// at any rotation; drawRect then pads it by one unit on each side.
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
				sprite.setColor(ColorUtil.getShadowColor(getLightColor()));
				// With only alpha writable, this pass copies the sprite's own alpha into the
				// destination alpha, so pixels outside the sprite get none.
				sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
				sprite.renderAtCenter(loc.x, loc.y);
				
				// apply the shadow mask, rotated towards the light source
				float angle = Utils.getAngle(getLocation(), getLightSource().getLocation());

				shadowMask.setAlphaMult(alphaMult);
				shadowMask.setAngle(angle);
				// Multiplies the stored destination alpha by the mask's alpha, leaving a shadow
				// gradient that faces away from the light.
				shadowMask.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
				shadowMask.renderAtCenter(loc.x, loc.y);

				// write color only from here on
				GL11.glColorMask(true, true, true, false);

				// The shadow-tinted sprite pass blends by the destination alpha built up above, mixing the
				// lit and shadowed copies.
				sprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
				sprite.renderAtCenter(loc.x, loc.y);
			}
			
			
		}
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}

	@Override
	public float getRadius() {
		return radius;
	}

	/**
	 * Asteroids are never treated as stars.
	 */
	public boolean isStar() {
		return false;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}



}
