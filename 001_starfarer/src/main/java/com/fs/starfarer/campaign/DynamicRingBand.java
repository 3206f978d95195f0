/*
 * Draws an animated ring as a textured quad strip centred on a point, using one vertical band of a
 * texture that holds several bands side by side. advance turns the whole ring, shifts a travelling
 * wave, and steps a per-segment fluctuating amplitude. render first resizes those amplitudes to
 * the current segment count, then builds inner and outer vertices for each segment, pushing both
 * outward by the amplitude times a sine wave. The texture is not saved; it is reloaded from
 * category and key in readResolve, which the constructor also calls.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.DisplayList;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.MutatingValue;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class DynamicRingBand implements DoNotObfuscate {

	/**
	 * Reloaded in readResolve after loading, since it is not saved.
	 */
	private transient DisplayList texture;
	private float bandWidthInTexture;
	private int bandIndex;
	private Color color;
	private float bandWidthInEngine;
	private float innerRadius;
	private float pixelsPerSegment;
	/**
	 * One fluctuating amplitude per segment; sized lazily in updateOffsets.
	 */
	private List<MutatingValue> offsets = new ArrayList<MutatingValue>();
	private float angularVelocity;
	/**
	 * Random starting rotation and wave phase, so rings built with the same values do not move in
	 * step.
	 */
	private float angle = (float) Math.random() * 360f;
	private float waveAngle = (float) Math.random() * 360f;
	private float maxFluctuation;
	private boolean additiveBlend;
	private float fluctuationAngVel;
	private float fluctuationAngleMult;
	private final String category;
	private final String key;
	/**
	 * Multiplied into the alpha passed to render.
	 */
	private float extraAlphaMult = 1f;
	
	
	public DynamicRingBand(String category, String key, float bandWidthInTexture, int bandIndex,
						   Color color, float bandWidthInEngine, float pixelsPerSegment, float innerRadius,
						   float angularVelocity, float maxFluctuation, float fluctuationAngVel,
						   float fluctuationAngleMult, boolean additiveBlend) {
		this.category = category;
		this.key = key;
		this.bandWidthInTexture = bandWidthInTexture;
		this.bandIndex = bandIndex;
		this.color = color;
		this.bandWidthInEngine = bandWidthInEngine;
		this.pixelsPerSegment = pixelsPerSegment;
		this.angularVelocity = angularVelocity;
		this.innerRadius = innerRadius;
		this.maxFluctuation = maxFluctuation;
		this.fluctuationAngVel = fluctuationAngVel;
		this.fluctuationAngleMult = fluctuationAngleMult;
		this.additiveBlend = additiveBlend;
		
		readResolve();
	}
	
	protected Object readResolve() {
		texture = StarfarerSettings.getTexture(category, key);
		return this;
	}
	
	public void advance(float amount) {
		// Both angles are in degrees per unit of amount and are not wrapped.
		angle += angularVelocity * amount;
		waveAngle += fluctuationAngVel * amount;
		
		for (MutatingValue v : offsets) {
			v.advance(amount);
		}
	}

	public float getExtraAlphaMult() {
		return extraAlphaMult;
	}

	public void setExtraAlphaMult(float extraAlphaMult) {
		this.extraAlphaMult = extraAlphaMult;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public float getInnerRadius() {
		return innerRadius;
	}
	
	private void updateOffsets() {
		float circumference = (float) (2.0 * Math.PI * innerRadius);
		// Example: innerRadius 1000 and pixelsPerSegment 50 give a circumference of about 6283, so
		// 126 segments.
		int segments = Math.round(circumference / pixelsPerSegment);
		if (offsets.size() != segments) {
			// The segments > 0 condition means the list is never trimmed to empty.
			while (offsets.size() > segments && segments > 0) {
				offsets.remove(offsets.size() - 1);
			}
			while (offsets.size() < segments) {
				// Each new value ranges over ±maxFluctuation, with a third argument between
				// maxFluctuation and twice it. It starts at 0 and gets a random rate sign, so
				// segments drift independently.
				MutatingValue v = new MutatingValue(-maxFluctuation, maxFluctuation, maxFluctuation *
													(1f + (float) Math.random()));
				v.setRandomRateSign();
				v.setValue(0f);
				offsets.add(v);
			}
		}
	}
	
	public void render(float x, float y, float alphaMult) {
		float alpha = alphaMult * extraAlphaMult;
		
		updateOffsets();
		
		float startAngle = 0;
		float endAngle = 360;
		float bandRange = endAngle - startAngle;
		float bandInnerRadius = innerRadius;
		float bandWidthPixels = 1f * bandWidthInEngine;

		float degrees = bandRange;
		float circumference = (float) (2.0 * Math.PI * bandInnerRadius);
		// Same formula as updateOffsets, so there is one offset per segment.
		int segments = Math.round(circumference / pixelsPerSegment);
		

		float startRad = (float) Math.toRadians(startAngle);
		float endRad = (float) Math.toRadians(startAngle + degrees);
		float spanRad = Utils.normalizeAngle(endRad - startRad);
		float radStep = spanRad / (float) segments;
		
		
		GL11.glPushMatrix();
		// Moves to the ring centre and rotates it by angle degrees; glPopMatrix at the end undoes
		// both.
		GL11.glTranslatef(x, y, 0f);
		GL11.glRotatef(angle, 0f, 0f, 1f);
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		// Additive blending brightens whatever is underneath; otherwise normal alpha blending is
		// used.
		if (additiveBlend) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		} else {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		// Example: colour alpha 200 with a combined multiplier of 0.5 sends 100.
		GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), 
					(byte)(color.getAlpha() * alpha));
		
		float bandX = 0f;
		float bandY = 0f;
		

		float texW = texture.getWidth();
		float texH = texture.getHeight();
		float w = texW;
		float h = texH;
		
		// texture coordinate advance per segment, at least one full unit over the whole ring
		float yStep = Math.max(1f, Math.round(w * pixelsPerSegment / h * bandWidthInTexture / bandWidthPixels * segments))
									/ (float) segments;
		float texWidth = texture.getTextureWidth();
		float texHeight = texture.getTextureHeight();
		
		// The horizontal range of band bandIndex, scaled by the texture's width ratio. Example:
		// texW 256, ratio 1, band width 64, index 2 gives 0.5 to 0.75, with the right edge pulled
		// in by 0.001.
		float tw = texWidth * bandIndex * 
					bandWidthInTexture / texW;
		float tw1 = texWidth * (bandIndex + 1f) * 
					bandWidthInTexture / texW - 0.001f;

		
		float texY = 0f;
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		for (float i = 0; i < segments; i++) {
			float rad = radStep * i;
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			
			float offset = 0f;
			// Falls back to no displacement when there is no offset for this segment.
			if (offsets.size() > i) {
				offset = offsets.get((int)i).getValue();
			}
			// fluctuationAngleMult sets how many crests fit round the ring, and waveAngle slides
			// them over time. Example: mult 3 gives three crests.
			float wave = offset * (float) Math.sin(rad * fluctuationAngleMult + Math.toRadians(waveAngle));
			
			// Inner and outer vertices get the same wave, so the band keeps its width while it
			// ripples.
			float x1 = bandX + cos * (bandInnerRadius + wave);
			float y1 = bandY + sin * (bandInnerRadius + wave);
			
			float x2 = bandX + cos * (bandInnerRadius + bandWidthPixels + wave);
			float y2 = bandY + sin * (bandInnerRadius + bandWidthPixels + wave);

			float tx1 = tw;
			float tx2 = tw1;
			
			
			GL11.glTexCoord2f(tx1, texY);
			GL11.glVertex2f(x1, y1);
			
			GL11.glTexCoord2f(tx2, texY);
			GL11.glVertex2f(x2, y2);
			
			texY += yStep;
		}
		
		// close the strip by repeating the first segment
		{
			// Repeats segment 0's geometry at the final texture coordinate, so the strip closes
			// without a texture jump back to 0.
			int i = 0;
			float rad = radStep * i;
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			
			float offset = 0f;
			if (offsets.size() > i) {
				offset = offsets.get(i).getValue();
			}
			float wave = offset * (float) Math.sin(rad * fluctuationAngleMult + Math.toRadians(waveAngle));
			
			float x1 = bandX + cos * (bandInnerRadius + wave);
			float y1 = bandY + sin * (bandInnerRadius + wave);
			
			float x2 = bandX + cos * (bandInnerRadius + bandWidthPixels + wave);
			float y2 = bandY + sin * (bandInnerRadius + bandWidthPixels + wave);
			
			GL11.glTexCoord2f(tw, texY);
			GL11.glVertex2f(x1, y1);
			
			GL11.glTexCoord2f(tw1, texY);
			GL11.glVertex2f(x2, y2);
		}
		
		GL11.glEnd();

		GL11.glPopMatrix();
	}

	public float getBandWidthInTexture() {
		return bandWidthInTexture;
	}

	public void setBandWidthInTexture(float bandWidthInTexture) {
		this.bandWidthInTexture = bandWidthInTexture;
	}

	public int getBandIndex() {
		return bandIndex;
	}

	public void setBandIndex(int bandIndex) {
		this.bandIndex = bandIndex;
	}

	public float getBandWidthInEngine() {
		return bandWidthInEngine;
	}

	public void setBandWidthInEngine(float bandWidthInEngine) {
		this.bandWidthInEngine = bandWidthInEngine;
	}

	public float getAngularVelocity() {
		return angularVelocity;
	}

	public void setAngularVelocity(float angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public float getPixelsPerSegment() {
		return pixelsPerSegment;
	}

	public void setPixelsPerSegment(float pixelsPerSegment) {
		// Changes the segment count, and so the offset list, on the next render.
		this.pixelsPerSegment = pixelsPerSegment;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getWaveAngle() {
		return waveAngle;
	}

	public void setWaveAngle(float waveAngle) {
		this.waveAngle = waveAngle;
	}

	public float getMaxFluctuation() {
		return maxFluctuation;
	}

	public void setMaxFluctuation(float maxFluctuation) {
		// A changed range drops all offsets, so the next render rebuilds them with the new bounds.
		if (this.maxFluctuation != maxFluctuation) {
			offsets.clear();
		}
		this.maxFluctuation = maxFluctuation;
	}

	public boolean isAdditiveBlend() {
		return additiveBlend;
	}

	public void setAdditiveBlend(boolean additiveBlend) {
		this.additiveBlend = additiveBlend;
	}

	public float getFluctuationAngVel() {
		return fluctuationAngVel;
	}

	public void setFluctuationAngVel(float fluctuationAngVel) {
		this.fluctuationAngVel = fluctuationAngVel;
	}

	public float getFluctuationAngleMult() {
		return fluctuationAngleMult;
	}

	public void setFluctuationAngleMult(float fluctuationAngleMult) {
		this.fluctuationAngleMult = fluctuationAngleMult;
	}

	public void setInnerRadius(float innerRadius) {
		// Changes the segment count on the next render.
		this.innerRadius = innerRadius;
	}
	
}
