/*
 * Draws a textured, lit, spinning planet or star for combat, and supplies the gravity pull and
 * collision damage that the planet exerts on ships. A PlanetSpec supplies the textures, colours,
 * tilt, light offset, atmosphere and corona sizes; setSpec, setScale and setRadius change them.
 * Each frame, advance spins the surface and clouds, and render sends the planet layer to
 * renderSphere and the above-ships layer to renderStarGlow. renderSphere culls by viewport and
 * calls render3d for the sphere passes, then renderAtmosphere for the rim ring. Sphere geometry is
 * cached in five GL display lists, which must be invalidated whenever a value baked into them
 * changes (alpha, radius, scale, spec).
 */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.Sprite;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.GLListManager;
import com.fs.graphics.util.GLListManager.GLListToken;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.DamageHandler;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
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
 * A combat entity with a fixed or screen-relative position. It takes no damage and deals energy
 * collision damage that falls off with distance from its centre.
 */
public class Planet extends BaseEntity implements 
									DamageHandler, 
									LayeredRenderable<CombatEngineLayers, CombatViewport>,
								   Cloneable {
	/**
	 * GLU sphere with texture coordinates turned on; every pass draws it, at different radii.
	 */
	private Sphere sphere;

	private Texture planetTex;
	private Texture cloudTex;
	private Texture shieldTex;
	private Texture shieldTex2;
	private Texture atmosphereTex;
	private Texture glowTex;
	private Color glowColor = new Color(255, 255, 255, 255);
	private Sprite haloSprite;
	private float radius;
	private float gravity;
	private String type;
	/**
	 * World position, or an offset from the screen centre when backgroundPlanet is set.
	 */
	private Vector2f location = new Vector2f();
	/**
	 * Default light offset from the centre, in units of radius * scale; it is used whenever
	 * lightSourceLocation is null.
	 */
	private Vector3f lightPos = new Vector3f();
	private PlanetSpec spec;
	/**
	 * Surface spin in degrees about the sphere's pole axis; advance increases it and normalizes
	 * it.
	 */
	private float angle = 0;
	private float cloudAngle = 0;
	/**
	 * Absolute light position; when it is null the light follows lightPos relative to the planet.
	 */
	private Vector3f lightSourceLocation = null;
	private float tilt;
	private float pitch;
	/**
	 * Display-list handles: 1 is the surface, 2 the clouds, 3 the glow, 4 and 5 the two shield
	 * shells.
	 */
	private GLListToken listToken1 = null;
	private GLListToken listToken2 = null;
	private GLListToken listToken3 = null;
	private GLListToken listToken4 = null;
	private GLListToken listToken5 = null;
	/**
	 * Starts at -1 so that the first render3d call sees a changed alpha and drops any lists.
	 */
	private float prevAlpha = -1;
	
	private boolean backgroundPlanet = false;
	
	@Override
	public Planet clone() {
		try {
			// super.clone gives a shallow copy, so the mutable vectors, sprite and sphere below
			// are replaced to keep copies from sharing them.
			Planet copy = (Planet) super.clone();
			
			// With null tokens the copy records its own lists for these passes instead of calling
			// the original's.
			copy.listToken1 = null;
			copy.listToken2 = null;
			copy.listToken3 = null;
			copy.prevAlpha = -1;
			
			copy.location = new Vector2f(location);
			copy.lightPos = new Vector3f(lightPos);
			copy.haloSprite = haloSprite.clone();
			if (lightSourceLocation != null) {
				copy.lightSourceLocation = new Vector3f(lightSourceLocation); 
			}
			copy.lightColorOverride = lightColorOverride;
			
			// floatBuffer is transient, and render3d and setMaterial recreate it lazily when it is
			// null.
			copy.floatBuffer = null;
			copy.sphere = new Sphere();
			copy.sphere.setTextureFlag(true);
			
			return copy;
		} catch (CloneNotSupportedException ex) {
			// Planet implements Cloneable, so Object.clone does not throw here; null is returned
			// only if it did.
			return null;
		}
	}
	
	public Planet(String type, float radius, float gravity, Vector2f location) {
		// Looks up the spec by type, then replaces the type the other constructor copied from the
		// spec with the given string.
		this(SpecStore.getSpec(PlanetSpec.class, type), radius, gravity, location);
		this.type = type;
	}
	
	/**
	 * Loads every texture the spec names. Optional cloud, shield and glow textures stay null, and
	 * each null later skips its render pass.
	 */
	public Planet(PlanetSpec planetSpec, float radius, float gravity, Vector2f location) {
		this.type = planetSpec.getPlanetType();
		this.radius = radius;
		this.gravity = gravity;
		this.location.set(location);
		this.spec = planetSpec;

		tilt = planetSpec.getTilt();
		pitch = planetSpec.getPitch();
		sphere = new Sphere();
		sphere.setTextureFlag(true);
		
		lightPos.set(planetSpec.getLightPosition());
		planetTex = TextureLoader.load(planetSpec.getTexture());
		if (planetSpec.getCloudTexture() != null) {
			cloudTex = TextureLoader.load(planetSpec.getCloudTexture());
		} else {
			cloudTex = null;
		}
		
		if (planetSpec.getShieldTexture() != null) {
			shieldTex = TextureLoader.load(planetSpec.getShieldTexture());
		} else {
			shieldTex = null;
		}
		if (planetSpec.getShieldTexture2() != null) {
			shieldTex2 = TextureLoader.load(planetSpec.getShieldTexture2());
		} else {
			shieldTex2 = null;
		}		
		atmosphereTex = StarfarerSettings.getTexture("planets", "atmosphere2");
		
		if (planetSpec.getGlowTexture() != null) {
			glowTex = TextureLoader.load(planetSpec.getGlowTexture());
		} else {
			glowTex = null;
		}		
		glowColor = planetSpec.getGlowColor();
		
		// The halo sprite is blended additively (SRC_ALPHA, ONE), so it only brightens what is
		// beneath it.
		haloSprite = new Sprite(planetSpec.getCoronaTexture());
		
		haloSprite.setColor(planetSpec.getAtmosphereColor());
		haloSprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		if (isStar()) {
		}
		
		setCollisionClass(CollisionClass.PLANET);
		setOwner(100);
	}
	
	/**
	 * Swaps the spec after construction. All five lists are dropped first, because colours, radii
	 * and shield thickness from the old spec are baked into them.
	 */
	public void setSpec(PlanetSpec planetSpec) {
		this.spec = planetSpec;
		
		GLListManager.invalidateList(listToken1);
		GLListManager.invalidateList(listToken2);
		GLListManager.invalidateList(listToken3);
		GLListManager.invalidateList(listToken4);
		GLListManager.invalidateList(listToken5);
		
		tilt = planetSpec.getTilt();
		pitch = planetSpec.getPitch();
		
		lightPos.set(planetSpec.getLightPosition());
		planetTex = TextureLoader.load(planetSpec.getTexture());
		if (planetSpec.getCloudTexture() != null) {
			cloudTex = TextureLoader.load(planetSpec.getCloudTexture());
		} else {
			cloudTex = null;
		}
		
		if (planetSpec.getShieldTexture() != null) {
			shieldTex = TextureLoader.load(planetSpec.getShieldTexture());
		} else {
			shieldTex = null;
		}
		if (planetSpec.getShieldTexture2() != null) {
			shieldTex2 = TextureLoader.load(planetSpec.getShieldTexture2());
		} else {
			shieldTex2 = null;
		}		
		
		if (planetSpec.getGlowTexture() != null) {
			glowTex = TextureLoader.load(planetSpec.getGlowTexture());
		} else {
			glowTex = null;
		}		
		glowColor = planetSpec.getGlowColor();
		
		haloSprite = new Sprite(planetSpec.getCoronaTexture());
		// renderStarGlow sets the corona colour again before each draw, so the colour chosen here
		// matters only until the next render.
		haloSprite.setColor(planetSpec.getCoronaColor());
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
		return EnumSet.of(
				CombatEngineLayers.PLANET_LAYER
		); 
	}
	
	@Override
	public void init() {
	}

	private boolean renderingBackground = false;
	
	/**
	 * Whether the planet is in the middle of rendering as a background object.
	 */
	public boolean isRenderingBackground() {
		return renderingBackground;
	}

	/**
	 * Only true if this entity is currently the renderer for a planet that is
	 * a background planet.
	 */
	public void setRenderingBackground(boolean renderingBackground) {
		this.renderingBackground = renderingBackground;
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		
		// A background planet draws only while a caller has set renderingBackground, so the normal
		// layer pass skips it.
		if (isBackgroundPlanet() && !renderingBackground) return;
		
		if (layer == CombatEngineLayers.PLANET_LAYER) {
			renderSphere(viewport);
		} else if (layer == CombatEngineLayers.ABOVE_SHIPS_LAYER) {
			renderStarGlow(viewport);
		}
	}

	/**
	 * Draws the corona sprite for stars only, and only when the halo extends past the body. The
	 * background branch uses a margin of 50 for its visibility test, the normal branch 550.
	 */
	public void renderStarGlow(CombatViewport viewport) {
		if (!spec.isStar()) return;
		
		float haloRadius = getHaloRadius() * scale; 
		
		haloSprite.setColor(spec.getCoronaColor());
		haloSprite.setAlphaMult(viewport.getAlphaMult());
		
		if (isBackgroundPlanet()) {
			// A background location is relative to the screen centre. With LLX 1000, visible width
			// 800 and location.x 50, it lands at x 1450.
			Vector2f trueLocation = new Vector2f(location);
			trueLocation.x += viewport.getLLX() + viewport.getVisibleWidth()/2;
			trueLocation.y += viewport.getLLY() + viewport.getVisibleHeight()/2;
			
			if (viewport.isNearViewport(trueLocation, haloRadius + 50)) {
				if (haloRadius > radius * scale) {
					haloSprite.setSize(haloRadius * 2, haloRadius * 2);
					haloSprite.renderAtCenter(trueLocation.x, trueLocation.y);	
				}
			} else {
				return;
			}
		} else {
			if (viewport.isNearViewport(location, haloRadius + 550)) {
				if (haloRadius > radius * scale) {
					haloSprite.setSize(haloRadius * 2, haloRadius * 2);
					haloSprite.renderAtCenter(location.x, location.y);	
				}
			} else {
				return;
			}
		}
	}
	
	/**
	 * For a planet the halo is the body radius plus the atmosphere thickness, which has a floor.
	 * Radius 100, thickness 0.2 and minimum 30 give max(20, 30) + 100 = 130. For a star it is
	 * radius * coronaSize instead, so coronaSize 3 gives 300.
	 */
	public float getHaloRadius() {
		float haloRadius = Math.max(radius * spec.getAtmosphereThickness(), spec.getAtmosphereThicknessMin()) + radius;
		if (spec.isStar()) {
			haloRadius = radius * spec.getCoronaSize();
		}
		return haloRadius;
	}
	
	/**
	 * Skips everything if the planet plus its atmosphere is not near the viewport; otherwise it
	 * draws the 3D body, then the atmosphere ring, then the glow ring if there is a glow texture.
	 */
	public void renderSphere(CombatViewport viewport) {
		float atmospThicknessRaw = Math.max(radius * spec.getAtmosphereThickness(), spec.getAtmosphereThicknessMin()); 
		float spriteSize = atmospThicknessRaw * scale;
		
		float actualAtmosphereThickness = atmospThicknessRaw * scale;
		// The ring starts 40% of its thickness inside the body edge so it overlaps the limb.
		// Radius 100 at scale 1 with thickness 30 gives a ring from 88 to 118.
		float atmosphereInnerRadiusOffset = actualAtmosphereThickness * 0.4f;
		
		if (isBackgroundPlanet()) {
			Vector2f trueLocation = new Vector2f(location);
			trueLocation.x += viewport.getLLX() + viewport.getVisibleWidth()/2;
			trueLocation.y += viewport.getLLY() + viewport.getVisibleHeight()/2;
			
			float atmosThick = actualAtmosphereThickness;
			if (spec.isStar()) {
				// For stars the visibility margin uses the larger corona radius, so the star is
				// still drawn while only its corona is on screen.
				atmosThick = getHaloRadius() * scale;
			}
			
			if (viewport.isNearViewport(trueLocation, radius * scale + atmosThick)) {
				render3d(trueLocation, viewport.getAlphaMult());

				// The rings are drawn only when the spec's thickness factor is positive, even if
				// atmosphereThicknessMin alone would give a nonzero width.
				if (spec.getAtmosphereThickness() > 0) {
					renderAtmosphere(trueLocation.x, trueLocation.y, radius * scale - atmosphereInnerRadiusOffset, actualAtmosphereThickness, 
										viewport.getAlphaMult(), 64, false);
					if (glowTex != null) {
						renderAtmosphere(trueLocation.x, trueLocation.y, radius * scale - atmosphereInnerRadiusOffset, actualAtmosphereThickness, 
								viewport.getAlphaMult(), 64, true);
					}					
				}
			} else {
				return;
			}
		} else {
			if (viewport.isNearViewport(location, radius * scale + spriteSize)) {
				render3d(location, viewport.getAlphaMult());
				if (spec.getAtmosphereThickness() > 0) {
					renderAtmosphere(location.x, location.y, radius * scale - atmosphereInnerRadiusOffset, actualAtmosphereThickness, 
										viewport.getAlphaMult(), 64, false);
					if (glowTex != null) {
						renderAtmosphere(location.x, location.y, radius * scale - atmosphereInnerRadiusOffset, actualAtmosphereThickness, 
								viewport.getAlphaMult(), 64, true);
					}
				}
			} else {
				return;
			}
		}
	}
	
	/**
	 * The location is stored by reference, not copied, and render3d turns on LIGHT1 whenever it is
	 * non-null.
	 */
	public void setSecondLight(Vector3f loc, Color color) {
		this.secondLightColor = color;
		this.secondLightLocation = loc;
	}
	
	/**
	 * Reuses one vector after the first call, so later moves allocate nothing.
	 */
	public void setLightSourceLocation(float x, float y, float z) {
		if (lightSourceLocation == null) {
			lightSourceLocation = new Vector3f();
		}
		lightSourceLocation.set(x, y, z);
	}

	public void resetLightLocation() {
		lightSourceLocation = null;
	}
	
	protected Color secondLightColor = null;
	protected Vector3f secondLightLocation = null;
	/**
	 * Four floats of scratch space shared by every glLight and glMaterial upload; each use rewinds
	 * it, puts, then flips.
	 */
	private transient FloatBuffer floatBuffer = BufferUtils.createFloatBuffer(4);
	
	/**
	 * Tints the diffuse light on the surface and blends into the atmosphere colour; null means
	 * white light.
	 */
	private Color lightColorOverride = null;

	public void setLightColorOverride(Color lightColorOverride) {
		this.lightColorOverride = lightColorOverride;
	}
	
	/**
	 * Slice and stack count passed to every sphere.draw. Changing it does not drop the cached
	 * lists, so it only affects lists recorded later.
	 */
	private int detail = 32;
	public int getDetail() {
		return detail;
	}
	public void setDetail(int detail) {
		this.detail = detail;
	}
	
	private boolean additiveBlend = false;
	public boolean isAdditiveBlend() {
		return additiveBlend;
	}
	public void setAdditiveBlend(boolean additiveBlend) {
		this.additiveBlend = additiveBlend;
	}
	
	/**
	 * Shared by all planets; while set, the GLListManager suspend flag is raised around the
	 * surface list only.
	 */
	public static boolean noListsOnPlanetSurface = false;
	/**
	 * Draws the body, then optional glow, clouds and two shield shells, each as a sphere under the
	 * same tilt, pitch and spin. Stars skip lighting and use plain vertex colour. Ends with
	 * lighting, culling and depth test off.
	 */
	private void render3d(Vector2f trueLocation, float alphaMultOverall) {
		if (planetTex == null) return;
		
		// setMaterial bakes alpha into the surface list, so any change in the viewport alpha must
		// drop every cached list before it is reused.
		if (prevAlpha != alphaMultOverall) {
			prevAlpha = alphaMultOverall;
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
		
		// Sets the base vertex colour; for stars this is the only tint before setMaterial, since
		// lighting stays off.
		ColorUtil.glColor(ColorUtil.scaleAlpha(Color.white, alphaMultOverall));
		
		if (!spec.isStar()) {
			GL11.glEnable(GL11.GL_LIGHTING);
			GL11.glEnable(GL11.GL_LIGHT0);
			if (secondLightLocation != null)
				GL11.glEnable(GL11.GL_LIGHT1);
			GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
			GL11.glShadeModel(GL11.GL_SMOOTH);
			
			floatBuffer.rewind();
			if (lightColorOverride == null) {
				// The default diffuse light is white, with alpha scaled by the overall fade.
				floatBuffer.put(new float[] {1, 1, 1, 1f * alphaMultOverall});
			} else {
				floatBuffer.put(new float[] {
						1f * lightColorOverride.getRed()/255f, 
						1f * lightColorOverride.getGreen()/255f, 
						1f * lightColorOverride.getBlue()/255f, 
						1f * alphaMultOverall});				
			}
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, floatBuffer);
			floatBuffer.rewind();
			if (secondLightLocation != null) {
				// The second light's alpha takes both its own colour alpha and the overall fade,
				// so a half-transparent colour at fade 0.5 gives 0.25.
				floatBuffer.put(new float[] {
						1f * secondLightColor.getRed()/255f, 
						1f * secondLightColor.getGreen()/255f, 
						1f * secondLightColor.getBlue()/255f, 
						1f * secondLightColor.getAlpha()/255f * alphaMultOverall});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT1, GL11.GL_DIFFUSE, floatBuffer);
				floatBuffer.rewind();
			}

			// Both branches upload the same ambient value, so ambient is white whether or not an
			// explicit light is set.
			if (lightSourceLocation != null) {
				floatBuffer.put(new float[] {1, 1, 1, 1f * alphaMultOverall});
			} else {
				floatBuffer.put(new float[] {1, 1, 1, 1f * alphaMultOverall});
			}
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, floatBuffer);
			floatBuffer.rewind();
			if (secondLightLocation != null) {
				floatBuffer.put(new float[] {
						1f * secondLightColor.getRed()/255f, 
						1f * secondLightColor.getGreen()/255f, 
						1f * secondLightColor.getBlue()/255f, 
						1f * secondLightColor.getAlpha()/255f * alphaMultOverall});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT1, GL11.GL_AMBIENT, floatBuffer);
				floatBuffer.rewind();
			}
			
			if (lightSourceLocation != null) {
				floatBuffer.put(new float[] {lightSourceLocation.x, lightSourceLocation.y, lightSourceLocation.z, 1});
			} else {
				// W = 1 makes this a positional light at centre + lightPos * radius * scale. With
				// lightPos (1, 0.5, 2), radius 100 and scale 1, it sits 100, 50 and 200 away from
				// the centre.
				floatBuffer.put(new float[] {trueLocation.x + lightPos.x * radius * scale, trueLocation.y + lightPos.y * radius * scale, lightPos.z * radius * scale, 1});
			}
			floatBuffer.flip();
			GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);
			floatBuffer.rewind();
			
			if (secondLightLocation != null) {
				floatBuffer.put(new float[] {secondLightLocation.x, secondLightLocation.y, secondLightLocation.z, 1});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT1, GL11.GL_POSITION, floatBuffer);
				floatBuffer.rewind();
			}			
		}

		GL11.glEnable(GL11.GL_CULL_FACE);
		GL11.glPushMatrix();
			int depth = 0;
			GL11.glPushMatrix();
			// Fixed-function rotations apply to vertices in reverse order: -90 about X stands the
			// GLU pole axis along Y, angle spins it about that pole, then pitch and tilt orient
			// the whole globe.
			GL11.glTranslatef(trueLocation.x, trueLocation.y, depth);
			GL11.glRotatef(tilt, 0f, 0f, 1f);
			GL11.glRotatef(pitch, 1f, 0f, 0f);
			GL11.glRotatef(angle, 0f, 1f, 0f);
			GL11.glRotatef(-90f, 1f, 0f, 0f);
			
			planetTex.bind();

			if (noListsOnPlanetSurface) {
				GLListManager.suspend = true;
			}
			
			
			// callList replays a cached list and returns false when it has none, and only then is
			// the list recorded again.
			if (!GLListManager.callList(listToken1)) {
				listToken1 = GLListManager.beginList();
				
				// Draws the surface at full material alpha, then two shells 0.25 and 0.5 units
				// larger at 37% alpha over it.
				setMaterial(1 * alphaMultOverall);
				sphere.draw(radius * scale, detail, detail);
				
				setMaterial(0.37f * alphaMultOverall);
				sphere.draw(radius * scale + 0.25f, detail, detail);
				sphere.draw(radius * scale + 0.5f, detail, detail);
				GLListManager.endList();
			}

			if (noListsOnPlanetSurface) {
				GLListManager.suspend = false;
			}		
			
			GL11.glPopMatrix();
		
			// The glow pass is additive (SRC_ALPHA, ONE), so the glow texture only adds light on
			// top of the surface.
			if (glowTex != null && !isStar()) {
				Color glowColor = this.glowColor;
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				ColorUtil.glColor(glowColor, alphaMultOverall * 1f);
				
				float r = glowColor.getRed() / 255f;
				float g = glowColor.getGreen() / 255f;
				float b = glowColor.getBlue() / 255f;
				float a = glowColor.getAlpha() / 255f * alphaMultOverall;
				
				// In reverse mode the glow is lit by a light mirrored through the centre, so it
				// shows on the side away from the main light. With the planet at (0, 0) and the
				// light at (300, 400, 200), the mirror is (-300, -400, -150).
				if (spec.isUseReverseLightForGlow()) {
					floatBuffer.rewind();
					floatBuffer.put(new float[] {0, 0, 0, 1 * alphaMultOverall});
					floatBuffer.flip();
					GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
					floatBuffer.rewind();
					floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * 1f});	
					floatBuffer.flip();
					GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
					floatBuffer.rewind();
					if (lightSourceLocation != null) {
						floatBuffer.put(new float[] {
								trueLocation.x - (lightSourceLocation.x - trueLocation.x),
								trueLocation.y - (lightSourceLocation.y - trueLocation.y),
								-lightSourceLocation.z * 0.75f, 1});
					} else {
						// With no explicit light source, the default light offset is mirrored
						// through the planet's centre.
						floatBuffer.put(new float[] {trueLocation.x - lightPos.x * radius * scale, trueLocation.y - lightPos.y * radius * scale, -(lightPos.z * radius * scale), 1});
					}
					
					floatBuffer.flip();
					GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);	
				} else {
					// Without reverse lighting the glow is drawn unlit, at its plain colour
					// everywhere; lighting is turned back on after the draw.
					GL11.glDisable(GL11.GL_LIGHTING);
					GL11.glDisable(GL11.GL_LIGHT0);
					GL11.glDisable(GL11.GL_LIGHT1);
				}

				GL11.glPushMatrix();
				GL11.glTranslatef(trueLocation.x, trueLocation.y, 0f);
				// The glow shell sits 50 units along z from the surface, and clouds and shields
				// sit at 100.
				GL11.glTranslatef(0f, 0f, 50);
				GL11.glRotatef(tilt, 0f, 0f, 1f);
				GL11.glRotatef(pitch, 1f, 0f, 0f);
				GL11.glRotatef(angle, 0f, 1f, 0f);
				GL11.glRotatef(-90f, 1f, 0f, 0f);
				
				glowTex.bind();

				if (!GLListManager.callList(listToken3)) {
					// Under additive blending, drawing the same sphere twice doubles the glow's
					// contribution in reverse-light mode.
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
				
				if (!spec.isUseReverseLightForGlow()) {
					GL11.glEnable(GL11.GL_LIGHTING);
					GL11.glEnable(GL11.GL_LIGHT0);
					if (secondLightLocation != null)
						GL11.glEnable(GL11.GL_LIGHT1);
				}
				
				GL11.glPopMatrix();
			};

			floatBuffer.rewind();
			// Zeroes specular and emission so the cloud and shield passes get only ambient and
			// diffuse light.
			floatBuffer.put(new float[] {0, 0, 0, 1f * alphaMultOverall});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SPECULAR, floatBuffer);
			floatBuffer.rewind();
			floatBuffer.put(new float[] {0, 0, 0, 1f * alphaMultOverall});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_EMISSION, floatBuffer);
			
			if (cloudTex != null) {
				Color cloudColor = spec.getCloudColor();
				
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
				
				ColorUtil.glColor(ColorUtil.scaleAlpha(Color.white, alphaMultOverall));
				
				// Star clouds are additive and unlit, tinted by vertex colour. Planet clouds are
				// lit, with ambient at 20% of their colour and diffuse at full colour.
				if (isStar()) {
					GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
					ColorUtil.glColor(cloudColor, alphaMultOverall);
				} else {
					float r = cloudColor.getRed() / 255f;
					float g = cloudColor.getGreen() / 255f;
					float b = cloudColor.getBlue() / 255f;
					float a = cloudColor.getAlpha() / 255f * alphaMultOverall;
						
					floatBuffer.rewind();
					floatBuffer.put(new float[] {r * 0.2f, g * 0.2f, b * 0.2f, a * 1f});
					floatBuffer.flip();
					GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
					floatBuffer.rewind();
					floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * 1f});	
					floatBuffer.flip();
					GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
				}

				// Light positions are given again because the glow pass may have left LIGHT0 at
				// the mirrored spot.
				floatBuffer.rewind();
				if (lightSourceLocation != null) {
					floatBuffer.put(new float[] {lightSourceLocation.x, lightSourceLocation.y, lightSourceLocation.z, 1});
				} else {
					floatBuffer.put(new float[] {trueLocation.x + lightPos.x * radius * scale, trueLocation.y + lightPos.y * radius * scale, lightPos.z * radius * scale, 1});
				}
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);
				if (secondLightLocation != null) {
					floatBuffer.rewind();
					floatBuffer.put(new float[] {secondLightLocation.x, secondLightLocation.y, secondLightLocation.z, 1});
					floatBuffer.flip();
					GL11.glLight(GL11.GL_LIGHT1, GL11.GL_POSITION, floatBuffer);				
				}


				GL11.glPushMatrix();
				GL11.glTranslatef(trueLocation.x, trueLocation.y, 0f);
				GL11.glTranslatef(0f, 0f, 50 + 50);
				GL11.glRotatef(tilt, 0f, 0f, 1f);
				GL11.glRotatef(pitch, 1f, 0f, 0f);
				// The cloud shell spins by cloudAngle, which advance turns at its own rate,
				// separately from the surface.
				GL11.glRotatef(cloudAngle, 0f, 1f, 0f);
				GL11.glRotatef(-90f, 1f, 0f, 0f);
				
				cloudTex.bind();

				if (!GLListManager.callList(listToken2)) {
					listToken2 = GLListManager.beginList();
					sphere.draw(radius * scale, detail, detail);
					GLListManager.endList();
				}
				GL11.glPopMatrix();
			}
		
			if (shieldTex != null) {
				Color shieldColor = spec.getShieldColor();
				if (shieldColor == null) shieldColor = Color.white;
				
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);				
				// The second blend call replaces the first, so shields are drawn additively.
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);				
				
				ColorUtil.glColor(ColorUtil.scaleAlpha(Color.white, alphaMultOverall));
				
				float r = shieldColor.getRed() / 255f;
				float g = shieldColor.getGreen() / 255f;
				float b = shieldColor.getBlue() / 255f;
				float a = shieldColor.getAlpha() / 255f * alphaMultOverall;
				
				
				floatBuffer.rewind();
				floatBuffer.put(new float[] {r * 0.2f, g * 0.2f, b * 0.2f, a * 1f});
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
				floatBuffer.rewind();
				floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * 1f});	
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
				
				floatBuffer.rewind();
				// Puts LIGHT0 straight over the centre and far out along z, at radius * 100, so
				// the shell is lit from the front rather than from the scene light.
				floatBuffer.put(new float[] {trueLocation.x, trueLocation.y, radius * 100f, 1});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);				
				
				
				GL11.glPushMatrix();
				GL11.glTranslatef(trueLocation.x, trueLocation.y, 0f);
				
				GL11.glTranslatef(0f, 0f, 50 + 50);
				
				GL11.glRotatef(tilt, 0f, 0f, 1f);
				GL11.glRotatef(pitch, 1f, 0f, 0f);
				GL11.glRotatef(angle, 0f, 1f, 0f);
				GL11.glRotatef(-90f, 1f, 0f, 0f);
				
				shieldTex.bind();

				if (!GLListManager.callList(listToken4)) {
					listToken4 = GLListManager.beginList();
					// The shell radius grows by the spec's thickness fraction. Radius 100 with
					// thickness 0.1 gives 110.
					sphere.draw(radius * scale * (1 + spec.getShieldThickness()), detail, detail);
					GLListManager.endList();
				}
				GL11.glPopMatrix();
			}
			
			if (shieldTex2 != null) {
				Color shieldColor = spec.getShieldColor2();
				if (shieldColor == null) shieldColor = Color.white;
				
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);				
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);				
				
				ColorUtil.glColor(ColorUtil.scaleAlpha(Color.white, alphaMultOverall));
				
				float r = shieldColor.getRed() / 255f;
				float g = shieldColor.getGreen() / 255f;
				float b = shieldColor.getBlue() / 255f;
				float a = shieldColor.getAlpha() / 255f * alphaMultOverall;
				
				
				floatBuffer.rewind();
				floatBuffer.put(new float[] {r * 0.2f, g * 0.2f, b * 0.2f, a * 1f});
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
				floatBuffer.rewind();
				floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * 1f});	
				floatBuffer.flip();
				GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
				
				floatBuffer.rewind();
				floatBuffer.put(new float[] {trueLocation.x, trueLocation.y, radius * 100f, 1});
				floatBuffer.flip();
				GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, floatBuffer);				
				
				
				GL11.glPushMatrix();
				GL11.glTranslatef(trueLocation.x, trueLocation.y, 0f);
				
				GL11.glTranslatef(0f, 0f, 50 + 50);
				
				GL11.glRotatef(tilt, 0f, 0f, 1f);
				GL11.glRotatef(pitch, 1f, 0f, 0f);
				GL11.glRotatef(angle, 0f, 1f, 0f);
				GL11.glRotatef(-90f, 1f, 0f, 0f);
				
				shieldTex2.bind();

				if (!GLListManager.callList(listToken5)) {
					listToken5 = GLListManager.beginList();
					sphere.draw(radius * scale * (1 + spec.getShieldThickness2()), detail, detail);
					GLListManager.endList();
				}
				GL11.glPopMatrix();
			}			
			
			// Zeroes emission, specular and shininess so no shell's material settings carry over
			// into later drawing.
			floatBuffer.rewind();
			floatBuffer.put(new float[] {0f, 0f, 0f, 0f});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_EMISSION, floatBuffer);
			floatBuffer.rewind();
			floatBuffer.put(new float[] {0f, 0f, 0f, 0f});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SPECULAR, floatBuffer);
			floatBuffer.rewind();
			floatBuffer.put(new float[] {0f, 0f, 0f, 0f});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_SHININESS, floatBuffer);
			
		GL11.glPopMatrix();
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glDisable(GL11.GL_CULL_FACE);
		GL11.glDisable(GL11.GL_LIGHTING);
	}

	/**
	 * Recorded inside the surface list, so its colours and alpha become part of the list. That is
	 * why a change in the overall alpha forces the lists to be re-recorded.
	 */
	private void setMaterial(float alpha) {
		// Lit planets get ambient at 20% of the planet colour and full diffuse, both with alpha =
		// colour alpha * alpha. Stars are unlit and use vertex colour instead.
		if (!spec.isStar()) {
			if (floatBuffer == null) {
				floatBuffer = BufferUtils.createFloatBuffer(4);
			}
			
			Color planetColor = spec.getPlanetColor();

			float r = planetColor.getRed() / 255f;
			float g = planetColor.getGreen() / 255f;
			float b = planetColor.getBlue() / 255f;
			float a = planetColor.getAlpha() / 255f;
			
			floatBuffer.rewind();
			floatBuffer.put(new float[] {r * 0.2f, g * 0.2f, b * 0.2f, a * alpha});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT, floatBuffer);
			floatBuffer.rewind();
			floatBuffer.put(new float[] {r * 1f, g * 1f, b * 1f, a * alpha});
			floatBuffer.flip();
			GL11.glMaterial(GL11.GL_FRONT, GL11.GL_DIFFUSE, floatBuffer);
		} else {
			ColorUtil.glColor(spec.getPlanetColor(), alpha);
		}
	}

	/**
	 * Multiplies every rendered radius and the atmosphere width, but not the gravity and damage
	 * ranges.
	 */
	private float scale = 1;
	
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		// radius * scale is baked into every cached sphere, so a real change drops all five lists;
		// setting the same value keeps them.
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
	 * Draws a textured ring from radius to radius + amount as a quad strip of `segments` steps
	 * around the centre. The texture v coordinate runs from 0 at the inner edge to 0.99 at the
	 * outer edge, and per-vertex alpha fades away from the light.
	 */
	private void renderAtmosphere(float cx, float cy, float radius, float amount, float alphaMult, float segments, boolean glow) {
		if (glow) {
			// The glow ring is drawn at 20% of the normal alpha, in glowColor, and faces away from
			// the light (see below).
			alphaMult *= 0.2f;
		}
		float startAngle = (float) Math.toRadians(0);
		float endAngle = (float) Math.toRadians(360);
		
		endAngle = Utils.normalizeAngle(endAngle - startAngle);
		
		float anglePerSegment = endAngle / segments;
		
		GL11.glPushMatrix();
		GL11.glTranslatef(cx, cy, 0f);
		GL11.glRotatef(0f, 0f, 0f, 1f);
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		atmosphereTex.bind();
		
		GL11.glEnable(GL11.GL_BLEND);
		if (spec.isStar()) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		} else {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		Color color = spec.getAtmosphereColor();
		
		if (glow) color = this.glowColor;
		
		// Pulls a tinted light into the atmosphere colour. Override (255, 128, 0, 255) gives total
		// distance 0 + 127 + 255 + 0 = 382, so colorMix is about 0.5 and the blend weight about
		// 0.4. Its brightness, (0.299 * 255 + 0.587 * 128) / 255, is about 0.59.
		if (lightColorOverride != null && !isStar()) {
			float r = lightColorOverride.getRed();
			float g = lightColorOverride.getGreen();
			float b = lightColorOverride.getBlue();
			float a = lightColorOverride.getAlpha();
			
			float rdist = 255 - r;
			float gdist = 255 - g;
			float bdist = 255 - b;
			float adist = 255 - a;
			
			float totalDist = rdist + gdist + bdist + adist;
			
			// perceived brightness
			float brightness = 0.299f * r + 0.587f * g + 0.114f * b;
			brightness /= 255f;
			if (brightness > 1) brightness = 1;
			
			float colorMix = totalDist / 765f;
			if (colorMix > 1) colorMix = 1;
			
			// A pure white, opaque override gives total distance 0, which leaves the atmosphere
			// colour unchanged.
			if (colorMix > 0) {
				color = ColorUtil.blend(color, lightColorOverride, colorMix * 0.8f);
				color = ColorUtil.scaleColor(color, brightness);
				// The alpha here is a float in 0..255 and is cast to an int.
				color = ColorUtil.withAlpha(color, (int)a);
			}
		}
		
		// This flat colour holds for every vertex when there is no explicit light source, since
		// the loop then never changes it.
		GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * alphaMult));
		
		float lightAngle = 0;
		float lightContribution = 0f;
		// lightContribution is the horizontal distance divided by the full 3D distance to the
		// light. A light at (300, 0, 400) from the centre gives 300 / 500 = 0.6, so a light high
		// overhead flattens the fade around the ring.
		if (lightSourceLocation != null && !isStar()) {
			Vector2f lightVec2d = new Vector2f(lightSourceLocation.x, lightSourceLocation.y);
			float lightDist = Utils.getDistance(new Vector3f(location.x, location.y, 0), lightSourceLocation);
			lightContribution = Utils.getDistance(location, lightVec2d) / lightDist;
			lightAngle = Utils.getAngle(location, lightVec2d);
		}

		// Flipping the light direction by 180 degrees puts the glow ring on the unlit side.
		if (glow) lightAngle = Utils.normalizeAngle(lightAngle + 180);
		
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		for (float a = 0; a < segments; a ++) {
			float theta = anglePerSegment * a;
			float cos = (float) Math.cos(theta);
			float sin = (float) Math.sin(theta);
			float cx1 = cos * radius;
			float cy1 = sin * radius;
			float cx2 = cos * (radius + amount);
			float cy2 = sin * (radius + amount);

			if (lightSourceLocation != null) {
				// brighter on the side facing the light
				float startFrom = 0;
				
				// Alpha falls off with the angle from the light. At 90 degrees with power 1.5,
				// blend = 0.5^1.5 ≈ 0.354; with lightContribution 0.8 that becomes 0.8 * 0.354 +
				// 0.2 ≈ 0.48.
				float angleOffLight = Utils.angleDifference((float) Math.toDegrees(theta), lightAngle);
				float blend = 1 - angleOffLight / (180f - startFrom);
				float power = 1.5f;
				if (glow) {
					power = 2;
				}
				blend = (float) Math.pow(blend, power);

				blend = lightContribution * blend + (1 - lightContribution) * 1f;
				
				GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), 
						(byte)(color.getAlpha() * alphaMult * blend));
			}
			
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(cx1, cy1);
			
			GL11.glTexCoord2f(0, 0.99f);
			GL11.glVertex2f(cx2, cy2);			
		}

		// connect the endpoints smoothly
		float theta = anglePerSegment * 0;
		// Repeats the first pair of vertices at angle 0 so the quad strip closes the ring without
		// a gap.
		float cos = (float) Math.cos(theta);
		float sin = (float) Math.sin(theta);
		float cx1 = cos * radius;
		float cy1 = sin * radius;
		float cx2 = cos * (radius + amount);
		float cy2 = sin * (radius + amount);
		if (lightSourceLocation != null) {
			// Computes the same light-weighted alpha as the loop, but for angle 0 and with the 1.5
			// exponent in both modes.
			float blend = 1 - lightContribution;
			float angleOffLight = Utils.angleDifference((float) Math.toDegrees(theta), lightAngle);
			blend += lightContribution * (float)Math.pow(1 - angleOffLight / 180f, 1.5f);
			
			GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), 
					(byte)(color.getAlpha() * alphaMult * blend));
		}
		
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(cx1, cy1);
		
		GL11.glTexCoord2f(0, 0.99f);
		GL11.glVertex2f(cx2, cy2);		
		
		GL11.glEnd();
		
		GL11.glPopMatrix();
	}
	
	/**
	 * Pull falls linearly from full strength at the centre to zero at radius + 500, then is scaled
	 * by hull size. Radius 200, gravity 10, a cruiser 350 away: 1 - 350 / 700 = 0.5, and 10 * 0.5
	 * * 0.6 = 3. Background planets pull nothing.
	 */
	public float getGravityBonus(Ship ship) {
		if (backgroundPlanet) return 0;
		
		float effectRange = radius + 500;
		float fullRange = 0;
		float renge = effectRange - fullRange;
		
		
		float dist = Utils.getDistance(location, ship.getLocation());
		
		float strength = 1;
		if (dist > effectRange) return 0;
		// With fullRange 0, any non-negative distance takes the else branch.
		if (dist < fullRange) {
			strength = dist / fullRange;
			strength *= 0.5f;
		} else {
			strength = 1 - (dist - fullRange) / renge;
		}
		
		return gravity * strength * getGravityModifier(ship);
	}
	
	/**
	 * Larger hulls feel less pull: destroyers 0.8, cruisers 0.6, capital ships 0.4; fighters,
	 * frigates and any other size 1.
	 */
	private float getGravityModifier(Ship ship) {
		switch (ship.getHullSize()) {
			case FIGHTER: return 1f;
			case FRIGATE: return 1f;
			case DESTROYER: return 0.8f;
			case CRUISER: return 0.6f;
			case CAPITAL_SHIP: return 0.4f;
		}
		return 1f;
	}

	public boolean isStar() {
		return spec.isStar();
	}

	@Override
	public boolean isExpired() {
		return false;
	}

	/**
	 * Spins surface and clouds at their spec rates times the elapsed amount; a rate of 10 over 0.5
	 * adds 5 degrees before normalizing.
	 */
	@Override
	public void advance(float amount) {
		float rotation = spec.getRotation();
		angle += rotation * amount;
		
		float rotationClouds = spec.getCloudRotation();
		cloudAngle += rotationClouds * amount;
		
		angle = Utils.normalizeAngle(angle);
		cloudAngle = Utils.normalizeAngle(cloudAngle);
	}

	@Override
	public DamageApplyResult applyDamage(Vector2f point, CollisionDamage damageInfo,
			boolean isShields, float damageMult, Object sourceBullet) {
		// Planets are never damaged; an empty result is returned for every hit.
		return new DamageApplyResult();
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

	@Override
	public Vector2f getLocation() {
		return location;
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
	 * Energy damage scales with gravity and falls linearly to zero at radius + 500. Radius 200
	 * with the point 175 away gives 1 - 175 / 700 = 0.75 of gravity. A null point counts as the
	 * full range, which gives 0.
	 */
	public CollisionDamage getDamage(Vector2f point, CollisionEntity target) {
		float range = radius + 500;
		float dist = radius + 500;
		if (point != null) {
			dist = Utils.getDistance(location, point);
		}
		float intensity = 1;
		if (dist > range) {
			intensity = 0;
		} else {
			intensity = 1f - (dist / range);
		}
		
		return new CollisionDamage(gravity * intensity, true, DamageType.ENERGY);
	}
	
	public boolean isDestroyedByCollision(CollisionEntity other) {
		return false;
	}
	
	public DamageHandlerResult notifyDealtDamage(Vector2f point,
			DamageApplyResult result, CollisionEntity target) {
		// Whatever damage the planet deals, the colliding object is let through rather than
		// stopped.
		return DamageHandlerResult.PASS_THROUGH;
	}

	/**
	 * Whether the planet is infinitely far away.
	 */
	public boolean isBackgroundPlanet() {
		return backgroundPlanet;
	}

	/**
	 * True means the planet is infinitely far away. New location should be
	 * treated as relative to the screen center.
	 */
	public void setBackgroundPlanet(boolean backgroundPlanet) {
		this.backgroundPlanet = backgroundPlanet;
		// Only a true value sets the collision class; passing false leaves the class as it is.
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

	public Ship getSource() {
		return getSourceShip();
	}
}
