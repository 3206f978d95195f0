/*
 * Draws a textured ring, or an inward spiral, centred on a focus entity and slowly rotating around
 * it. advance keeps the band's location on the focus and turns its angle. render rotates by that
 * angle, binds one column of a shared texture and emits a quad strip around the circle.
 * writeReplace packs the transient settings into the serialized fields string, and readResolve
 * unpacks them and looks up the texture from category and key. The strip geometry is recorded into
 * a GL display list and replayed on later frames.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Texture;
import com.fs.graphics.util.GLListManager;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.RingBandAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class RingBand extends BaseCampaignEntity implements DoNotObfuscate, RingBandAPI {
  
	private transient float bandWidthInTexture;
	private transient int bandIndex;
	private transient Color color;
	private transient float bandWidthInEngine;
	private transient float orbitDays;
	private transient float middleRadius;
	/**
	 * Starting rotation in degrees, random for each band; it is in the packed field list, so a
	 * saved band keeps its current angle.
	 */
	private transient float angle = (float) Math.random() * 360f;
	private transient String category;
	private transient String key;
	
	private transient boolean spiral = false;
	private transient float minSpiralRadius = 0f;
	private transient float spiralFactor = 2f;
	
	/**
	 * Packed text of the transient fields named in readResolve and writeReplace; it is their only
	 * serialized form, so both name lists have to stay in step when a field is added.
	 */
	private String fields;
	
	private SectorEntityToken focus;
	private transient Texture texture;

	/**
	 * Handle to the recorded display list of the strip; null until the first render builds it, and
	 * not serialized.
	 */
	private transient GLListManager.GLListToken token = null;
	
	private EnumSet<CampaignEngineLayers> layers;
	
	public RingBand(SectorEntityToken focus, String category, String key, float width, int bandIndex,
					Color color, float bandWidthInEngine, float middleRadius, float orbitDays) {
		super(null);
		this.layers = EnumSet.of(CampaignEngineLayers.RINGS);
		
		this.focus = focus;
		this.category = category;
		this.key = key;
		this.bandWidthInTexture = width;
		this.bandIndex = bandIndex;
		this.color = color;
		this.bandWidthInEngine = bandWidthInEngine;
		this.orbitDays = orbitDays;
		this.middleRadius = middleRadius;
		// Runs the same setup as after loading, so a newly built band gets its texture from
		// category and key.
		readResolve();
	}
	
	
	@Override
	protected Object readResolve() {
		FieldSerializer.readFields(this, RingBand.class, fields, new String[] {
				"bandWidthInTexture", "bandIndex", "color", "bandWidthInEngine", "orbitDays", "middleRadius", "angle", "category",
				"key", "spiral", "minSpiralRadius", "spiralFactor"
		});
		// The texture is not stored; it is looked up again after every load.
		texture = StarfarerSettings.getTexture(category, key);
		return super.readResolve();
	}

	@Override
	protected Object writeReplace() {
		super.writeReplace();
		fields = FieldSerializer.writeFields(this, RingBand.class, new String [] {
				"bandWidthInTexture", "bandIndex", "color", "bandWidthInEngine", "orbitDays", "middleRadius", "angle", "category",
				"key", "spiral", "minSpiralRadius", "spiralFactor"
		});
		return this;
	}

	public String getSpriteCategory() {
		return category;
	}
	
	public String getSpriteKey() {
		return key;
	}
	
	@Override
	public void advance(float amount) {
		super.advance(amount);
		
		Vector2f fLoc = focus.getLocation();
		Vector2f location = getLocation();
		// The band is moved onto its focus every tick, so it follows a moving focus.
		location.set(fLoc);
		
		// The speed and days steps cancel out, so the turn rate is 360 / orbitDays degrees per
		// in-game day; orbitDays 90 gives 4 degrees per day, and an orbitDays of zero gives no
		// rotation.
		float circumference = 2 * (float) Math.PI * middleRadius;
		float speed = circumference / orbitDays;
		float days = circumference / speed;
		float degrees = orbitDays == 0f ? 0f : 360f / days;
		float daysElapsed = CampaignEngine.getInstance().getClock().convertToDays(amount);
		
		// The angle decreases over time, and render passes it to glRotatef.
		angle -= degrees * daysElapsed;
		
	}
	
	public float getSpiralFactor() {
		return spiralFactor;
	}

	public void setSpiralFactor(float spiralFactor) {
		this.spiralFactor = spiralFactor;
	}

	public boolean isSpiral() {
		return spiral;
	}

	public void setSpiral(boolean spiral) {
		this.spiral = spiral;
	}

	public float getMinSpiralRadius() {
		return minSpiralRadius;
	}

	public void setMinSpiralRadius(float minSpiralRadius) {
		this.minSpiralRadius = minSpiralRadius;
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// getRadius returns 0, so the visibility test uses the outer edge of the band instead.
		if (!isVisible(middleRadius + bandWidthInEngine)) return;
		
		super.render(layer, viewport);
		float alphaMult = viewport.getAlphaMult();
		
		float worldCircumference = (float) (2 * Math.PI * middleRadius);
		float desiredArcLength = 50f;
		// One segment per about 50 world units of circumference; a middle radius of 1000 gives
		// about 6283 units and 126 segments.
		float numSegs = Math.round(worldCircumference / desiredArcLength);
		
		float arcStart = 0;
		arcStart = (float) Math.toRadians(arcStart);
		float arcEnd = 360f;
		arcEnd = (float) Math.toRadians(arcEnd);
		float arc = Utils.normalizeAngle(arcEnd - arcStart);
		
		float anglePerSegment = arc / numSegs;
		
		Vector2f loc = getLocation();
		float x = loc.x;
		float y = loc.y;
		
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		
		Color lightColor = getLightColor();
		
		
		Vector3f lightPos = null;
		if (getLightSource() != null) {
			Vector2f lSrcLoc = getLightSource().getLocation();
			float distance = Utils.getDistance(loc, lSrcLoc);
			lightPos = new Vector3f(lSrcLoc.x, lSrcLoc.y, distance * 0.75f);			
		}
		// directional shading of the band is switched off
		lightPos = null;
		
		Color color = this.color;
		if (lightColor != null) {
			Color a = lightColor;
			float max = a.getRed();
			if (a.getGreen() > max) max = a.getGreen();
			if (a.getBlue() > max) max = a.getBlue();
			// A light colour replaces the band's own colour: it is scaled until its largest
			// channel reaches 255, so (100, 50, 25) scales by 2.55 to about (255, 127, 64), and
			// the result is blended with the unscaled colour by 0.33.
			float mult = 255f / max;
			Color brighter = ColorUtil.scaleColor(a, mult);
			color = ColorUtil.blend(a, brighter, 0.33f);			
		}
		
		// For the plain ring the recorded list sets no colour while lightPos is null, so this
		// colour and the viewport alpha are applied fresh on every frame, even when the list is
		// replayed.
		GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * alphaMult));
		
		float lightDAngle = 0f, lightD = 0f;
		if (lightPos != null) {
			Vector2f targetLoc = new Vector2f(lightPos.x, lightPos.y);
			Vector3f srcLoc = new Vector3f(loc.x, loc.y, 0);
			float distance = Utils.getDistance(srcLoc, lightPos);
			float d = Utils.getDistance(loc, targetLoc);
			lightD = d / distance;
			lightDAngle = Utils.getAngle(loc, targetLoc);
		}
		
		float bandWidthInTexture = this.bandWidthInTexture;
		bandWidthInTexture *= 1f;
		
		float bandHeight = this.bandWidthInEngine;
		float startRadius = middleRadius - bandHeight / 2f;
		float currV = 0f;
		// Total V span of the strip, from the arc length per segment, the texture's width to
		// height ratio and the texture column width over the on-screen band width. With a 256 x
		// 1024 texture, bandWidthInTexture 256, band width 256 and 126 segments, this is round(50
		// * 0.25 * 1 * 126) = 1575, so tv is 12.5 per segment.
		float segWidth = Math.round(desiredArcLength * texture.getWidth() / texture.getHeight() * bandWidthInTexture / bandHeight * numSegs);
		segWidth = Math.max(1f, segWidth);
		float tv = segWidth / numSegs;
		
		float tw = texture.getTexelWidth();
		float th = texture.getTexelHeight();
		
		// The horizontal texture coordinates pick column bandIndex, each column bandWidthInTexture
		// wide and converted with the texel width and height. The right edge is pulled in by 0.001
		// so it stays inside this column.
		float texLeft = bandIndex * tw * bandWidthInTexture / th;
		float texRight = (bandIndex + 1) * tw * bandWidthInTexture / th - 0.001f;
		
		// The strip is built only when callList reports no usable list for the token; otherwise
		// the recorded geometry is replayed, and vertex positions are not recomputed.
		if (!GLListManager.callList(token)) {
			token = GLListManager.beginList();
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			
			if (!spiral) {
				// Each step emits an inner and an outer vertex at the same angle, and the quad
				// strip joins consecutive pairs into quads.
				for (float i = 0; i < numSegs; i++) {
					float currAngle = arcStart + anglePerSegment * i;
					float c = (float) Math.cos(currAngle);
					float s = (float) Math.sin(currAngle);
					
					float x1 = c * startRadius;
					float y1 = s * startRadius;
					float x2 = c * (startRadius + bandHeight);
					float y2 = s * (startRadius + bandHeight);
					
					if (lightPos != null) {
						float dAngle = Utils.angleDifference((float) Math.toDegrees(currAngle), lightDAngle);
						float mult = 1f - lightD + lightD * (float) Math.pow(1f - dAngle / 180f, 1.5);
						mult = mult * 0.5f + 0.5f;
						GL11.glColor4ub((byte)(color.getRed() * mult), (byte)(color.getGreen() * mult),
										(byte)(color.getBlue() * mult), (byte)(color.getAlpha() * alphaMult));
					} 
					
					GL11.glTexCoord2f(texLeft, currV);
					GL11.glVertex2f(x1, y1);
					
					GL11.glTexCoord2f(texRight, currV);
					GL11.glVertex2f(x2, y2);
					
					currV += tv;
				}

				// Repeats the angle-0 pair to close the ring, carrying on the V coordinate instead
				// of resetting it.
				float currAngle = arcStart + anglePerSegment * 0;
				float c = (float) Math.cos(currAngle);
				float s = (float) Math.sin(currAngle);

				float x1 = c * startRadius;
				float y1 = s * startRadius;
				float x2 = c * (startRadius + bandHeight);
				float y2 = s * (startRadius + bandHeight);
				
				if (lightPos != null) {
					float dAngle = Utils.angleDifference((float) Math.toDegrees(currAngle), lightDAngle);
					float mult = 1f - lightD + lightD * (float) Math.pow(1f - dAngle / 180f, 1.5);
					mult = mult * 0.5f + 0.5f;
					GL11.glColor4ub((byte)(color.getRed() * mult), (byte)(color.getGreen() * mult),
									(byte)(color.getBlue() * mult), (byte)(color.getAlpha() * alphaMult));
				} 

				GL11.glTexCoord2f(texLeft, currV);
				GL11.glVertex2f(x1, y1);
				
				GL11.glTexCoord2f(texRight, currV);
				GL11.glVertex2f(x2, y2);
			} else {
				
				// The coil count is the radial distance down to minSpiralRadius divided by band
				// width times spiralFactor, and it never goes below 2; startRadius 900,
				// minSpiralRadius 100, band width 200 and factor 2 give 800 / 400 = 2.
				float spiralCoils = (startRadius - minSpiralRadius) / (bandHeight * spiralFactor);
				if (spiralCoils < 2f) spiralCoils = 2f;
				float startAlpha = 1f;
				float endFrac = 10f;
				
				float currV2 = 0f;
				for (float i = 0; i < numSegs * spiralCoils; i++) {					
					float progress = i / (numSegs * spiralCoils);
					// The inner edge radius runs from startRadius down to minSpiralRadius as
					// sqrt(1 - progress), so it shrinks slowly at first and quickly near the end.
					float spiralProgress = (float) Math.sqrt(1f - progress);
					float distProgress = 1f;
					
					// fade in over the first coil and out over the last one
					float alphaProgress = (float) (i) / (float) (numSegs);
					if (i > (float) (numSegs) * (spiralCoils - 1f)) {
						alphaProgress = (float) (numSegs * spiralCoils - i) / (float) (numSegs);
					}
					
					// With 126 segments and 2 coils, the first 126 of the 252 steps fade in and
					// the last 126 fade out.
					if (alphaProgress > 1f) alphaProgress = 1f;
					if (alphaProgress < 0f) alphaProgress = 0f;
					
					GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * alphaProgress));
					
					float currAngle = arcStart + anglePerSegment * i;
					float c = (float) Math.cos(currAngle);
					float s = (float) Math.sin(currAngle);
					
					float x1 = c * ((startRadius - minSpiralRadius) * spiralProgress + minSpiralRadius);
					float y1 = s * ((startRadius - minSpiralRadius) * spiralProgress + minSpiralRadius);
					float x2 = c * ((startRadius - minSpiralRadius) * spiralProgress + bandHeight * distProgress + minSpiralRadius);
					float y2 = s * ((startRadius - minSpiralRadius) * spiralProgress + bandHeight * distProgress + minSpiralRadius);
					
					if (lightPos != null) {
						float dAngle = Utils.angleDifference((float) Math.toDegrees(currAngle), lightDAngle);
						float mult = 1f - lightD + lightD * (float) Math.pow(1f - dAngle / 180f, 1.5);
						mult = mult * 0.5f + 0.5f;
						
						GL11.glColor4ub((byte)(color.getRed() * mult), (byte)(color.getGreen() * mult),
										(byte)(color.getBlue() * mult), (byte)(color.getAlpha() * alphaMult));
					} 
					
					GL11.glTexCoord2f(texLeft, currV2);
					GL11.glVertex2f(x1, y1);
					
					GL11.glTexCoord2f(texRight, currV2);
					GL11.glVertex2f(x2, y2);
					
					// V advances in proportion to the current inner radius over startRadius, so
					// the texture is not stretched as the coils get shorter.
					currV2 += tv * ((((startRadius - minSpiralRadius) * spiralProgress + minSpiralRadius) / startRadius));
					if (i == 0) {
						GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * alphaMult));
					}
				}				
			}
			
			
			GL11.glEnd();
			GLListManager.endList();
		}
		
		GL11.glPopMatrix();
	}
	
	@Override
	public float getRadius() {
		// Returns 0; render does its own visibility test from the band's middle radius and width.
		return 0;
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}

	public boolean isStar() {
		return false;
	}

	public SectorEntityToken getFocus() {
		return focus;
	}

	public void setFocus(SectorEntityToken focus) {
		this.focus = focus;
	}

	public float getBandWidthInTexture() {
		return bandWidthInTexture;
	}

	public void setBandWidthInTexture(float width) {
		this.bandWidthInTexture = width;
	}

	public int getBandIndex() {
		return bandIndex;
	}

	public void setBandIndex(int bandIndex) {
		this.bandIndex = bandIndex;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public float getBandWidthInEngine() {
		return bandWidthInEngine;
	}

	public void setBandWidthInEngine(float bandHeight) {
		this.bandWidthInEngine = bandHeight;
	}

	public float getMiddleRadius() {
		return middleRadius;
	}

	public void setMiddleRadius(float middleRadius) {
		this.middleRadius = middleRadius;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public float getOrbitDays() {
		return orbitDays;
	}

	public void setOrbitDays(float orbitDays) {
		this.orbitDays = orbitDays;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
		// The texture is reloaded with the current category, so when changing both, call
		// setCategory before setKey.
		texture = StarfarerSettings.getTexture(category, key);
	}
}
