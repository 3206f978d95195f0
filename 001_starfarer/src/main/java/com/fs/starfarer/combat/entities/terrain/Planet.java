/*
 * Represents a planet or star in combat as a 3D sphere. render() picks what to draw from the
 * layer: the lit sphere with its glow, cloud and shield shells plus a flat atmosphere ring, or,
 * for stars, an additive halo sprite. The spec supplies textures, colours and spin rates, and
 * advance() turns the surface and clouds each frame. Sphere geometry and materials are recorded
 * into cached GL lists, which are dropped whenever radius, scale, spec or alpha changes. Ships get
 * a gravity pull, and callers get a damage value; both fall off linearly with distance. A
 * background planet has no gravity and is placed relative to the viewport centre.
 */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.graphics.DisplayList;
import com.fs.graphics.GraphicsFactory;
import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.GLListManager;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.damage.DamageParams;
import com.fs.starfarer.combat.damage.DamageSource;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.DamagingEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.EnumSet;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Sphere;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Other entities cannot damage it. It deals energy damage through getDamage and always lets hits
 * pass through.
 */
public class Planet extends BaseEntity implements DamagingEntity, LayeredRenderable<CombatEngineLayers, CombatViewport>, Cloneable {
	
	/**
	 * A GLU sphere that emits texture coordinates. It is reused for every shell drawn: surface,
	 * glow, clouds and both shields.
	 */
	private Sphere sphere;

	/**
	 * Textures for the surface and the optional cloud and shield layers. An optional texture is
	 * null when the spec names none, and that null skips its layer in render3d.
	 */
	private DisplayList planetTex;
	private DisplayList cloudTex;
	private DisplayList shieldTex;
	private DisplayList shieldTex2;
	
	/**
	 * Ring texture for the atmosphere, taken from settings rather than the spec, so setSpec leaves
	 * it alone.
	 */
	private DisplayList atmosphereTex;
	
	/**
	 * Optional texture drawn as a second shell over the surface. When present it also triggers a
	 * faint second atmosphere ring.
	 */
	private DisplayList glowTex;
	/**
	 * Colour of the glow shell and the glow ring. The constructor and setSpec replace this white
	 * default with the spec's glow colour.
	 */
	private Color glowColor  = new Color(255, 255, 255, 255);
	
	/**
	 * Corona sprite drawn only for stars. It blends additively, so it brightens whatever is behind
	 * it.
	 */
	private Sprite haloSprite;

	private float radius;
	private float gravity;
	private String type;
	/**
	 * World position. For a background planet it is an offset from the centre of the visible area
	 * instead.
	 */
	private Vector2f loc = new Vector2f();
	/**
	 * Light direction from the spec, in units of the planet radius. It is used only while
	 * lightSourceLocation is null.
	 */
	private Vector3f lightPos = new Vector3f();
	private PlanetSpec spec;
	
	/**
	 * Spin angles in degrees, advanced and normalized by advance(). The clouds turn on their own
	 * axis angle, separate from the surface.
	 */
	private float angle = 0f;
	private float cloudAngle = 0f;
	
	/**
	 * Explicit light position in world space. Null means the light is placed from lightPos
	 * relative to the planet.
	 */
	private Vector3f lightSourceLocation = null;

	/**
	 * Fixed orientation of the spin axis, applied as a rotation about z (tilt) and then about x
	 * (pitch) before the spin.
	 */
	private float tilt, pitch;
	
	/**
	 * Cached GL lists: 1 surface, 2 clouds, 3 glow, 4 first shield, 5 second shield. Each is
	 * recorded on first use and replayed until invalidated.
	 */
	private GLListManager.GLListToken listToken1 = null;
	private GLListManager.GLListToken listToken2 = null;
	private GLListManager.GLListToken listToken3 = null;
	private GLListManager.GLListToken listToken4 = null;
	private GLListManager.GLListToken listToken5 = null;
	
	/**
	 * Alpha the cached lists were recorded with. The start value of -1 never equals a real alpha,
	 * so the first render invalidates all lists.
	 */
	private float prevAlpha = -1f;
	
	private boolean backgroundPlanet = false;

	/**
	 * Four-float scratch buffer used to pass every light and material vector to GL. It is not
	 * serialized, and render3d and setMaterial rebuild it when null.
	 */
	private transient FloatBuffer floatBuffer = BufferUtils.createFloatBuffer(4);
	private boolean renderingBackground = false;

	/**
	 * Makes a shallow copy, then gives the copy its own location, light vectors, halo sprite and
	 * sphere. The spec and textures stay shared. listToken1-3 are nulled and prevAlpha is reset so
	 * the copy records lists of its own; the scratch buffer is rebuilt lazily on first render.
	 */
	@Override
	public Planet clone() {
		try {
			Planet copy = (Planet) super.clone();
			
			copy.listToken1 = null;
			copy.listToken2 = null;
			copy.listToken3 = null;
			copy.prevAlpha = -1f;
			copy.loc = new Vector2f(loc);
			copy.lightPos = new Vector3f(lightPos);
			copy.haloSprite = haloSprite.clone();
			if (lightSourceLocation != null) {
				copy.lightSourceLocation = new Vector3f(lightSourceLocation);
			}
			copy.lightColorOverride = lightColorOverride;
			copy.floatBuffer = null;
			copy.sphere = new Sphere(); 
			copy.sphere.setTextureFlag(true);
			
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}


	/**
	 * Looks up the spec by type name. It then overwrites the type that the other constructor
	 * copied from the spec with the name given here.
	 */
	public Planet(String type, float radius, float gravity, Vector2f location) {
		this(SpecStore.getSpec(PlanetSpec.class, type), radius, gravity, location);
		
		this.type = type;
	}
	
	/**
	 * Copies the location into the planet's own vector, so later changes to the argument do not
	 * move it. Each optional texture is created only when the spec names one. Every planet gets
	 * the PLANET collision class and owner 100.
	 */
	public Planet(PlanetSpec spec, float radius, float gravity, Vector2f location) {
		this.type = spec.getPlanetType();
		this.radius = radius;
		this.gravity = gravity;
		this.loc.set(location);
		this.spec = spec;
		
		this.tilt = spec.getTilt();
		this.pitch = spec.getPitch();
		
		sphere = new Sphere(); 
		sphere.setTextureFlag(true);
		
		lightPos.set(spec.getLightPosition());
		
		planetTex = GraphicsFactory.createTexture(spec.getTexture());
		if (spec.getCloudTexture() != null) {
			cloudTex = GraphicsFactory.createTexture(spec.getCloudTexture());
		} else {
			cloudTex = null;
		}
		
		if (spec.getShieldTexture() != null) {
			shieldTex = GraphicsFactory.createTexture(spec.getShieldTexture());
		} else {
			shieldTex = null;
		}
		
		if (spec.getShieldTexture2() != null) {
			shieldTex2 = GraphicsFactory.createTexture(spec.getShieldTexture2());
		} else {
			shieldTex2 = null;
		}
		atmosphereTex = StarfarerSettings.getTexture("planets", "atmosphere2");
		
		if (spec.getGlowTexture() != null) {
			glowTex = GraphicsFactory.createTexture(spec.getGlowTexture());
		} else {
			glowTex = null;
		}
		glowColor = spec.getGlowColor();
		
		// The halo takes the atmosphere colour here. renderStarGlow re-sets it to the corona
		// colour on every draw.
		haloSprite = new Sprite(spec.getCoronaTexture());
		haloSprite.setColor(spec.getAtmosphereColor());
		haloSprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		isStar();
		
		setCollisionClass(CollisionClass.PLANET);
		setOwner(100);
	}
	
	
	/**
	 * Swaps the look without changing radius, gravity, position or type. All five lists are
	 * invalidated because the spec's colours and sizes are baked into them. Textures and tilt,
	 * pitch and light direction are reloaded from the new spec.
	 */
	public void setSpec(PlanetSpec spec) {
		this.spec = spec;
		GLListManager.invalidateList(listToken1);
		GLListManager.invalidateList(listToken2);
		GLListManager.invalidateList(listToken3);
		GLListManager.invalidateList(listToken4);
		GLListManager.invalidateList(listToken5);
		this.tilt = spec.getTilt();
		this.pitch = spec.getPitch();
		lightPos.set(spec.getLightPosition());
		
		planetTex = GraphicsFactory.createTexture(spec.getTexture());
		if (spec.getCloudTexture() != null) {
			cloudTex = GraphicsFactory.createTexture(spec.getCloudTexture());
		} else {
			cloudTex = null;
		}
		
		if (spec.getShieldTexture() != null) {
			shieldTex = GraphicsFactory.createTexture(spec.getShieldTexture());
		} else {
			shieldTex = null;
		}
		
		if (spec.getShieldTexture2() != null) {
			shieldTex2 = GraphicsFactory.createTexture(spec.getShieldTexture2());
		} else {
			shieldTex2 = null;
		}
		
		
		if (spec.getGlowTexture() != null) {
			glowTex = GraphicsFactory.createTexture(spec.getGlowTexture());
		} else {
			glowTex = null;
		}
		glowColor = spec.getGlowColor();
		
		haloSprite = new Sprite(spec.getCoronaTexture());
		haloSprite.setColor(spec.getCoronaColor());
		haloSprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}
	
	
	public float getTilt() {
		return tilt;
	}


	public void setTilt(float tilt) {
		this.tilt = tilt;
	}


	public float getPitch() {
		return pitch;
	}


	public void setPitch(float pitch) {
		this.pitch = pitch;
	}


	@Override
	public void cleanup() {
		
	}

	@Override
	public EnumSet<CombatEngineLayers> getActiveLayers() {
		// Returns a new set on each call that contains only the planet layer.
		return EnumSet.of(CombatEngineLayers.PLANET_LAYER);
	}

	@Override
	public void init() {
	}

	
	public boolean isRenderingBackground() {
		return renderingBackground;
	}


	public void setRenderingBackground(boolean renderingBackground) {
		this.renderingBackground = renderingBackground;
	}

	/**
	 * A background planet is skipped unless the caller has set renderingBackground for this pass.
	 * The planet layer draws the body; the above-ships layer draws a star's halo.
	 */
	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (isBackgroundPlanet() && !renderingBackground) return;
		
		if (layer == CombatEngineLayers.PLANET_LAYER) {
			renderSphere(viewport);
		} else if (layer == CombatEngineLayers.ABOVE_SHIPS_LAYER) {
			renderStarGlow(viewport);
		}
	}
	
	/**
	 * Does nothing for non-stars. A background planet is centred at its offset plus the middle of
	 * the visible area: loc (100,-50) with LLX 0 and width 800 gives x = 500. The halo is drawn
	 * only when it is larger than the body, and culling uses a 50-unit margin for background
	 * planets and 550 otherwise.
	 */
	public void renderStarGlow(CombatViewport viewport) {
		if (!spec.isStar()) return;
		
		float vrad = getHaloRadius() * scale;
		
		haloSprite.setColor(spec.getCoronaColor());
		haloSprite.setAlphaMult(viewport.getAlphaMult());
		
		if (isBackgroundPlanet()) {
			Vector2f center = new Vector2f(loc);
			center.x += viewport.getLLX() + viewport.getVisibleWidth() / 2f;
			center.y += viewport.getLLY() + viewport.getVisibleHeight() / 2f;

			if (!viewport.isNearViewport(center, vrad + 50f)) {
				return;
			}
			if (vrad > radius * scale) {
				haloSprite.setSize(vrad * 2f, vrad * 2f);
				haloSprite.renderAtCenter(center.x, center.y);
			}
		} else {
			if (!viewport.isNearViewport(loc, vrad + 550f)) {
				return;
			}
			if (vrad > radius * scale) {
				haloSprite.setSize(vrad * 2f, vrad * 2f);
				haloSprite.renderAtCenter(loc.x, loc.y);
			}
		}
	}
	
	
	/**
	 * Planet: max(radius × atmosphere thickness, minimum thickness) + radius. For radius 200,
	 * thickness 0.2 and minimum 30 that is max(40,30)+200 = 240. Star: radius × corona size.
	 */
	public float getHaloRadius() {
		float vrad = Math.max(radius * spec.getAtmosphereThickness(), spec.getAtmosphereThicknessMin()) + radius;
		if (spec.isStar()) {
			vrad = radius * spec.getCoronaSize();
		}
		return vrad;
	}
	
	/**
	 * The local angle holds the full atmosphere width, times scale, and hides the spin field of
	 * the same name. The ring starts 40% of that width inside the body's edge. For radius 200,
	 * scale 1, thickness 0.2 and minimum 30: width 40, inner radius 184, outer radius 224.
	 */
	public void renderSphere(CombatViewport viewport) {
		float vrad = Math.max(radius * spec.getAtmosphereThickness(), spec.getAtmosphereThicknessMin()) * scale;
		float angle = vrad;
		vrad *= 0.4f;
		if (isBackgroundPlanet()) {
			Vector2f center = new Vector2f(loc);
			center.x += viewport.getLLX() + viewport.getVisibleWidth() / 2f;
			center.y += viewport.getLLY() + viewport.getVisibleHeight() / 2f;
			
			float addVrad = angle;
			// A star's culling margin uses its whole halo radius, so the body is kept while any of
			// the halo could show.
			if (spec.isStar()) {
				addVrad = getHaloRadius() * scale;
			}
			if (!viewport.isNearViewport(center, radius * scale + addVrad)) {
				return;
			}
			render3d(center,  viewport.getAlphaMult());
			// The ring is drawn only when the spec's thickness is positive, even though the
			// minimum could give it a width.
			if (spec.getAtmosphereThickness() > 0) {
				renderAtmosphere(center.x, center.y, radius * scale - vrad, angle, viewport.getAlphaMult(), 64f, false);
				
				if (glowTex != null) {
					renderAtmosphere(center.x, center.y, radius * scale - vrad, angle, viewport.getAlphaMult(), 64f, true);
				}
			}
		} else {
			if (!viewport.isNearViewport(loc, radius * scale + angle)) {
				return;
			}
			render3d(loc, viewport.getAlphaMult());
			if (spec.getAtmosphereThickness() > 0) {
				renderAtmosphere(loc.x, loc.y, radius * scale - vrad, angle, viewport.getAlphaMult(), 64f, false);
				if (glowTex != null) {
					renderAtmosphere(loc.x, loc.y, radius * scale - vrad, angle, viewport.getAlphaMult(), 64f, true);
				}
			}
		}
	}

	/**
	 * Optional second light on GL_LIGHT1, turned on wherever secondLightLocation is non-null. Once
	 * a location is set, the colour must be non-null too, because render3d reads its channels.
	 */
	protected Color secondLightColor = null;
	protected Vector3f secondLightLocation = null;
	private Color lightColorOverride = null;
	
	/**
	 * Slice and stack count for every sphere draw. Cached lists keep the detail they were recorded
	 * with.
	 */
	private int detail = 32;
	
	/**
	 * Picks additive or normal alpha blending for the surface pass.
	 */
	private boolean additiveBlend = false;
	
	/**
	 * While true, GLListManager is suspended around recording the surface list.
	 */
	public static boolean noListsOnPlanetSurface = false;
	
	/**
	 * Stores the given vector and colour themselves, not copies, so later changes to them move or
	 * tint the light.
	 */
	public void setSecondLight(Vector3f loc, Color color) {
		this.secondLightColor = color;
		this.secondLightLocation = loc;
		
	}
	
	/**
	 * Allocates the vector once and then updates it in place.
	 */
	public void setLightSourceLocation(float x, float y, float z) {
		if (lightSourceLocation == null) {
			lightSourceLocation = new Vector3f();
		}
		lightSourceLocation.set(x, y, z);
	}
	
	/**
	 * Falls back to placing the light from the spec's lightPos.
	 */
	public void resetLightLocation() {
		lightSourceLocation = null;
	}

	public void setLightColorOverride(Color lightColorOverride) {
		this.lightColorOverride = lightColorOverride;
	}

	public int getDetail() {
		return detail;
	}

	public void setDetail(int detail) {
		this.detail = detail;
	}

	public boolean isAdditiveBlend() {
		return additiveBlend;
	}

	public void setAdditiveBlend(boolean additiveBlend) {
		this.additiveBlend = additiveBlend;
	}

	/**
	 * Draws the layers in a fixed order: surface, glow, clouds, first shield, second shield. All
	 * share LIGHT0, which is moved between layers, and the first push's matrix stays open until
	 * the end. On exit depth test, face culling and lighting are left disabled.
	 */
	@SuppressWarnings("deprecation")
	private void render3d(Vector2f loc, float alphaMult) {
		if (planetTex == null) return;
		
		// Alpha is baked into the materials recorded in the lists, so any change in alphaMult,
		// even during a fade, forces all five to be recorded again.
		if (prevAlpha != alphaMult) {
			prevAlpha = alphaMult;
			GLListManager.invalidateList(listToken1);
			GLListManager.invalidateList(listToken2);
			GLListManager.invalidateList(listToken3);
			GLListManager.invalidateList(listToken4);
			GLListManager.invalidateList(listToken5);
		}
		
		if (floatBuffer == null) {
			floatBuffer = BufferUtils.createFloatBuffer(4);
		}
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		if (additiveBlend) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		} else {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		ColorUtil.glColor(ColorUtil.withAlpha(Color.white, alphaMult));
		
		// Stars are drawn unlit. For them setMaterial sets a plain vertex colour instead of light
		// materials.
		if (!spec.isStar()) {
			GL11.glEnable(GL11.GL_LIGHTING);
			GL11.glEnable(GL11.GL_LIGHT0);
			if (secondLightLocation != null) {
				GL11.glEnable(GL11.GL_LIGHT1);
			}
		
			GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
			GL11.glShadeModel(GL11.GL_SMOOTH);

			// Each vector follows the same steps: rewind, put four floats, flip, then pass to GL.
			// The flip sets the limit so GL reads exactly those four values.
			floatBuffer.rewind();
			//diffuse takes the light color override, if any
			if (lightColorOverride == null) {
				floatBuffer.put(new float[] {1.0f, 1.0f, 1.0f, 1.0f * alphaMult });
			} else {
				floatBuffer.put(new float[] {
						1.0f * lightColorOverride.getRed() / 255f,
						1.0f * lightColorOverride.getGreen() / 255f,
						1.0f * lightColorOverride.getBlue() / 255f,
						1.0f * alphaMult});
			}
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, floatBuffer);
			floatBuffer.rewind();
			if (secondLightLocation != null) {
				floatBuffer.put(new float[] {
						1.0f * secondLightColor.getRed() / 255f,
						1.0f * secondLightColor.getGreen() / 255f,
						1.0f * secondLightColor.getBlue() / 255f,
						1.0f * secondLightColor.getAlpha() / 255f * alphaMult});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT1, GL11.GL_DIFFUSE, floatBuffer);
				floatBuffer.rewind();
			}
			//ambient is a flat white
			if (lightSourceLocation != null) {
				floatBuffer.put(new float[] {1f, 1f, 1f, 1f * alphaMult});
			} else {
				floatBuffer.put(new float[] {1f, 1f, 1f, 1f * alphaMult});
			}
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, floatBuffer);
			floatBuffer.rewind();
			if (secondLightLocation != null) {
				floatBuffer.put(new float[] {
						1.0f * secondLightColor.getRed() / 255f,
						1.0f * secondLightColor.getGreen() / 255f,
						1.0f * secondLightColor.getBlue() / 255f,
						1.0f * secondLightColor.getAlpha() / 255f * alphaMult});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT1, GL11.GL_AMBIENT, floatBuffer);
				floatBuffer.rewind();
			}
		

			//light position
			if (lightSourceLocation != null) {
				floatBuffer.put(new float[] {lightSourceLocation.x, lightSourceLocation.y, lightSourceLocation.z, 1f});
			} else {
				floatBuffer.put(new float[] {loc.x + lightPos.x * radius * scale, loc.y + 
						lightPos.y * radius * scale, 1 * lightPos.z * radius * scale, 1f});
			}
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);
			floatBuffer.rewind();
			if (secondLightLocation != null) {
				floatBuffer.put(new float[] {secondLightLocation.x, secondLightLocation.y, secondLightLocation.z, 1f});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT1, GL11.GL_POSITION, floatBuffer);
				floatBuffer.rewind();
			}
		}
		// With culling on, only the front faces of each shell are drawn.
		GL11.glEnable(GL11.GL_CULL_FACE);
		
		// The outer push is popped only at the end of the method; the inner one wraps just the
		// surface.
		GL11.glPushMatrix();
		GL11.glPushMatrix();
		// Translate, tilt about z, pitch about x, spin about y, then -90 about x. That last turn
		// lays the GLU sphere's polar axis, which runs along z, onto y, so the y spin turns the
		// planet about its poles.
		GL11.glTranslatef(loc.x, loc.y, 0);
		GL11.glRotatef(tilt, 0, 0, 1);
		GL11.glRotatef(pitch, 1, 0, 0);
		GL11.glRotatef(angle, 0, 1, 0);
		GL11.glRotatef(-90f, 1, 0, 0);

		planetTex.bind();
		
		if (noListsOnPlanetSurface) {
			GLListManager.suspend = true;
		}
		// When the list cannot be replayed, this records it: the body at full material alpha, then
		// two shells 0.25 and 0.5 units larger at 37% alpha.
		if (!GLListManager.callList(listToken1)) {
				listToken1 = GLListManager.beginList();
				setMaterial(1f * alphaMult);
				sphere.draw(radius * scale, detail, detail);
				setMaterial(0.37f * alphaMult);
				sphere.draw(radius * scale + 0.25f, detail, detail);
				sphere.draw(radius * scale + 0.5f, detail, detail);
				GLListManager.endList();
		}
		
		if (noListsOnPlanetSurface) {
			GLListManager.suspend = false;
		}
		
		GL11.glPopMatrix();	

		// Glow blends additively. In reverse-light mode LIGHT0 is moved to the far side so the
		// glow shows on the unlit face; otherwise lighting is turned off so the glow is drawn at
		// full colour.
		if (glowTex != null && !isStar()) {
			Color glowColor = this.glowColor;
			
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			ColorUtil.glColor(glowColor, 1f * alphaMult);
			
			float r = 1f * glowColor.getRed() / 255f;
			float g = 1f * glowColor.getGreen() / 255f;
			float b = 1f * glowColor.getBlue() / 255f;
			float a = 1f * glowColor.getAlpha() / 255f * alphaMult;
			
			if (spec.isUseReverseLightForGlow()) {
				floatBuffer.rewind();
				floatBuffer.put(new float[] {0.0f, 0.0f, 0.0f, 1f * alphaMult});
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
				floatBuffer.rewind();
				floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * 1f});
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
				
				floatBuffer.rewind();
				
				//light the glow from the side opposite the light source
				if (lightSourceLocation != null) {
					// Mirrors the light through the planet centre: loc (0,0) and light
					// (300,100,200) give (-300,-100), with z as -200 × 0.75 = -150.
					float ix = loc.x - (lightSourceLocation.x - loc.x);
					float iy = loc.y - (lightSourceLocation.y - loc.y);
					float iz = -lightSourceLocation.z;
					
					floatBuffer.put(new float[] {ix, iy, iz * 0.75f, 1f});
				} else {
					floatBuffer.put(new float[] {
							loc.x - lightPos.x * radius * scale,
							loc.y - lightPos.y * radius * scale,
							-(lightPos.z * radius * scale), 1f});
				}
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);
			} else {
				GL11.glDisable(GL11.GL_LIGHTING);
				GL11.glDisable(GL11.GL_LIGHT0);
				GL11.glDisable(GL11.GL_LIGHT1);
			}
			
			GL11.glPushMatrix();
			GL11.glTranslatef(loc.x, loc.y, 0);
			GL11.glTranslatef(0, 0, 50f);
			GL11.glRotatef(tilt, 0, 0, 1);
			GL11.glRotatef(pitch, 1, 0, 0);
			GL11.glRotatef(angle, 0, 1, 0);
			GL11.glRotatef(-90f, 1, 0, 0);
			
			glowTex.bind();
			
			if (!GLListManager.callList(listToken3)) {
				if (spec.isUseReverseLightForGlow()) {
					listToken3 = GLListManager.beginList();
					sphere.draw(radius * scale, detail, detail);
					sphere.draw(radius * scale, detail, detail);
					GLListManager.endList();
				} else {
					listToken3 = GLListManager.beginList();
					sphere.draw(radius * scale, detail, detail);
					GLListManager.endList();
				}
			}
			// Lighting was switched off at the start of this branch. It is switched back on here
			// so the cloud and shield layers below are lit.
			if (!spec.isUseReverseLightForGlow()) {
				GL11.glEnable(GL11.GL_LIGHTING);
				GL11.glEnable(GL11.GL_LIGHT0);
				if (secondLightLocation != null) {
					GL11.glEnable(GL11.GL_LIGHT1);
				}
			}
			
			GL11.glPopMatrix();
		}
		
		// Zeroes specular and emission so the cloud and shield layers get only ambient and diffuse
		// from their materials.
		floatBuffer.rewind();
		floatBuffer.put(new float[] {0.0f, 0.0f, 0.0f, 1f * alphaMult});
		floatBuffer.flip();
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SPECULAR, floatBuffer);
	
		floatBuffer.rewind();
		floatBuffer.put(new float[] {0.0f, 0.0f, 0.0f, 1f * alphaMult});
		floatBuffer.flip();
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_EMISSION, floatBuffer);
		
		// Stars add the cloud colour additively. Planets take diffuse from the cloud colour and
		// ambient at 20% of it: (200,200,255,128) at alpha 1 gives diffuse (0.78, 0.78, 1, 0.5)
		// and ambient (0.16, 0.16, 0.2, 0.5).
		if (cloudTex != null) {
			Color cloudColor = spec.getCloudColor();
			
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			ColorUtil.glColor(ColorUtil.withAlpha(Color.white, alphaMult));
			
			if (isStar()) {
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				ColorUtil.glColor(cloudColor, alphaMult);
			} else {
				float r = 1f * cloudColor.getRed() / 255f;
				float g = 1f * cloudColor.getGreen() / 255f;
				float b = 1f * cloudColor.getBlue() / 255f;
				float a = 1f * cloudColor.getAlpha() / 255f * alphaMult;		
				
				floatBuffer.rewind();
				floatBuffer.put(new float[] {r * 0.2f, g * 0.2f, b * 0.2f, a * 1f});
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
				floatBuffer.rewind();
				floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * 1f});
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
			}
			floatBuffer.rewind();
			
			// Light positions are sent again because the glow pass may have left LIGHT0 at the
			// mirrored spot.
			if (lightSourceLocation != null) {
				floatBuffer.put(new float[] {lightSourceLocation.x, lightSourceLocation.y, lightSourceLocation.z, 1f});
			} else {
				floatBuffer.put(new float[] {loc.x + lightPos.x * radius * scale, loc.y + 
						lightPos.y * radius * scale, 1 * lightPos.z * radius * scale, 1f});
			}
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);
			if (secondLightLocation != null) {
				floatBuffer.rewind();
				floatBuffer.put(new float[] {secondLightLocation.x, secondLightLocation.y, secondLightLocation.z, 1f});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT1, GL11.GL_POSITION, floatBuffer);
			}
			
			GL11.glPushMatrix();
			GL11.glTranslatef(loc.x, loc.y, 0);
			// Cloud and shield shells are shifted 100 units along z, and the glow shell 50.
			GL11.glTranslatef(0, 0, 100f);
			GL11.glRotatef(tilt, 0, 0, 1);
			GL11.glRotatef(pitch, 1, 0, 0);
			// Clouds spin by cloudAngle, so they can drift against the surface.
			GL11.glRotatef(cloudAngle, 0, 1, 0);
			GL11.glRotatef(-90f, 1, 0, 0);
			
			cloudTex.bind();
			if (!GLListManager.callList(listToken2)) {
				listToken2 = GLListManager.beginList();
				sphere.draw(radius * scale, detail, detail);
				GLListManager.endList();
			}
			
			GL11.glPopMatrix();
			
		}
		
		// A missing shield colour means white. The shield is lit from straight above its centre at
		// height radius × 100, so it shows mostly face-on.
		if (shieldTex != null) {
			Color shieldColor = spec.getShieldColor();
			if (shieldColor == null) shieldColor = Color.white;
			
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			ColorUtil.glColor(ColorUtil.withAlpha(Color.white, alphaMult));
			
			float r = 1f * shieldColor.getRed() / 255f;
			float g = 1f * shieldColor.getGreen() / 255f;
			float b = 1f * shieldColor.getBlue() / 255f;
			float a = 1f * shieldColor.getAlpha() / 255f * alphaMult;
			
			floatBuffer.rewind();
			float ka = 0.2f;
			float kd = 1f;
			floatBuffer.put(new float[] {r * ka, g * ka, b * ka, a * 1f});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
			floatBuffer.rewind();
			floatBuffer.put(new float[] {r * kd, g * kd, b * kd, a * 1f});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
			
			floatBuffer.rewind();
			float far = 100f;
			floatBuffer.put(new float[] {loc.x, loc.y, radius * far, 1f});
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);

			
			GL11.glPushMatrix();
			GL11.glTranslatef(loc.x, loc.y, 0);
			float shieldOffset = 100f;
			GL11.glTranslatef(0, 0, shieldOffset);
			GL11.glRotatef(tilt, 0, 0, 1);
			GL11.glRotatef(pitch, 1, 0, 0);
			GL11.glRotatef(angle, 0, 1, 0);
			GL11.glRotatef(-90f, 1, 0, 0);
			
			shieldTex.bind();
			if (!GLListManager.callList(listToken4)) {
				listToken4 = GLListManager.beginList();
				// The shell radius is scaled by 1 + shield thickness: radius 200, scale 1 and
				// thickness 0.1 give 220.
				sphere.draw(radius * scale * (1f + spec.getShieldThickness()), detail, detail);
				GLListManager.endList();
			}
			GL11.glPopMatrix();
		}
		
		if (shieldTex2 != null) {
			Color shieldColor2 = spec.getShieldColor2();
			if (shieldColor2 == null) shieldColor2 = Color.white;
			
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			ColorUtil.glColor(ColorUtil.withAlpha(Color.white, alphaMult));
			
			float r = 1f * shieldColor2.getRed() / 255f;
			float g = 1f * shieldColor2.getGreen() / 255f;
			float b = 1f * shieldColor2.getBlue() / 255f;
			float a = 1f * shieldColor2.getAlpha() / 255f * alphaMult;
			
			floatBuffer.rewind();
			float ka = 0.2f;
			float kd = 1f;
			floatBuffer.put(new float[] {r * ka, g * ka, b * ka, a * 1f});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
			floatBuffer.rewind();
			floatBuffer.put(new float[] {r * kd, g * kd, b * kd, a * 1f});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
			
			floatBuffer.rewind();
			float far = 100f;
			floatBuffer.put(new float[] {loc.x, loc.y, radius * far, 1f});
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);

			
			GL11.glPushMatrix();
			GL11.glTranslatef(loc.x, loc.y, 0);
			float shieldOffset = 100f;
			GL11.glTranslatef(0, 0, shieldOffset);
			GL11.glRotatef(tilt, 0, 0, 1);
			GL11.glRotatef(pitch, 1, 0, 0);
			GL11.glRotatef(angle, 0, 1, 0);
			GL11.glRotatef(-90f, 1, 0, 0);
			
			shieldTex2.bind();
			if (!GLListManager.callList(listToken5)) {
				listToken5 = GLListManager.beginList();
				sphere.draw(radius * scale * (1f + spec.getShieldThickness2()), detail, detail);
				GLListManager.endList();
			}
			GL11.glPopMatrix();
		}	
		
		// Material emission, specular and shininess are zeroed so later drawing does not inherit
		// the values set here.
		floatBuffer.rewind();
		floatBuffer.put(new float[] {0.0f, 0.0f, 0.0f, 0f});
		floatBuffer.flip();
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_EMISSION, floatBuffer);
		floatBuffer.rewind();
		floatBuffer.put(new float[] {0.0f, 0.0f, 0.0f, 0f});
		floatBuffer.flip();
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SPECULAR, floatBuffer);
		floatBuffer.rewind();
		floatBuffer.put(new float[] {0.0f, 0.0f, 0.0f, 0f});
		floatBuffer.flip();
		GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SHININESS, floatBuffer);
		
		GL11.glPopMatrix();
		
		// The following draws start with depth test, culling and lighting all off.
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glDisable(GL11.GL_CULL_FACE);
		GL11.glDisable(GL11.GL_LIGHTING);
	}

	/**
	 * Sets the material that gets recorded into the surface list. For planets, ambient is 20% of
	 * the planet colour and diffuse is the full colour, both with alpha = planet alpha × the
	 * factor given. For stars it only sets the vertex colour.
	 */
	private void setMaterial(float alphaMult) {
		if (!spec.isStar()) {
			if (floatBuffer == null) {
				floatBuffer = BufferUtils.createFloatBuffer(4);
			}
			
			Color planetColor = spec.getPlanetColor();
			float r = 1f * planetColor.getRed() / 255f;
			float g = 1f * planetColor.getGreen() / 255f;
			float b = 1f * planetColor.getBlue() / 255f;
			float a = 1f * planetColor.getAlpha() / 255f;
			
			floatBuffer.rewind();
			floatBuffer.put(new float[] {r * 0.2f, g * 0.2f, b * 0.2f, a * alphaMult});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);

			floatBuffer.rewind();
			floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * alphaMult});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
		} else {
			ColorUtil.glColor(spec.getPlanetColor(), alphaMult);
		}
	}

	/**
	 * Scales only what is drawn: sphere radii, ring sizes and light offsets. Gravity and damage
	 * use the unscaled radius.
	 */
	private float scale = 1f;
	public float getScale() {
		return scale;
	}


	/**
	 * radius × scale is baked into the recorded sphere sizes, so any real change invalidates every
	 * list.
	 */
	public void setScale(float scale) {
		if (this.scale != scale) {
			GLListManager.invalidateList(listToken1);
			GLListManager.invalidateList(listToken2);
			GLListManager.invalidateList(listToken3);
			GLListManager.invalidateList(listToken4);
			GLListManager.invalidateList(listToken5);
		}
		this.scale = scale;
	}


	/**
	 * Draws a flat ring of segments quads around (x,y), from vrad out to vrad + thickness, mapping
	 * the texture's v coordinate from 0 at the inner edge to 0.99 at the outer. In glow mode it
	 * uses the glow colour at 20% alpha, with the bright side turned 180 degrees.
	 */
	private void renderAtmosphere(float x, float y, float vrad, float thickness, float alphaMult, float segments, boolean glow) {
		if (glow) {
			alphaMult *= 0.2f;
		}
		float ang = (float) Math.toRadians(0);
		float max = (float) Math.toRadians(360);
		max = Utils.normalizeAngle(max - ang);
		// angle covered by each segment of the ring
		float step = max / segments;
		
		
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(0, 0, 0, 1);
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		atmosphereTex.bind();
		GL11.glEnable(GL11.GL_BLEND);
		if (spec.isStar()) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		} else {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		Color color = spec.getAtmosphereColor();
		
		if (glow) {
			color = glowColor;
		}
		
		// tint = sum over RGBA of (255 − channel) / 765, capped at 1. brightness is the luma of
		// the override. For (255,200,150,255): total 160 gives tint 0.21 and a blend of 0.17, and
		// brightness is about 0.83. An opaque white override gives tint 0 and leaves the colour
		// unchanged. When tint is positive the ring takes the override's alpha.
		if (lightColorOverride != null && !isStar()) {
			float r = lightColorOverride.getRed();
			float g = lightColorOverride.getGreen();
			float b = lightColorOverride.getBlue();
			float a = lightColorOverride.getAlpha();
			
			float total = (255f - r) + (255f - g) + (255f - b) + (255f - a);
			float brightness = (r * 0.299f + g * 0.587f + b * 0.114f) / 255f;
			if (brightness > 1f) brightness = 1f;
			float tint = total / (3f * 255f);
			if (tint > 1f) tint = 1f;
			
			if (tint > 0) {
				color = ColorUtil.blend(color, lightColorOverride, 0.8f * tint);
				color = ColorUtil.withBrightness(color, brightness);
				// a is already 0 to 255.
				int arg = (int) a;
				color = ColorUtil.withAlpha(color, arg);
			}
			
		}
		
		// Channels above 127 wrap to negative Java bytes, but GL reads glColor4ub values as
		// unsigned, so 0..255 arrives intact.
		GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * alphaMult));
		
		float lightFactor = 0f;
		float lightAng = 0f;
		// lightFactor is the flat distance to the light divided by the 3D distance, from 0 with
		// the light straight above to 1 with it in the plane. Loc (0,0) and light (300,0,400) give
		// 300/500 = 0.6.
		if (lightSourceLocation != null && !isStar()) {
			Vector2f vec = new Vector2f(lightSourceLocation.x, lightSourceLocation.y);
			float planetDoD = Utils.distance3(new Vector3f(loc.x, loc.y, 0), lightSourceLocation);
			lightFactor = Utils.distance(loc, vec) / planetDoD;
			lightAng = Utils.angleBetween(loc, vec);
		}
		
		if (glow) {
			lightAng = Utils.normalizeAngle(lightAng + 180f);
		}
		
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		for (float i = 0; i < segments; i++) {
			float index = step * i;
			float cos = (float) Math.cos(index);
			float sin = (float) Math.sin(index);
			float pos1x = cos * vrad;
			float pos1y = sin * vrad;
			float pos2x = cos * (vrad + thickness);
			float pos2y = sin * (vrad + thickness);
			
			// ad/180 maps the angle difference to 0..1, then it is flipped so 1 faces the light.
			// The alpha multiplier is 1 − lf + lf × ad^1.5 (ad² for glow). With lf 0.6 the far
			// side keeps 0.4, and ad 0.5 gives 0.4 + 0.6 × 0.354 ≈ 0.61.
			if (lightSourceLocation != null) {
				float ad = Utils.angleDifference((float) Math.toDegrees(index), lightAng);
				ad = 1f - (ad / 180f);
				float a;
				if (glow) {
					a = (float) Math.pow(ad, 2f);
				} else {
					a = (float) Math.pow(ad, 1.5f);
				}
				GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), 
						(byte)(color.getAlpha() * alphaMult * (1f - lightFactor + lightFactor * a)));
			}
			
			GL11.glTexCoord2f(0f, 0f);
			GL11.glVertex2f(pos1x, pos1y);
			GL11.glTexCoord2f(0f, 0.99f);
			GL11.glVertex2f(pos2x, pos2y);
		}
		
		// Repeats the pair of vertices at angle 0 so the last quad meets the first and closes the
		// ring.
		float index = step * 0;
		float cos = (float) Math.cos(index);
		float sin = (float) Math.sin(index);
		float pos1x = cos * vrad;
		float pos1y = sin * vrad;
		float pos2x = cos * (vrad + thickness);
		float pos2y = sin * (vrad + thickness);
		
		if (lightSourceLocation != null) {
			float ad = Utils.angleDifference((float) Math.toDegrees(index), lightAng);
			ad = 1f - (ad / 180f);
			float a = 1f - lightFactor + lightFactor * (float) Math.pow(ad, 1.5f);
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), 
					(byte) (color.getAlpha() * alphaMult * a));
		}
		
		GL11.glTexCoord2f(0f, 0f);
		GL11.glVertex2f(pos1x, pos1y);
		GL11.glTexCoord2f(0f, 0.99f);
		GL11.glVertex2f(pos2x, pos2y);
		
		GL11.glEnd();
		GL11.glPopMatrix();		
	}

	/**
	 * Pull falls off linearly from full gravity at the centre to zero at radius + 500. For radius
	 * 200, gravity 50 and distance 350: factor 1 − 350/700 = 0.5, giving 25, and a cruiser's 0.6
	 * makes it 15. Background planets pull nothing.
	 */
	public float getGravityBonus(Ship ship) {
		if (backgroundPlanet) return 0f;
		
		float fullPull = radius + 500f;
		float halfPull = 0f;
		float range = fullPull - halfPull;
		float dist = Utils.distance(loc, ship.getLocation());
		
		if (dist > fullPull) return 0f;
		
		float factor = 1f;
		if (dist < halfPull) {
			factor = dist / halfPull;
			factor *= 0.5f;
		} else {
			factor = 1 - ((dist - halfPull) / range);
		}
		return gravity * factor * getGravityModifier(ship);
	}
	
	/**
	 * The larger the hull, the smaller its share of the pull: capitals feel 40%.
	 */
	private float getGravityModifier(Ship ship) {
		switch (ship.getHullSize()) {
		case FIGHTER: return 1f;
		case FRIGATE: return 1f;
		case DESTROYER: return 0.8f;
		case CRUISER: return 0.6f;
		case CAPITAL_SHIP: return 0.4f;
		case DEFAULT: return 1f;
		}
		return 1f;
	}


	public boolean isStar() {
		return spec.isStar();
	}


	////////////////////////////////////////////////////////////////////////
	//
	//
	//		Entity interface
	//
	

	@Override
	public boolean isExpired() {
		return false;
	}

	@Override
	public void advance(float amount) {
		// Turns each angle by its spec rate × the elapsed amount, then wraps it so it stays
		// bounded over a long fight.
		float angVel = spec.getRotation();
		angle += angVel * amount;
		
		angVel = spec.getCloudRotation();
		cloudAngle += angVel * amount;
		
		angle = Utils.normalizeAngle(angle);
		cloudAngle = Utils.normalizeAngle(cloudAngle);
	}

	@Override
	public DamageResult applyDamage(Vector2f vector, DamageParams damageParams, boolean isExplosionDamage, float shieldDamageFactor,
									Object resultMap) {
		// Planets take no damage and always report an empty result.
		return new DamageResult();
	}


	@Override
	public AI getAI() {
		return null;
	}


	@Override
	public boolean isGhost() {
		return false;
	}


	@Override
	public void setAI(AI ai) {
	}


	@Override
	public void setGhost(boolean ghost) {
	}


	public float getRadius() {
		return radius;
	}


	public void setRadius(float radius) {
		if (this.radius != radius) {
			GLListManager.invalidateList(listToken1);
			GLListManager.invalidateList(listToken2);
			GLListManager.invalidateList(listToken3);
			GLListManager.invalidateList(listToken4);
			GLListManager.invalidateList(listToken5);
		}
		this.radius = radius;
	}


	public float getGravity() {
		return gravity;
	}


	/**
	 * Returns the live vector, so changes to it move the planet. The lists hold only model-space
	 * geometry because translation is applied outside them, so moving needs no invalidation.
	 */
	@Override
	public Vector2f getLocation() {
		return loc;
	}


	public String getType() {
		return type;
	}


	public PlanetSpec getSpec() {
		return spec;
	}


	public float getAngle() {
		return angle;
	}


	/**
	 * Not wrapped here; the next advance() wraps it.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}


	public float getCloudAngle() {
		return cloudAngle;
	}


	public void setCloudAngle(float cloudAngle) {
		this.cloudAngle = cloudAngle;
	}


	public Ship getSourceShip() {
		return null;
	}


	/**
	 * Energy damage of gravity × (1 − dist / (radius + 500)), and zero beyond that range. A null
	 * point counts as at the edge, so it gives zero. For gravity 50, radius 200 and distance 175:
	 * 50 × 0.75 = 37.5.
	 */
	public DamageParams getDamage(Vector2f point, DamageSource ignore) {
		float fullPull = radius + 500f;
		float dist = radius + 500f;
		if (point != null) {
			dist = Utils.distance(loc, point);
		}
		float a = 1f;
		if (dist > fullPull) {
			a = 0f;
		} else {
			a = 1 - dist / fullPull;
		}
		return new DamageParams(gravity * a, true, DamageType.ENERGY);
	}


	public boolean isDestroyedByCollision(DamageSource ignore) {
		return false;
	}


	public DamagingEntity.HitResult notifyDealtDamage(Vector2f point, DamageResult result, DamageSource ignore) {
		// A hit never consumes or stops the planet.
		return DamagingEntity.HitResult.PASS_THROUGH;
	}


	public boolean isBackgroundPlanet() {
		return backgroundPlanet;
	}


	/**
	 * Turning the flag on sets the PLANET collision class again. Turning it off leaves the
	 * collision class as it is.
	 */
	public void setBackgroundPlanet(boolean backgroundPlanet) {
		this.backgroundPlanet = backgroundPlanet;

		if (this.backgroundPlanet) {
			setCollisionClass(CollisionClass.PLANET);
		}
	}


	public boolean isGasGiant() {
		return spec.isGasGiant();
	}


	public boolean isFromMissile() {
		return false;
	}


	public WeaponAPI getWeapon() {
		return null;
	}


	public DamageSource getSource() {
		return getSourceShip();
	}
}
