/*
 * Builds and draws weapon sprites according to slot type, and looks up each barrel's fire offset
 * and angle offset from the weapon spec. Most lookups test hardpoint, then turret, then hidden, in
 * that order. The sprite factories throw for any other slot type, while the offset getters fall
 * back to null or zero. It also sets a tracker's turn rate from ship stats and slot kind, and
 * draws glow and charge overlays at every barrel's fire location. The render methods change a
 * sprite's colour, size, alpha and blend state; only some of these are restored before returning.
 */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.MissileWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlotSpec;
import com.fs.starfarer.renderers.JitterRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class WeaponRenderUtil {
	private static Vector2f ZERO = new Vector2f(0, 0);
	/**
	 * This colour has zero alpha. It is used for the rectangle drawn while only the alpha channel
	 * is writable.
	 */
	private static Color TRANSPARENT = new Color(0, 0, 0, 0);
	
	/**
	 * A hardpoint pivots a quarter of the way up the sprite; every other slot pivots at its
	 * middle.
	 */
	public static void centerSprite(Sprite s, WeaponSlotSpec slot) {
		if (slot.isHardpoint()) {
			s.setCenter(s.getWidth()/2, s.getHeight()/4);	
		} else {
			s.setCenter(s.getWidth()/2, s.getHeight()/2);
		}
	}
	
	/**
	 * For a sheet with frames laid side by side, x is the middle of the chosen frame. Frame 1 of 4
	 * on a 128-wide sheet gives 1.5*128/4 = 48.
	 */
	public static void centerSpriteForSlot(Sprite s, WeaponSlotSpec slot, float frame, float frames) {
		float width = s.getWidth();
		if (slot.isHardpoint()) {
			s.setCenter((frame + 0.5f) * width / frames, s.getHeight()/4);
		} else {
			s.setCenter((frame + 0.5f) * width / frames, s.getHeight()/2);
		}
	}
	
	public static void applyTurnRate(Ship ship, Weapon weapon, 
								 com.fs.starfarer.combat.entities.ship.trackers.WeaponTracker tracker, 
								 WeaponSlotSpec slot, float desiredTurnRate, boolean idle) {
		// Missiles in hardpoints are fixed (rate 0) unless the hull has the rotate hint and the
		// slot faces within 90 degrees of forward.
		if (weapon.getType() == WeaponAPI.WeaponType.MISSILE && slot.isHardpoint() &&
			!(ship.getSpec().getHints().contains(ShipHullSpecAPI.ShipTypeHints.MISSILE_HARDPOINTS_ROTATE) &&
			  Math.abs(slot.getAngle()) < 90)) {
			tracker.setTurnRate(0);
			return;
		}
		
		float rate;
		if (weapon.isBeam()) {
			rate = ship.getStats().getBeamWeaponTurnRateBonus().computeEffective(desiredTurnRate);
		} else {
			rate = ship.getStats().getWeaponTurnRateBonus().computeEffective(desiredTurnRate);
		}
		// Slots that are neither turrets nor hidden turn at a quarter of the stat-adjusted rate.
		// For example, 30 becomes 7.5. They are capped at 360 only when the weapon lacks the
		// no-boost hint.
		if (!slot.isTurret() && !slot.isHidden()) {
			rate *= 0.25f;
			if (rate > 360f && 
					!weapon.hasAIHint(WeaponAPI.AIHints.NO_TURN_RATE_BOOST_WHEN_IDLE)) {
				rate = 360f;
			}
			tracker.setTurnRate(rate);
		} else {
			if (!idle || weapon.hasAIHint(WeaponAPI.AIHints.NO_TURN_RATE_BOOST_WHEN_IDLE)) {
				tracker.setTurnRate(rate);
			} else {
				// An idle turret or hidden slot turns five times faster, capped at 360. A
				// stat-adjusted 30 becomes 150, and 100 becomes 360.
				rate *= 5f;
				if (rate > 360f) rate = 360f;
				tracker.setTurnRate(rate);
			}
		}
	}
	
	/**
	 * Returns null when the slot is none of hardpoint, turret or hidden, so callers must handle a
	 * missing offset.
	 */
	public static Vector2f getFireOffset(WeaponSlotSpec slot, BaseWeaponSpec weapon, int offset) {
		Vector2f fireOffset;
		if (slot.isHardpoint()) {
			fireOffset = weapon.getHardpointFireOffset(offset);
		} else if (slot.isTurret()) {
			fireOffset = weapon.getTurretFireOffset(offset);
		} else if (slot.isHidden() || (slot.isHidden() && weapon.getType() == WeaponAPI.WeaponType.MISSILE)) {
			fireOffset = weapon.getHiddenFireOffset(offset);
		} else {
			fireOffset = null;
		}
		return fireOffset;
	}
	
	/**
	 * Returns 0 for any other slot type, which nextFireOffsetIndex treats as having a single
	 * index.
	 */
	public static int getFireOffsetCount(WeaponSlotSpec slot, BaseWeaponSpec weapon) {
		int count = 0;
		if (slot.isHardpoint()) {
			count = weapon.getHardpointFireOffsets().size();
		} else if (slot.isTurret()) {
			count = weapon.getTurretFireOffsets().size();
		} else if (slot.isHidden()) {
			count = weapon.getHiddenFireOffsets().size();
		}
		return count;
	}

	public static float getAngleOffset(WeaponSlotSpec slot, BaseWeaponSpec weapon, int offset) {
		float angleOffset;
		if (slot.isHardpoint()) {
			angleOffset = weapon.getHardpointAngleOffset(offset);
		} else if (slot.isTurret()) {
			angleOffset = weapon.getTurretAngleOffset(offset);
		} else if (slot.isHidden()) {
			angleOffset = weapon.getHiddenAngleOffset(offset);
		} else {
			angleOffset = 0;
		}
		
		return angleOffset;
	}
	
	
	/**
	 * Cycles through barrels. With 3 offsets, index 2 wraps to 0. With none, it always returns 0,
	 * which avoids taking modulo zero.
	 */
	public static int nextFireOffsetIndex(WeaponSlotSpec slot, BaseWeaponSpec weapon, int curr) {
		int count = getFireOffsetCount(slot, weapon);
		if (count > 0) {
			return (curr + 1) % count;
		} else {
			return 0;
		}
	}
	
	public static Sprite createWeaponSprite(WeaponSlotSpec slot, BaseWeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			sprite = new Sprite(spec.getHardpointSpriteName());
		} else if (slot.isTurret()) {
			sprite = new Sprite(spec.getTurretSpriteName());
		} else if (slot.isHidden()) {
			// Hidden slots reuse the hardpoint sprite and, through centerSprite, the centred
			// pivot.
			sprite = new Sprite(spec.getHardpointSpriteName());
		} else {
			throw new RuntimeException("Invalid slot type [" + slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		centerSprite(sprite, slot);
		return sprite;
	}
	
	/**
	 * Returns null when the spec names no under sprite for this slot type, and always returns null
	 * for hidden slots. Callers must check for null before drawing.
	 */
	public static Sprite createUnderSprite(WeaponSlotSpec slot, BaseWeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			if (spec.getHardpointUnderSpriteName() == null) {
				sprite = null;
			} else {
				sprite = new Sprite(spec.getHardpointUnderSpriteName());
			}
		} else if (slot.isTurret()) {
			if (spec.getTurretUnderSpriteName() == null) {
				sprite = null;
			} else {
				sprite = new Sprite(spec.getTurretUnderSpriteName());
			}
		} else if (slot.isHidden()) {
			sprite = null;
		} else {
			throw new RuntimeException("Invalid slot type [" + slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		if (sprite != null) {
			centerSprite(sprite, slot);
		}
		return sprite;
	}
	
	/**
	 * The glow uses additive blending. Its tint is copied from the given sprite once, at creation,
	 * so later colour changes on that sprite are not followed.
	 */
	public static Sprite createHitGlowSprite(Sprite sprite) {
		Sprite hitGlow = new Sprite("graphics/fx/hit_glow_small.png");
		hitGlow.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		hitGlow.setColor(sprite.getColor());
		return hitGlow;
	}

	public static Fader createFader() {
		return new Fader(0, 0, 0.25f);
	}
	
	public static void renderFadedGlow(Sprite hitGlow, Vector2f fireOffset, float alpha, Fader fader) {
		// Nothing is drawn while the fader is dark. After drawing, the glow is left in normal
		// alpha blending rather than additive; the next call sets additive again.
		if (fader.getBrightness() > 0) {
			hitGlow.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			hitGlow.setAlphaMult(alpha * fader.getBrightness() * 0.5f);
			hitGlow.renderAtCenter(fireOffset.x, fireOffset.y);
			hitGlow.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}		
	}

	/**
	 * A sine pulse between 0.5 and 1.0. The random start phase keeps separate instances from
	 * pulsing in step.
	 */
	public static class GlowPulse {
		private float frequency;
		private float brightness = 0;
		private float phase = 0;
		
		public GlowPulse(float frequency) {
			this.frequency = frequency;
			this.phase = (float) Math.random();
		}
		
		public void update(boolean on, float elapsed) {
			// When off, the phase stops and the brightness holds its last value, which is 0 before
			// the first update.
			if (!on) return;
			
			phase += (elapsed);
			// sin(phase*pi*frequency) repeats every 2/frequency units of elapsed time, so
			// frequency 1 gives one full pulse per 2 units.
			this.brightness = 0.75f + 0.25f * (float) Math.sin(phase * 3.1415927f * frequency);
		}

		public float getBrightness() {
			return brightness;
		}	
	}
	
	public static void renderChargeSprites(int hardpointCount, 
			com.fs.starfarer.combat.entities.ship.trackers.WeaponTracker tracker, WeaponSlotSpec slot, BaseWeaponSpec weaponSpec, 
			Sprite sprite, float currCharge, Sprite eleGlow, float sizeOverride, float alongOverride, float alphaMult) {
		
		// Nothing is drawn until the charge passes 1. The excess is square-rooted, so a charge of
		// 1.25 gives pulseMult 0.5.
		float overThreshold = (currCharge - 1);
		if (!(overThreshold > 0)) return;
		
		float pulseMult = (float) Math.sqrt(overThreshold);
		// The glow is split between barrels: more hardpoints give a narrower glow. A non-negative
		// override replaces the computed value outright.
		float size = eleGlow.getHeight() * 0.8f * pulseMult / hardpointCount;
		if (sizeOverride >= 0) {
			size = sizeOverride; 
		}
		float along = size * 1 / hardpointCount;
		if (alongOverride >= 0) {
			along = alongOverride;
		}
		
		// The alpha multiplier is set once and left on the sprite after the loop; only the colour
		// is restored.
		sprite.setAlphaMult(pulseMult * alphaMult);
		for (int i = 0; i < hardpointCount; i++) {
			// Barrel i uses the i-th angle offset and fire offset, so hardpointCount must not
			// exceed the spec's offset count for this slot type.
			float angle = tracker.getCurrAngle() + getAngleOffset(slot, weaponSpec, i);
			Vector2f fireLoc = tracker.computeFireLocation(getFireOffset(slot, weaponSpec, i));
			
			sprite.setAngle(angle - 90);
			sprite.setSize(size * 0.85f, along * 1.25f * 0.85f);
			sprite.renderAtCenter(fireLoc.x, fireLoc.y);
			Color oldColor = sprite.getColor();
			sprite.setColor(Color.white);
			// The white core is 1/8 of the width and 0.4 of the length of the coloured layer. The
			// jitter argument is 2 only above half strength and 0 otherwise.
			sprite.setSize(size * 0.125f * 0.85f, along * 0.5f * 0.85f);
			JitterRenderer.renderWithJitter(sprite, fireLoc.x, fireLoc.y, pulseMult > 0.5f ? 2 : 0, 2);
			sprite.setColor(oldColor);
		}
	}
	
	public static float getFluxChargeRatio(Ship ship) {
		float over = ship.getFluxBasedEnergyWeaponDamageMultiplier() - 1;
		float irm = ship.getStats().getEnergyWeaponFluxBasedBonusDamageMagnitude().getModifiedValue();
		// Returns 0 when there is no bonus or no magnitude, which also prevents dividing by zero.
		// Otherwise, a multiplier of 1.25 with magnitude 1 gives sqrt(0.25) = 0.5.
		if (over <= 0 || irm <= 0) return 0;
		
		
		float fluxRatio = over / irm;
		float chargeRatio = (float) Math.sqrt(fluxRatio);
		return chargeRatio;
	}
	
	public static void renderGlowSprites(int hardpointCount, 
									 com.fs.starfarer.combat.entities.ship.trackers.WeaponTracker tracker, WeaponSlotSpec slot, BaseWeaponSpec weaponSpec, 
									 Sprite sprite, Color eleColor, float pulseFade, Sprite eleGlow, 
									 float sizeOverride, float alongOverride, float extraFade, float alphaMult) {
		// Draws only if at least one of the two fades is positive.
		if (!(pulseFade > 0) && !(extraFade > 0)) return;
		
		Color oldColor = sprite.getColor();
		Color oldEleColor = oldColor;
		Color whiteLayer = Color.white;
		// The colour is blended toward eleColor by up to 80%, and the white core is derived from
		// that blend. Without a positive pulseFade and a colour, the core stays plain white.
		if (pulseFade > 0 && eleColor != null) {
			Color newColor = ColorUtil.blend(oldEleColor, eleColor, pulseFade * 0.8f);
			sprite.setColor(newColor);
			whiteLayer = ColorUtil.toWhiteLayer(newColor, newColor.getAlpha());
		}
		

		// extraFade is applied after the colour blend, so it raises only the size and alpha, never
		// the tint.
		if (extraFade > pulseFade) {
			pulseFade = extraFade;
		}
		
		float size = eleGlow.getHeight() * 0.8f * pulseFade / hardpointCount;
		if (sizeOverride >= 0) {
			size = sizeOverride * pulseFade; 
		}
		// Unlike the charge glow, the length grows with the barrel count instead of shrinking.
		float along = size * 1 * hardpointCount;
		if (alongOverride >= 0) {
			along = alongOverride * pulseFade;
		}
		// A negative override is used as a multiplier on the computed size. For example, -2
		// doubles it, while a non-negative override was already scaled by pulseFade above.
		if (sizeOverride < 0) {
			size = size * -1 * sizeOverride;
		}
		if (alongOverride < 0) {
			along = along * -1 * alongOverride;
		}
		
		sprite.setAlphaMult(pulseFade * alphaMult);
		for (int i = 0; i < hardpointCount; i++) {
			float angle = tracker.getCurrAngle() + getAngleOffset(slot, weaponSpec, i);
			Vector2f fireLoc = tracker.computeFireLocation(getFireOffset(slot, weaponSpec, i));
			
			sprite.setAngle(angle - 90);
			sprite.setSize(size * 0.85f, along * 1.25f * 0.85f);
			sprite.renderAtCenter(fireLoc.x, fireLoc.y);
			
			// overlay core element at smaller size
			Color oldColor2 = sprite.getColor();
			sprite.setColor(whiteLayer);
			sprite.setSize(size * 0.125f * 0.85f, along * 0.5f * 0.85f);
			JitterRenderer.renderWithJitter(sprite, fireLoc.x, fireLoc.y, pulseFade > 0.5f ? 2 : 0, 2);
			sprite.setColor(oldColor2);
		}
		// Restores the colour the sprite had on entry; the alpha multiplier, size and angle are
		// left changed.
		sprite.setColor(oldColor);
	}

	public static void renderMidArcSprite(Sprite sprite, WeaponSlotSpec slot, 
			Ship ship, float alpha) {
		// Draws the sprite at the slot's position relative to the ship, turned to the middle of
		// its firing arc.
		Vector2f loc = slot.computeRelativePosition(ship);
		float angle = slot.computeMidArcAngle(ship);
		sprite.setAlphaMult(alpha);
		sprite.setAngle(angle - 90);
		sprite.renderAtCenter(loc.x, loc.y);
	}
	
	public static Sprite createGunSprite(WeaponSlotSpec slot, MissileWeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			sprite = new Sprite(spec.getHardpointGunSpriteName());
		} else if (slot.isTurret()) {
		    sprite = new Sprite(spec.getTurretGunSpriteName());
		} else if (slot.isHidden()) {
			// Hidden slots get a blank sprite that is returned before centring.
			return new Sprite();
		} else {
			throw new RuntimeException("Invalid slot type [" + slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		centerSprite(sprite, slot);
		return sprite;
	}
	
	public static Sprite createGlowSprite(WeaponSlotSpec slot, BeamWeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			sprite = new Sprite(spec.getHardpointGlowSpriteName());
		} else if (slot.isTurret()) {
		    sprite = new Sprite(spec.getTurretGlowSpriteName());
		} else if (slot.isHidden()) {
			// Hidden slots take the turret glow sprite. The sprite is tinted with the spec's glow
			// colour and uses additive blending.
			sprite = new Sprite(spec.getTurretGlowSpriteName());
		} else {
			throw new RuntimeException("Invalid slot type [" + slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		sprite.setColor(spec.getGlowColor());
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		centerSprite(sprite, slot);
		return sprite;
	}

	public static Sprite createAnimatedGlowSprite(WeaponSlotSpec slot, MissileWeaponSpec spec) {
		// Only specs whose animation type is GLOW or GLOW_AND_FLASH are accepted; any other type
		// throws.
		if (spec.getAnimationType() != MissileWeaponSpec.AnimationType.GLOW &&
				spec.getAnimationType() != MissileWeaponSpec.AnimationType.GLOW_AND_FLASH) {
			throw new RuntimeException("Animation type not glow, trying to get glow sprite.  Weapon id: [" + spec.getWeaponId() + "]");
		}
		
		Sprite sprite;
		if (slot.isHardpoint()) {
			sprite = new Sprite(spec.getHardpointGlowSpriteName());
		} else if (slot.isTurret()) {
		    sprite = new Sprite(spec.getTurretGlowSpriteName());
		} else if (slot.isHidden()) {
			sprite = new Sprite(spec.getTurretGlowSpriteName());
		} else {
			throw new RuntimeException("Invalid slot type [" + slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}

		sprite.setColor(spec.getGlowColor());
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		centerSprite(sprite, slot);
		return sprite;
	}	
	
	public static void renderColorMaskRect(float x, float y, float width, float height) {
		// Only alpha is writable here, so the rectangle touches the destination alpha and leaves
		// the colour untouched. All four channels are enabled again afterwards.
		GL11.glColorMask(false, false, false, true);
		ShapeRenderer.drawRect(x - width/2, y - height/2, width, height, TRANSPARENT, 1);
		GL11.glColorMask(true, true, true, true);
	}
	public static void renderAlphaMaskSprite(float x, float y, Sprite sprite) {
		// The first pass writes alpha only: blending (ZERO, SRC_ALPHA) multiplies the stored alpha
		// by the sprite's. The second pass writes RGB weighted by that stored alpha. On return,
		// alpha writes stay disabled and the sprite keeps the DST_ALPHA blend, so callers must
		// reset both.
		GL11.glColorMask(false, false, false, true);
		sprite.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		sprite.renderAtCenter(x, y);
		GL11.glColorMask(true, true, true, false);
		sprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
		sprite.renderAtCenter(x, y);
	}
	
}
