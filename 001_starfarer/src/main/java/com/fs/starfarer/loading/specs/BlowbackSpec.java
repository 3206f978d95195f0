/*
 * Holds the settings for a two-part particle effect: a cloud (particle count, duration, radius)
 * and a blowback (particle count, duration, length, spread), sharing a particle size minimum and
 * range and one color. Instances come from the ten-argument constructor or from fromJson, which
 * feeds it one value per JSON key. Values are read through getters only, since there are no
 * setters, and clone gives a field-by-field copy.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

import com.fs.starfarer.loading.LoadingUtils;

import org.json.JSONException;
import org.json.JSONObject;

 public class BlowbackSpec implements Cloneable {
   /**
    * The only constructor assigns every field, so these initial values are replaced whenever an
    * instance is built.
    */
   private float particleSizeMin = 10;
   private float particleSizeRange = 10;
   private int cloudParticleCount = 10;
   private float cloudDuration = 1;
   private float cloudRadius = 10;
   
   private int blowbackParticleCount = 10;
   private float blowbackDuration = 2;
   private float blowbackLength = 40;
   private float blowbackSpread = 20;
   private Color particleColor = new Color(100, 100, 100, 100);
   

   @Override
   public BlowbackSpec clone() {
       try {
           // Object.clone copies each field as is, so the copy and the original share the same
           // Color object.
           BlowbackSpec copy = (BlowbackSpec) super.clone();
           return copy;
       } catch (CloneNotSupportedException ex) {
           // The class implements Cloneable, so Object.clone does not throw here; the return
           // exists only to satisfy the checked exception.
           return null;
       }
   }
   
   public static BlowbackSpec fromJson(JSONObject json) throws JSONException {
	   
	   // A null object yields a null spec rather than an exception. Every other key is required:
	   // getDouble and getInt throw JSONException when a key is missing or not numeric.
	   if (json == null) return null;
	   
	   return new BlowbackSpec(
			   (float) json.getDouble("particleSizeMin"),
			   (float) json.getDouble("particleSizeRange"),
			   json.getInt("cloudParticleCount"),
			   (float) json.getDouble("cloudDuration"),
			   (float) json.getDouble("cloudRadius"),
			   json.getInt("blowbackParticleCount"),
			   (float) json.getDouble("blowbackDuration"),
			   (float) json.getDouble("blowbackLength"),
			   (float) json.getDouble("blowbackSpread"),
			   LoadingUtils.getColor(json, "particleColor")
			   );
   }
   
   
  
   public BlowbackSpec(float particleSizeMin, float particleSizeRange, int cloudParticleCount, float cloudDuration,
		float cloudRadius, int blowbackParticleCount, float blowbackDuration, float blowbackLength,
		float blowbackSpread, Color particleColor) {
	    super();
	    this.particleSizeMin = particleSizeMin;
	    this.particleSizeRange = particleSizeRange;
	    this.cloudParticleCount = cloudParticleCount;
	    this.cloudDuration = cloudDuration;
	    this.cloudRadius = cloudRadius;
	    this.blowbackParticleCount = blowbackParticleCount;
	    this.blowbackDuration = blowbackDuration;
	    this.blowbackLength = blowbackLength;
	    this.blowbackSpread = blowbackSpread;
	    this.particleColor = particleColor;
   }

   public float getParticleSizeMin() {
       return particleSizeMin;
   }

   public float getParticleSizeRange() {
       return particleSizeRange;
   }

   public int getCloudParticleCount() {
       return cloudParticleCount;
   }

   public float getCloudDuration() {
       return cloudDuration;
   }

   public float getCloudRadius() {
       return cloudRadius;
   }

   public int getBlowbackParticleCount() {
       return blowbackParticleCount;
   }

   public float getBlowbackDuration() {
       return blowbackDuration;
   }

   public float getBlowbackLength() {
       return blowbackLength;
   }

   public float getBlowbackSpread() {
       return blowbackSpread;
   }

   public Color getParticleColor() {
       return particleColor;
   }
}
