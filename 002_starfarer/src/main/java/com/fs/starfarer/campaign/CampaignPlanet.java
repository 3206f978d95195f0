/*
 * Ties a campaign body to a transient Planet render object built from its type and radius, and
 * keeps the fields needed to rebuild that object after loading. The save keeps the type, the
 * radius and the rotation angles, plus a diff of the edited spec against the stock spec for the
 * type. advance() copies the rotation out of the render object each tick so it is saved.
 * writeReplace() turns the edited spec into that diff, and readResolve() builds a new render
 * object and applies the diff again. The star, gas_giant and planet tags are set from the render
 * object's type checks, both at construction and in changeType().
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.impl.campaign.procgen.PlanetGenDataSpec;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class CampaignPlanet extends BaseCampaignEntity implements DoNotObfuscate, PlanetAPI {
	
	/**
	 * Rebuilt in the constructor, changeType() and readResolve(); most methods use it without a
	 * null check, so it must exist after each of these.
	 */
	private transient Planet graphics;
	
	/**
	 * These mirror the render object's rotation, copied every advance() so they survive a save;
	 * readResolve() reapplies them modulo 360.
	 */
	private float angle;
	private float cloudAngle;
	private float radius;
		
	private String type;

	/**
	 * Not saved directly: it persists only through diff, and getSpec() fills it lazily with a
	 * clone.
	 */
	private transient PlanetSpec spec = null;
	private PlanetSpec.PlanetSpecDiff diff = null;
	
	private Color lightColorOverrideIfStar = null;
	
	protected Color secondLightColor = null;
	protected Vector3f secondLightLocation = null;
	
	private EnumSet<CampaignEngineLayers> layers = EnumSet.of(
			CampaignEngineLayers.PLANETS,
			CampaignEngineLayers.ABOVE);

	public CampaignPlanet(String id, String name, String type, float radius, float x, float y, CampaignEntity lightSource) {
		super(id);
		setName(name);
		this.type = type;
		this.radius = radius;
		setLightSource(lightSource);
		graphics = new Planet(type, radius, 0, new Vector2f());
		getLocation().set(x, y);
		
		// Starting rotation uses Math.random, not a caller-supplied Random, so it cannot be
		// reproduced from a seed.
		graphics.setAngle((float) Math.random() * 360f);
		
		if (graphics.isStar()) {
			addTag("star");
		} else {
			if (graphics.isGasGiant()) {
				addTag("gas_giant");
			}
			addTag("planet");
		}
	}
	
	/**
	 * Changes the planet to the given type, randomizing its color and axis; the current radius is kept.
	 */
	public void changeType(String type, Random random) {
		// An unknown type returns here before anything changes, so the planet keeps its old type,
		// spec and tags.
		PlanetGenDataSpec genSpec = SpecStore.getSpec(PlanetGenDataSpec.class, type);
		if (genSpec == null) return;
		
		this.type = type;
		
		if (random == null) random = new Random();
		// Cloned so that the colour and axis edits below do not change the shared stock spec for
		// this type.
		spec = SpecStore.getSpec(PlanetSpec.class, type).clone();
		
		Color c = getColor(genSpec.getMinColor(), genSpec.getMaxColor(), random);
		spec.setPlanetColor(c);
		
		if (spec.getAtmosphereThickness() > 0) {
			// Blends using a progress value of 0.25 (1 - 0.75), then restores the original alpha,
			// because the planet colour from getColor() always has alpha 255.
			Color atmoColor = Misc.interpolateColor(spec.getAtmosphereColor(), c, 1f - 0.75f);
			atmoColor = Misc.setAlpha(atmoColor, spec.getAtmosphereColor().getAlpha());
			spec.setAtmosphereColor(atmoColor);
			
			if (spec.getCloudTexture() != null) {
				Color cloudColor = Misc.interpolateColor(spec.getCloudColor(), c, 1f - 0.75f);
				cloudColor = Misc.setAlpha(cloudColor, spec.getCloudColor().getAlpha());
				spec.setCloudColor(cloudColor);
			}
		}
		
		float tilt = spec.getTilt();
		float pitch = spec.getPitch();
		float axisSign = 0;
		// The sign is -1, 0 or +1; 0 occurs only when nextFloat returns exactly 0.5 and falls into
		// the else branch. Example: a sign draw of 0.8 gives +1, and an axisModify of 0.4 adds 18
		// degrees of tilt. Tilt moves by up to 45 degrees either way, while pitch below moves up
		// by up to 45 or down by up to 15.
		axisSign = Math.signum(random.nextFloat() - 0.5f);
		double axisModify = random.nextFloat();
		if (axisSign > 0) {
			tilt += axisModify * 45f;
		} else {
			tilt += axisModify * -45f;
		}
		
		float pitchSign = 0;
		pitchSign = Math.signum(random.nextFloat() - 0.5f);
		double pitchModify = random.nextFloat();
		if (pitchSign > 0) {
			pitch += pitchModify * 45f;
		} else {
			pitch += pitchModify * -15f;
		}
		spec.setTilt(tilt);
		spec.setPitch(pitch);
		
		// A fresh render object drops the old type's state; applySpecChanges() then gives it the
		// edited spec.
		graphics = new Planet(type, radius, 0, new Vector2f());
		applySpecChanges();
		
		try {
			diff = PlanetSpec.createDiff(type, spec);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
		
		// All three tags are removed first, so a type change such as star to planet leaves no
		// stale tag.
		removeTag("star");		
		removeTag("planet");	
		removeTag("gas_giant");	
		if (graphics.isStar()) {
			addTag("star");
		} else {
			if (graphics.isGasGiant()) {
				addTag("gas_giant");
			}
			addTag("planet");
		}
	}
	
	/**
	 * Each channel is drawn on its own and truncated by the int cast. Example: min red 100, max
	 * red 200 and nextDouble 0.5 give red 150. Alpha is always 255.
	 */
	public static Color getColor(Color minColor, Color maxColor, Random random) {
		return new Color(
				(int) (minColor.getRed() + (maxColor.getRed() - minColor.getRed()) * random.nextDouble()),
				(int) (minColor.getGreen() + (maxColor.getGreen() - minColor.getGreen()) * random.nextDouble()),
				(int) (minColor.getBlue() + (maxColor.getBlue() - minColor.getBlue()) * random.nextDouble()),
				255);
	}
	
	@Override
	protected Object readResolve() {
		// The render object must exist before the spec is applied. If spec is null, getSpec()
		// clones the stock spec from the new render object, and the saved diff is then applied on
		// top of it.
		super.readResolve();
		graphics = new Planet(type, radius, 0, new Vector2f());
		graphics.setAngle(angle % 360);
		graphics.setCloudAngle(cloudAngle % 360);
		
		if (diff != null) {
			try {
				if (spec == null) spec = getSpec();
				PlanetSpec.updateFromDiff(spec, diff);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		if (spec != null) {
			graphics.setSpec(spec);
		}
		return this;
	}

	@Override
	protected Object writeReplace() {
		super.writeReplace();		
		if (spec != null) {
			try {
				diff = PlanetSpec.createDiff(type, spec);
				// An empty diff is stored as null, so readResolve() skips applying it.
				if (diff.data != null && diff.data.isEmpty()) diff = null;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return this;
	}

	public Color getLightColorOverrideIfStar() {
		return lightColorOverrideIfStar;
	}

	public void setLightColorOverrideIfStar(Color lightColorOverrideIfStar) {
		this.lightColorOverrideIfStar = lightColorOverrideIfStar;
	}

	public boolean isStar() {
		return graphics.isStar();
	}
	public boolean isGasGiant() {
		return graphics.isGasGiant();
	}
	/**
	 * True only inside a StarSystem when the orbit's focus is a planet that is not a star. Bodies
	 * that orbit a star, orbit a non-planet or do not orbit return false.
	 */
	public boolean isMoon() {
		if (!(getContainingLocation() instanceof StarSystem)) return false;
		if (getOrbit() == null) return false;
		if (getOrbit().getFocus() instanceof PlanetAPI) {
			if (((PlanetAPI) getOrbit().getFocus()).isStar()) return false;
			return true;
		}
		return false;
	}
	
	public CampaignPlanet(String id, String name, String type, float radius, CampaignEntity lightSource) {
		this(id, name, type, radius, 0,0, lightSource);
	}

	public CampaignPlanet(String id, String name, String type, float radius) {
		this(id, name, type, radius, 0,0, null);
	}
	
	@Override
	public void advance(float amount) {
		super.advance(amount);
		// Location is pushed into the render object each tick because the object keeps its own
		// copy of the position.
		graphics.advance(amount);
		angle = graphics.getAngle();
		cloudAngle = graphics.getCloudAngle();
		graphics.getLocation().set(getLocation());
		
		// The second light lasts one running tick. Callers must set it again every frame, while a
		// paused tick (amount 0) keeps it.
		if (amount > 0) {
			setSecondLight(null, null);
		}
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Non-stars are skipped when farther than radius + 1000 from the viewport; stars are
		// always drawn so their glow stays visible.
		if (!graphics.isStar() && !viewport.isNearViewport(getLocation(), radius + 1000)) return;
		
		float fade = viewport.getAlphaMult();
		
		if (getLightSource() != null) {
			Vector2f p = getLightSource().getLocation();
			if (isStar()) {
				graphics.resetLightLocation();
			} else {
				float dist = Utils.getDistance(getLocation(), p);
				float mult = 1;
				if (getContainingLocation() != null && getContainingLocation().getLightHeight() != null) {
					// Example: brightness 1 gives a multiplier of 1.0, and 0.5 gives 0.25. The
					// light height is dist * 0.75 * mult, so a light 2000 away at brightness 1
					// sits at height 1500. The ambient_ls tag sets the light very high above the
					// plane.
					mult = 1.5f * getContainingLocation().getLightHeight().getBrightness() - 0.5f;
				}
				if  (getLightSource().hasTag("ambient_ls")) {
					mult = 100000f;
				}
				graphics.setLightSourceLocation(p.x, p.y, dist * 0.75f * mult);
				graphics.setLightColorOverride(getLightColor());
			}
		} else {
			graphics.resetLightLocation();
			graphics.setLightColorOverride(null);
		}
		
		graphics.setSecondLight(secondLightLocation, secondLightColor);
		
		// Each layer listed in layers has its own draw: the sphere on PLANETS, the glow on ABOVE.
		if (layer == CampaignEngineLayers.PLANETS) {
			graphics.renderSphere(viewport);
		} else if (layer == CampaignEngineLayers.ABOVE) {
			graphics.renderStarGlow(viewport);
		}
	}
	
	public void setSecondLight(Vector3f location, Color color) {
		this.secondLightColor = color;
		this.secondLightLocation = location;
	}
	
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}

	@Override
	public float getRadius() {
		return radius;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
		if (graphics != null) graphics.setRadius(radius);
	}

	public Planet getGraphics() {
		return graphics;
	}

	public String getTypeId() {
		// Reads the render object's type, so after setTypeId() this returns the old value until
		// the render object is rebuilt, for example in readResolve().
		return graphics.getType();
	}
	public void setTypeId(String type) {
		this.type = type;
	}

	public String getDescriptionId() {
		return graphics.getSpec().getDescriptionId();
	}

	/**
	 * Edits made to the returned spec reach the render object only through applySpecChanges().
	 */
	public PlanetSpec getSpec() {
		if (spec == null) {
			spec = graphics.getSpec().clone();
		}
		return spec;
	}
	
	/**
	 * The render object keeps the instance passed here, and the field gets a new clone, so later
	 * edits stay apart until the next call. Requires spec to be non-null.
	 */
	public void applySpecChanges() {
		graphics.setSpec(spec);
		spec = spec.clone();
	}

	public boolean hasCondition(String id) {
		// Without a market this is always false.
		if (getMarket() != null && getMarket().hasCondition(id)) {
			return true;
		}
		return false;
	}

	public String getTypeNameWithWorld() {
		// Stars and gas giants return the spec name alone; other bodies get a suffix appended
		// after a space.
		if (!isGasGiant() && !isStar()) {
			return getSpec().getName() + " 行星";
		}
		return getSpec().getName();
	}
	
	public String getTypeNameWithWorldLowerCase() {
		if (!isGasGiant() && !isStar()) {
			return (getSpec().getName() + " 行星").toLowerCase();
		}
		return (getSpec().getName()).toLowerCase();
	}
	
	public String getTypeNameWithLowerCaseWorld() {
		if (!isGasGiant() && !isStar()) {
			return getSpec().getName() + " 行星";
		}
		return getSpec().getName();
	}


	public boolean isNormalStar() {
		// A star counts as normal only when it is not a black hole, a pulsar or a nebula centre.
		if (isStar() && !getSpec().isBlackHole() && !getSpec().isPulsar() && !getSpec().isNebulaCenter()) {
			return true;
		}
		return false;
	}

}
