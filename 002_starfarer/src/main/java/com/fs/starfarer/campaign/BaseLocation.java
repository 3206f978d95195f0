/*
 * Holds one campaign location's contents in an ObjectRepository, draws them, and steps them
 * forward each frame. Every add or remove passes through addObject or removeObject, which keep the
 * repository, the layered renderer, entity back-references and jump point state in step. advance
 * is the unpaused step: it moves entities, orbits and tokens, then checks fleet pairs to join or
 * start battles and open player encounters, then checks station and player-target contact.
 * advanceEvenIfPaused runs every frame to update indicators, light sources and scripts. The nested
 * LocationToken is a fixed point that can be placed in a location, where most SectorEntityToken
 * methods do nothing or return constants.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.LayeredRenderer;
import com.fs.graphics.Sprite;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.GenericTextureParticle;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.ColorUtil;
import com.fs.profiler.Profiler;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.AsteroidAPI;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetStubAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.NascentGravityWellAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.ParticleControllerAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.RingBandAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SpawnPointPlugin;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.impl.campaign.procgen.ProcgenUsedNames;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.impl.campaign.terrain.AsteroidBeltTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.BaseRingTerrain;
import com.fs.starfarer.api.impl.campaign.terrain.RadioChatterTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.IndicatorShape;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.repo.ObjectRepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A location whose contents live in the object repository; the factory methods below build
 * entities and send them through addObject.
 */
public class BaseLocation implements LocationAPI, DoNotObfuscate {
	
	private static Logger log = Logger.getLogger(BaseLocation.class);
	
	
	/**
	 * Every contained object, queried by type through getList; the renderer and the lookup methods
	 * all read from this one store.
	 */
	private ObjectRepository objects = new ObjectRepository();
	/**
	 * Transient, so it is not saved; addObject, removeObject and render rebuild it through
	 * reinitRenderer when it is null.
	 */
	private transient LayeredRenderer<CampaignEngineLayers, CombatViewport> renderer 
										= new LayeredRenderer<CampaignEngineLayers, CombatViewport>(CampaignEngineLayers.class);
	private BackgroundAndStars background;
	/**
	 * Glow particles filled by addParticle, advanced in advance and drawn after the layered
	 * content.
	 */
	private DynamicParticleGroup hitParticles = new DynamicParticleGroup(2000);
	
	/**
	 * Position of this location as a whole; LocationToken.getLocationInHyperspace returns it for
	 * tokens outside hyperspace.
	 */
	private Vector2f location = new Vector2f();
	private String displayName = "Unnamed";
	
	private String backgroundTextureFilename;
	
	/**
	 * Fixed at construction; it picks the background kind and whether added jump points are forced
	 * open or closed.
	 */
	private final boolean hyperspaceMode;
	
	/**
	 * Default light color handed to entities; a star's light color override replaces it per
	 * entity.
	 */
	private Color lightColor = Color.white;
	
	/**
	 * Advanced in days, not raw frame time, by advance.
	 */
	private Fader lightHeight;
	

	private List<FleetStubAPI> fleetStubs = new ArrayList<FleetStubAPI>();
	
	private Map<String, Object> persistentData = new HashMap<String, Object>();
	
	/**
	 * Zero means the player has never been here; getDaysSinceLastPlayerVisit reports
	 * Float.MAX_VALUE for that case.
	 */
	private long lastPlayerVisitTimestamp = 0;
	
	private List<SpawnPointPlugin> spawnPoints = new ArrayList<SpawnPointPlugin>();
	private List<EveryFrameScript> scripts = new ArrayList<EveryFrameScript>();
	
	/**
	 * Id lookup cache; advance sets it to null on every unpaused step and getEntityById rebuilds
	 * it on demand.
	 */
	private transient Map<String, SectorEntityToken> idToEntity = null;
	/**
	 * Only stored and returned here; the shown code neither sets nor reads it itself.
	 */
	private boolean activeThisFrame = false;
	
	/**
	 * Null rather than empty whenever possible: removeTag and writeReplace both collapse an empty
	 * set to null.
	 */
	private HashSet<String> tags = null;
	/**
	 * Created lazily by getMemoryWithoutUpdate and advanced in advance only once it exists.
	 */
	private Memory memory = null;
	
	/**
	 * Reads the texture id back from the new background so getBackgroundTextureFilename reports
	 * the default texture, and starts the light height fader faded out.
	 */
	public BaseLocation(boolean hyperspaceMode) {
		this.hyperspaceMode = hyperspaceMode; 
		
		background = new BackgroundAndStars(hyperspaceMode);
		backgroundTextureFilename = background.getSprite().getOriginalTextureId();
		
		lightHeight = new Fader(1f, 10f, 10f, true, true);
		lightHeight.fadeOut();
	}
	
	public LayeredRenderer<CampaignEngineLayers, CombatViewport> getRenderer() {
		return renderer;
	}
	
	/**
	 * Null guard lets callers set an offset even when no background is attached.
	 */
	public void setBackgroundOffset(float x, float y) {
		if (background != null) {
			background.setBackgroundOffset(x, y);
		}
	}
	
	public Map<String, Object> getPersistentData() {
		return persistentData;
	}

	/**
	 * Derived from the display name, so renaming changes the id; the default name "Unnamed" gives
	 * "unnamed".
	 */
	public String getId() {
		return displayName.toLowerCase();
	}
	
	public boolean isHyperspaceMode() {
		return hyperspaceMode;
	}
	/**
	 * Builds a fresh renderer from every object in the repository, registering each fleet's
	 * ability renderer too, as addObjectReal does. A renderable with null active layers cannot be
	 * placed on any layer, so it throws rather than draw a partial scene.
	 */
	private void reinitRenderer() { 
		renderer = new LayeredRenderer<CampaignEngineLayers, CombatViewport>(CampaignEngineLayers.class);
		for (Object o : objects.getList(Object.class)) {
			if (o instanceof LayeredRenderable) {
					if (((LayeredRenderable) o).getActiveLayers() == null) {
						throw new RuntimeException("Renderable has no active layers; likely error in save loading logic: " + o);
					}
					
					renderer.add((LayeredRenderable) o);
					if (o instanceof CampaignFleet) {
						CampaignFleet fleet = (CampaignFleet) o;
						renderer.add(fleet.getAbilityRenderer());
					}
			}
		}
	}
	
	/**
	 * Invoked on deserialization.
	 */
	Object readResolve() {
		// Gives any null collection or helper the same default the constructor and field
		// initializers give, so later code can use them without null checks; the renderer and id
		// cache are rebuilt lazily elsewhere instead.
		if (persistentData == null) {
			persistentData = new HashMap<String, Object>();
		}
		
		if (lightHeight == null) {
			lightHeight = new Fader(1f, 10f, 10f, true, true);
			lightHeight.fadeOut();
		}
		
		if (background == null) {
			background = new BackgroundAndStars(hyperspaceMode);
			backgroundTextureFilename = background.getSprite().getOriginalTextureId();
		}
		
		if (scripts == null) {
			scripts = new ArrayList<EveryFrameScript>();
		}
		
		if (fleetStubs == null) {
			fleetStubs = new ArrayList<FleetStubAPI>();
		}
		
	    return this;
    }
	
	/**
	 * Saves an empty tag set as null, matching the convention removeTag keeps.
	 */
	Object writeReplace() {
		if (tags != null && tags.isEmpty()) {
			tags = null;
		}
	    return this;
    }
	
	public List<FleetStubAPI> getFleetStubs() {
		return fleetStubs;
	}

	public void removeFleetStub(FleetStubAPI fleet) {
		fleetStubs.remove(fleet);
	}

	/**
	 * Moves a stub here: it is added to this list, removed from its previous location's list when
	 * that location is a different one, and then pointed at this location.
	 */
	public void addFleetStub(FleetStubAPI fleet) {
		fleetStubs.add(fleet);
		if (fleet.getContainingLocation() != null &&
				fleet.getContainingLocation() != this) {
			fleet.getContainingLocation().getFleetStubs().remove(fleet);
		}

		fleet.setContainingLocation(this);
	}

	public String getBackgroundTextureFilename() {
		return backgroundTextureFilename;
	}

	/**
	 * Also swaps the texture on the live background, not just the stored name.
	 */
	public void setBackgroundTextureFilename(String backgroundTextureFilename) {
		this.backgroundTextureFilename = backgroundTextureFilename;
		background.replaceBackground(backgroundTextureFilename);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setName(String name) {
		setDisplayName(name);
	}
	public String getName() {
		return getDisplayName();
	}
	/**
	 * Text replacements on the display name, such as "Foo Star System" becoming "Foo system";
	 * isNebula is false here, so only overriding subclasses take the nebula branch.
	 */
	public String getNameWithLowercaseTypeShort() {
		if (isNebula()) return getDisplayName().replaceAll("Nebula", "nebula");
		return getDisplayName().replaceAll("Star System", "system");
	}
	public String getNameWithTypeShort() {
		if (isNebula()) return getDisplayName().replaceAll("Nebula", "Nebula");
		return getDisplayName().replaceAll("Star System", "System");
	}
	
	/**
	 * For example "Foo Star System" becomes "Foo star system" and "Foo Nebula" becomes "Foo
	 * nebula".
	 */
	public String getNameWithLowercaseType() {
		if (isNebula()) return getDisplayName().replaceAll("Nebula", "nebula");
		return getDisplayName().replaceAll("Star System", "star system");
	}
	
	/**
	 * Nebula names come back unchanged; other names lose " Star System", so "Foo Star System"
	 * becomes "Foo".
	 */
	public String getNameWithTypeIfNebula() {
		if (isNebula()) return getDisplayName();
		return getDisplayName().replaceAll( " Star System", "");
	}
	
	/**
	 * Strips the type suffix either way: "Foo Nebula" and "Foo Star System" both become "Foo".
	 */
	public String getNameWithNoType() {
		if (isNebula()) return getDisplayName().replaceAll(" Nebula", "");
		return getDisplayName().replaceAll( " Star System", "");
	}

	public BackgroundAndStars getBackground() {
		return background;
	}

	public ObjectRepository getObjects() {
		return objects;
	}

	public void addObject(Object o) {
		addObjectReal(o);
	}
	/**
	 * Order matters: the object enters the repository first, so a renderer rebuilt here already
	 * sees it. Entities get this as their containing location, and jump points are opened in
	 * hyperspace mode and closed otherwise.
	 */
	private void addObjectReal(Object o) { 
		objects.add(o);
		
		if (o instanceof BaseCampaignEntity) {
			((BaseCampaignEntity)o).setContainingLocation(this);
		}
		if (o instanceof JumpPoint) {
			if (isHyperspaceMode()) {
				((JumpPoint) o).forceOpen();
			} else {
				((JumpPoint) o).forceClose();
			}
		}
		
		if (o instanceof LayeredRenderable) {
			if (renderer == null) {
				reinitRenderer();
			}
			
			renderer.add((LayeredRenderable) o);
		}
		// A fleet's ability renderer is registered beside the fleet. The spawned flag makes the
		// engine report a fleet only the first time it is added anywhere, not again when it moves
		// between locations.
		if (o instanceof CampaignFleet) {
			CampaignFleet fleet = (CampaignFleet) o;
			renderer.add(fleet.getAbilityRenderer());
			
			if (!fleet.isReportedSpawned()) {
				fleet.setReportedSpawned(true);
				CampaignEngine.getInstance().reportFleetSpawned(fleet);
			}
		}
	}

	public void removeObject(Object o) {
		removeObjectReal(o);
	}
	/**
	 * Mirrors addObjectReal: removal from the repository, the layered renderer and, for fleets,
	 * the ability renderer.
	 */
	private void removeObjectReal(Object o) {
		objects.remove(o);
		if (o instanceof LayeredRenderable) {
			if (renderer == null) {
				reinitRenderer();
			}
			
				renderer.remove((LayeredRenderable) o);
			
		}
		if (o instanceof CampaignFleet) {
			CampaignFleet fleet = (CampaignFleet) o;
			renderer.remove(fleet.getAbilityRenderer());
		}
	}
	
	/**
	 * Has the renderer recompile the rendering layers of the given entity.
	 */
	public void renderingLayersUpdated(SectorEntityToken obj) {
		// Does nothing while the renderer is null; a later rebuild reads the current layers
		// anyway.
		if (renderer != null && obj instanceof LayeredRenderable) {
			renderer.recompile((LayeredRenderable) obj);
		}
	}
	
	public void executeAdds() {
	}
	public void executeRemoves() {
	}
	

	public void updateStarfield(float viewportWidth, float viewportHeight, float zoomFactor, float width_) {
		background.updateStarfield(viewportWidth, viewportHeight, zoomFactor, width_);
	}
	
	/**
	 * Wrapped in a profiler section so background and star time shows up separately.
	 */
	public void renderBG(float viewMult, float zoom) {
		Profiler.begin("CampaignEngine rendering bg and stars");
		background.renderBG(viewMult, zoom);
		Profiler.end();
	}
	
	public void renderBG(float viewMult, float viewOffsetX, float viewOffsetY) {
		background.renderBG(viewMult, viewOffsetX, viewOffsetY);
	}
	
	public void renderStarfield(float alphaMult, float zoom) {
		Profiler.begin("CampaignEngine rendering starfield");
		background.renderStarfield(alphaMult, zoom);
		Profiler.end();
	}
	
	/**
	 * Hit particles are drawn after the layered renderer, so they appear on top of entities.
	 */
	public void render(CombatViewport viewport) {
		if (renderer == null) {
			reinitRenderer();
		}
		
		Profiler.begin("LayeredRenderer rendering");
		renderer.render(viewport);
		Profiler.end();
		hitParticles.render(0, 0);
	}
	
	/**
	 * Draws per-entity overlays in a first pass, then each fleet's sensor range in a second pass.
	 */
	public void renderIndicators(CombatViewport viewport, boolean paused) {
		Profiler.begin("Rendering UI indicators");
		List<CampaignEntity> c = objects.getList(CampaignEntity.class);
		
		float alphaMult = viewport.getAlphaMult();
		
		for (CampaignEntity entity : c) {
			// Entities farther than their radius plus 20 units outside the viewport, hidden ones,
			// and custom entities not shown in the campaign get no overlay at all.
			if (!viewport.isNearViewport(entity.getLocation(), entity.getRadius() + 20f)) continue;
			if (entity.isHidden()) continue;
			if (entity instanceof CustomCampaignEntity) {
				if (!((CustomCampaignEntity) entity).isShowInCampaign()) continue;
			}
			if (!entity.getContactIndicator().isEmpty()) {
				entity.getContactIndicator().render(alphaMult);
			}
			
			// While paused only contact indicators are drawn; circles, mission markers and
			// selection indicators are skipped.
			if (paused) continue;
			
			// Overlay fade follows sensor visibility; entities with no sensor profile and no
			// brightness override are drawn at full strength.
			float fadeWithSensors = entity.getSensorFader().getBrightness();
			if (!entity.hasSensorProfile() && entity.getAlwaysUseSensorFaderBrightness() == null) {
				fadeWithSensors = 1f;
			}
			
			// A non-idle bounce fader means the indicator is animating a selection.
			boolean selected = !entity.getIndicator().getBounceFader().isIdle();
			boolean alwaysShow =  entity.getMemoryWithoutUpdate().getBoolean("$missionImportant");
			// An overlay needs some visibility and one reason to show: the memory flag, a circle
			// indicator, or a selection flash while selected.
			if (fadeWithSensors > 0 && 
					(alwaysShow ||
					 entity.isRenderCircleIndicator() ||
					 (entity.isRenderCircleIndicatorSelectionFlash() && selected))) {
				if (entity.hasSensorProfile()) {
					fadeWithSensors *= entity.getSensorContactFader().getBrightness();
				}
				
				if (entity instanceof CampaignFleet) {
					CampaignFleet fleet = (CampaignFleet) entity;
					// Ranges from 0.75 when the no-combat pulse is at full brightness to 1.0 when
					// it is dark, so the pulse dims the fleet's indicator by up to a quarter.
					float selectMult = 0.75f + 0.25f * (1f - fleet.getNoCombatPulse().getBrightness());
					fleet.getIndicator().render(
							fleet.getLocation().x, 
							fleet.getLocation().y,
							alphaMult * fadeWithSensors * selectMult);
				} else {
					// Entities reaching here only through the memory flag or a selection flash get
					// their indicator forced to a circle.
					if (!entity.isRenderCircleIndicator()) {
						entity.getIndicator().setShape(IndicatorShape.CIRCLE, null, 0);
					}
					entity.getIndicator().render(
							entity.getLocation().x, 
							entity.getLocation().y,
							alphaMult * fadeWithSensors);
				}
				
				// The mission marker shows for the memory flag or when the entity's market, or
				// people at it, are mission important.
				boolean doIndicator = alwaysShow;
				
				if (!doIndicator) {
					doIndicator |= Misc.doesMarketHaveMissionImportantPeopleOrIsMarketMissionImportant(entity);
				}
				
				if (doIndicator) {
					Sprite critical = StarfarerSettings.getSprite("systemMap", "mission_indicator");
					
					// Size is 20, or 32 for planets, scaled by the UI zoom clamped to at least 1;
					// a planet at zoom 2 gets a 64 unit marker.
					float indicatorSize = 20f;
					if (entity instanceof PlanetAPI) indicatorSize = 32f;
					
					float zoom = CampaignEngine.getInstance().getCampaignUI().getZoomFactor();
					if (zoom < 1) zoom = 1f;
					if (indicatorSize < 16f) indicatorSize = 16f;
					indicatorSize *= zoom;
					
					critical.setSize(indicatorSize, indicatorSize);
					critical.setAlphaMult(alphaMult * fadeWithSensors);
					critical.setColor(com.fs.starfarer.GameColors.MISSION_INDICATOR_COLOR);
					
					
					float x = entity.getLocation().x;
					float y = entity.getLocation().y;
					critical.setNormalBlend();
					// Dividing by 1.41 on each axis puts the marker about (radius + half size)
					// away along the 45 degree diagonal; a planet of radius 100 with a 32 marker
					// gets (100 + 16) / 1.41 + 20, about 102 on each axis.
					float rings = (entity.getRadius() + indicatorSize / 2f) / 1.41f;
					if (entity instanceof PlanetAPI) {
						rings += 20f;
					}
					critical.renderAtCenter(x + rings, y + rings);
				}
			}
			
			entity.getSelectionIndicator().render(alphaMult);
		}
		// A second pass, so sensor range circles are drawn after every entity's overlays.
		for (CampaignEntity entity : c) {
			if (entity instanceof CampaignFleet) {
				CampaignFleet fleet = (CampaignFleet) entity;
				fleet.renderSensorRange(alphaMult);
			}
		}
		Profiler.end();
		hitParticles.render(0, 0);
	}

	/**
	 * Runs every frame, paused or not. It works on a snapshot of the entities so entities added or
	 * removed during the pass do not break iteration.
	 */
	public void advanceEvenIfPaused(float amount, com.fs.starfarer.util.advance.AdvanceContext ignored) {
		executeAdds();
		executeRemoves();
		
		if (scripts == null) return;
		if (objects == null) return;

        List<CampaignEntity> e = new ArrayList<CampaignEntity>(objects.getList(CampaignEntity.class));
        for (CampaignEntity entity : e) {
        	if (entity == null) continue;
        	entity.getIndicator().advance(amount);
        }
        
        // Picks each entity's light: the system center by default, the star it orbits, or the star
        // its planet orbits for moons. Only two levels of orbit focus are checked.
        for (CampaignEntity entity : e) {
        	if (entity == null) continue;
        	
        	Color lightColor = this.lightColor;
        	entity.setContainingLocation(this);
        	
        	// light source is the system center, or the star the entity or its parent orbits
        	if (this instanceof StarSystem) {
        		SectorEntityToken lightSource = ((StarSystem)this).getCenter(); 
        		
        		if (entity.getOrbitFocus() instanceof PlanetAPI) {
        			PlanetAPI source = (PlanetAPI) entity.getOrbitFocus();
        			if (source.isStar()) {
        				lightSource = source;
        			} else if (source.getOrbitFocus() instanceof PlanetAPI) {
        				// hit a moon, check the focus of that
        				source = (PlanetAPI) source.getOrbitFocus();
            			if (source.isStar()) {
            				lightSource = source;
            			}
        			}
        		}
        		// A star's light color override applies only when that star was chosen as the
        		// light source.
        		if (lightSource instanceof PlanetAPI) {
        			PlanetAPI planet = (PlanetAPI)lightSource;
        			if (planet.getLightColorOverrideIfStar() != null) {
        				lightColor = planet.getLightColorOverrideIfStar();
        			}
        		}
        		
        		entity.setLightSource(lightSource, lightColor);
        	} else {
        		entity.setLightSource(null, this.lightColor);
        	}
        	
        	entity.advanceEvenIfPaused(amount);
        }
        
		// Iterates a copy so scripts can be removed here or added by other scripts mid-pass. A
		// finished script is dropped at once; a live one runs only if it runs while paused or the
		// game is not paused, and is dropped once it reports done.
		List<EveryFrameScript> scripts = new ArrayList<EveryFrameScript>(this.scripts);
		for (EveryFrameScript script : scripts) {
			if (script == null) continue;
			if (script.isDone()) {
				this.scripts.remove(script);
			} else if (script.runWhilePaused() ||
					!CampaignEngine.getInstance().isPaused()) {
				script.advance(amount);
				if (script.isDone()) {
					this.scripts.remove(script);
				}
			}
		}
	}

	public Fader getLightHeight() {
		return lightHeight;
	}

	/**
	 * While paused this only refreshes the visit timestamp and returns, so nothing below advances
	 * while paused.
	 */
	public void advance(float amount, com.fs.starfarer.util.advance.AdvanceContext ignored) {
		if (CampaignEngine.getInstance().isPaused()) {
			if (this == CampaignEngine.getInstance().getCurrentLocation()) {
				lastPlayerVisitTimestamp = CampaignEngine.getInstance().getClock().getTimestamp();
			}
			return;
		}
		if (memory != null) memory.advance(amount);
		
		// Cleared each step because entities may be added, removed or re-identified during the
		// step; getEntityById rebuilds the cache on demand.
		idToEntity = null;
		
		// The light fader is timed in game days, so frame time is converted through the clock
		// first.
		float daysDiff = CampaignEngine.getInstance().getClock().convertToDays(amount);
		lightHeight.advance(daysDiff);
		
		if (background != null) {
			background.advance(amount);
		}
		hitParticles.advance(amount);
		
		executeAdds();
		executeRemoves();
		
		Profiler.begin("Entity advance");
		
		// Snapshot so expiry removal and entity side effects cannot disturb the iteration.
		List<? extends CampaignEntity> all = new ArrayList<CampaignEntity>(objects.getList(CampaignEntity.class));
		
		for (CampaignEntity e : all) {
			
			// Expired entities are removed from the location and skipped for the rest of this
			// step.
			if (e.isExpired()) {
				removeObject(e);
				continue;
			}
			
			e.setContainingLocation(this);
			Color lightColor = this.lightColor;
			e.setContainingLocation(this);
			
			// light source is the system center, or the star the entity or its parent orbits
			if (this instanceof StarSystem) {
				SectorEntityToken lightSource = ((StarSystem)this).getCenter(); 
				
				if (e.getOrbitFocus() instanceof PlanetAPI) {
					PlanetAPI source = (PlanetAPI) e.getOrbitFocus();
					if (source.isStar()) {
						lightSource = source;
					} else if (source.getOrbitFocus() instanceof PlanetAPI) {
						// hit a moon, check the focus of that
						source = (PlanetAPI) source.getOrbitFocus();
						if (source.isStar()) {
							lightSource = source;
						}
					}
				}
				
				
				if (lightSource instanceof PlanetAPI) {
					PlanetAPI planet = (PlanetAPI)lightSource;
					if (planet.getLightColorOverrideIfStar() != null) {
						lightColor = planet.getLightColorOverrideIfStar();
					}
				}
				e.setLightSource(lightSource, lightColor);
			} else {
				e.setLightSource(null, this.lightColor);
			}
			
			// The entity advances first, then its orbit, then its velocity is applied.
			e.advance(amount);
			
			OrbitAPI orbit = e.getOrbit();
			if (orbit != null) {
				orbit.advance(amount);
			}
			
			Vector2f vel = e.getVelocity(); 
			Vector2f loc = e.getLocation();
			
			// Explicit Euler step on the location components: a velocity of (10, 0) over 0.5 adds
			// 5 to x.
			loc.x += vel.x * amount;
			loc.y += vel.y * amount;
			
			if (e.getIndicator() != null) {
				e.getIndicator().advance(amount);
			}
		}
		Profiler.end();
		
		Profiler.begin("LocationTokens advance");
		// Tokens are not CampaignEntity, so they get orbit and velocity updates in a separate
		// pass; LocationToken returns a new zero vector for velocity, so only its orbit moves it.
		List<? extends LocationToken> allTokens = new ArrayList<LocationToken>(objects.getList(LocationToken.class));
		for (LocationToken e : allTokens) {
			OrbitAPI orbit = e.getOrbit();
			if (orbit != null) {
				orbit.advance(amount);
			}
			
			Vector2f vel = e.getVelocity(); 
			Vector2f loc = e.getLocation();
			
			loc.x += vel.x * amount;
			loc.y += vel.y * amount;
		}
		Profiler.end();
		
		Profiler.begin("Adds and removes");
		executeAdds();
		executeRemoves();
		Profiler.end();
		
		// Zero or negative steps skip every contact check below.
		if (amount <= 0) {
			return;
		}
		
		Profiler.begin("Checking combat initiation");
		
		// Shared by the fleet-pair and player-target checks so at most one player encounter is
		// started per step. The station check does not read it.
		boolean blocking = false;
		
		List<CampaignFleet> fleets = objects.getList(CampaignFleet.class);
		
		// Each unordered pair of fleets is visited once, because j starts after i; both fleets
		// must be engageable.
		for (int i = 0; i < fleets.size(); i++) {
			CampaignFleet fleet1 = fleets.get(i);
			if (!fleet1.canBeEngaged()) continue;
			for (int j = i + 1; j < fleets.size(); j++) {
				CampaignFleet fleet2 = fleets.get(j);
				if (!fleet2.canBeEngaged()) continue;
				
				float dist = Utils.getDistance(fleet1.getLocation(), fleet2.getLocation());
				
				// Contact distance is the two selection sizes added together; selection sizes of
				// 30 and 50 give 80, or 1080 during fast advance so fast-moving fleets are not
				// missed.
				float thresh1 = fleet1.getSelectionSize() + fleet2.getSelectionSize();
				if (CampaignEngine.getInstance().isInFastAdvance()) {
					thresh1 += 1000;
				}
				
				// When exactly one fleet is in a battle, the other one, if a station within
				// support range that the battle accepts, joins it without needing an interaction
				// target.
				if (fleet1.getBattle() != null ^ fleet2.getBattle() != null) {
					BattleAPI battle = fleet1.getBattle();
					CampaignFleetAPI platform = fleet2;
					if (battle == null) {
						battle = fleet2.getBattle();
						platform = fleet1;
					}
					CampaignFleetAPI closest = battle.getClosestInvolvedFleetTo(platform);
					
					if (closest != null && platform.isStationMode()) {
						if (Misc.isStationInSupportRange(closest, platform) && battle.canJoin(platform)) {
							battle.join(platform);
							continue;
						}
					}
				}
				
				// Everything below needs one fleet to be targeting the other.
				if (fleet1.getInteractionTarget() != fleet2 &&
					fleet2.getInteractionTarget() != fleet1) {
					continue;
				}
				
				boolean weKnowPlayerPresent = fleet1.isPlayerFleet() || fleet2.isPlayerFleet();
				
				Utils.getDistance(Global.getSector().getPlayerFleet().getLocation(), fleet1.getLocation());
				// Second join attempt: a station joins as above, and a non-station fleet
				// overlapping the nearest battle fleet (distance under the summed radii) joins if
				// no player is involved, its AI wants to, and the battle allows it.
				if (fleet1.getBattle() != null ^ fleet2.getBattle() != null) {
					BattleAPI battle = fleet1.getBattle();
					CampaignFleetAPI platform = fleet2;
					if (battle == null) {
						battle = fleet2.getBattle();
						platform = fleet1;
					}
					CampaignFleetAPI closest = battle.getClosestInvolvedFleetTo(platform);
					
					if (closest != null) {
						if (platform.isStationMode()) {
							if (Misc.isStationInSupportRange(closest, platform) && battle.canJoin(platform)) {
								battle.join(platform);
								continue;
							}
						} else if (Utils.getDistance
								(closest.getLocation(), platform.getLocation()) < 
								closest.getRadius() + platform.getRadius()) {
							if (!weKnowPlayerPresent && 
							    platform.getAI() != null &&
								platform.getAI().wantsToJoin(battle, false) &&
								battle.canJoin(platform)) {
								battle.join(platform);
								continue;
							}
						}
					}
					
				}
				
				
				// A new encounter needs contact range and different faction objects; same-faction
				// pairs never start one here.
				if (dist < thresh1 && 
					fleet1.getFaction() != fleet2.getFaction()) {
					CampaignListener listener = CampaignEngine.getInstance().getListener();
					CampaignFleet playerFleet2 = CampaignEngine.getInstance().getPlayerFleet();
					// Both hostility checks are evaluated; either one marks the situation hostile.
					boolean isHostileSituation = 
							(fleet1.getAI() != null && fleet1.getAI().isHostileTo(fleet2)) |
							(fleet2.getAI() != null && fleet2.getAI().isHostileTo(fleet1));
					// With the player involved, the other fleet's AI is notified and the listener
					// opens the encounter; blocking prevents a second player encounter this step.
					if (weKnowPlayerPresent && listener != null && !blocking) {
						CampaignFleet involved = fleet1;
						if (fleet1.isPlayerFleet()) involved = fleet2;
						if (involved.getAI() != null) {
							involved.getAI().notifyInteractedWith(playerFleet2);
						}
						listener.startEncounterInvolvingPlayerFleet(playerFleet2, involved);
						blocking = true;
					} else if (!weKnowPlayerPresent &&
							   (fleet1.getFaction().isAtBest(fleet2.getFaction(), RepLevel.HOSTILE) ||
							    isHostileSituation) &&
							   !(fleet1.isStationMode() && fleet2.isStationMode())) {
						
						if (fleet1.getAI() != null) {
							fleet1.getAI().notifyInteractedWith(fleet2);
						}
						if (fleet2.getAI() != null) {
							fleet2.getAI().notifyInteractedWith(fleet1);
						}
						if (fleet1.getBattle() == null && fleet2.getBattle() == null) {
							new Battle(fleet1, fleet2);
						}
					}
				}
			}
		}
		
		
		
		Profiler.end();
		

		Profiler.begin("Checking station interaction");
		
		// Every engageable fleet is checked against every station, but only a player fleet
		// targeting a station within the summed selection sizes opens an encounter.
		List<CampaignOrbitalStation> stations = objects.getList(CampaignOrbitalStation.class);
		for (int i = 0; i < fleets.size(); i++) {
			CampaignFleet fleet1 = fleets.get(i);
			if (!fleet1.canBeEngaged()) continue;
			
			for (int j = 0; j < stations.size(); j++) {
				CampaignOrbitalStation station = stations.get(j);
				
				float dist = Utils.getDistance(fleet1.getLocation(), station.getLocation());
				float thresh1 = fleet1.getSelectionSize() + 
								 station.getSelectionSize();
				if (fleet1.getInteractionTarget() != station) {
					continue;
				}
				if (dist < thresh1) {
					CampaignListener listener = CampaignEngine.getInstance().getListener();
					CampaignFleet playerFleet2 = CampaignEngine.getInstance().getPlayerFleet();
					
					boolean weKnowPlayerPresent = fleet1.isPlayerFleet();
					if (weKnowPlayerPresent && listener != null) {
						listener.startEncounterInvolvingPlayerFleet(playerFleet2, station);
					}
				}
			}
		}
		
		Profiler.end();
		
		
		Profiler.begin("Player combat initiation");
		CampaignFleet playerFleet2 = CampaignEngine.getInstance().getPlayerFleet();
		// Runs only if no player encounter started above and the player has a target and can be
		// engaged. It scans a copy of every entity, using the player's selection size plus the
		// target's radius as contact distance, and opens at most one encounter.
		if (!blocking && playerFleet2.getInteractionTarget() != null && playerFleet2.canBeEngaged()) {
			List<BaseCampaignEntity> npc = objects.getList(BaseCampaignEntity.class);
			npc = new ArrayList<BaseCampaignEntity>(npc);
			for (BaseCampaignEntity entity : npc) {
				if (entity instanceof CampaignFleet && !((CampaignFleet) entity).canBeEngaged()) {
					continue;
				}
				
				float dist = Utils.getDistance(playerFleet2.getLocation(), entity.getLocation());
				float thresh1 = (playerFleet2.getSelectionSize() + entity.getRadius());
				
				if (playerFleet2.getInteractionTarget() != entity) {
					continue;
				}
				
				if (dist < thresh1) {
					CampaignListener listener = CampaignEngine.getInstance().getListener();
					if (listener != null && !blocking) {
						listener.startEncounterInvolvingPlayerFleet(playerFleet2, entity);
						blocking = true;
					}
				}
			}
		}
		Profiler.end();
		
		
		Profiler.begin("Spawn points (obsolete)");
		// Each spawn point is advanced with the engine and this location.
		for (SpawnPointPlugin plugin : spawnPoints) {
			plugin.advance(CampaignEngine.getInstance(), this);
		}
		Profiler.end();
		
		
    	// Records the visit after the full step, only when this is the player's current location.
    	if (this == CampaignEngine.getInstance().getCurrentLocation()) {
    		lastPlayerVisitTimestamp = CampaignEngine.getInstance().getClock().getTimestamp();
    	}
	}

	public long getLastPlayerVisitTimestamp() {
		return lastPlayerVisitTimestamp;
	}
	
	/**
	 * Example: a location visited at some timestamp reports the days elapsed since then, and a
	 * never-visited one reports Float.MAX_VALUE so "long ago" comparisons always pass.
	 */
	public float getDaysSinceLastPlayerVisit() {
		if (lastPlayerVisitTimestamp == 0) return Float.MAX_VALUE;
		return CampaignEngine.getInstance().getClock().getElapsedDaysSince(lastPlayerVisitTimestamp);
	}

	
	/**
	 * Returns early without a player fleet, when the player is in another location, or in
	 * hyperspace.
	 */
	private void updateFrameOfReferenceVelocity() {
		CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
		if (playerFleet == null) return;
		if (playerFleet.getContainingLocation() != this) return;
		if (isHyperspace()) return;
		
		for (CampaignFleetAPI fleet : getFleets()) {
			for (PlanetAPI p : getPlanets()) {
				Misc.getDistance(p.getLocation(), fleet.getLocation());
			}
		}
	}
	
	public void addSpawnPoint(SpawnPointPlugin plugin) {
		spawnPoints.add(plugin);
	}
	public List<EveryFrameScript> getScripts() {
		return scripts;
	}
	
	public void addScript(EveryFrameScript script) {
		scripts.add(script);
	}
	/**
	 * Exact class match, so instances of subclasses are kept; iterator removal avoids concurrent
	 * modification errors.
	 */
	public void removeScriptsOfClass(Class c) {
		Iterator iter = scripts.iterator();
		while (iter.hasNext()) {
			EveryFrameScript script = (EveryFrameScript) iter.next();
			if (script.getClass() == c) {
				iter.remove();
			}
		}
	}
	/**
	 * Compares by identity and removes every occurrence of the same script.
	 */
	public void removeScript(EveryFrameScript script) {
		Iterator iter = scripts.iterator();
		while (iter.hasNext()) {
			EveryFrameScript next = (EveryFrameScript) iter.next();
			if (next == script) {
				iter.remove();
			}
		}
	}
	
	/**
	 * The fleet is added before it is positioned, at the center's location plus the offset, or at
	 * the origin plus the offset when the center is null. A center at (100, 200) with offset (10,
	 * -5) gives (110, 195). The fleet must be a CampaignFleet, or the cast throws after it was
	 * already added.
	 */
	public void spawnFleet(SectorEntityToken customCenter, float x, float y, CampaignFleetAPI fleet) {
		addObject(fleet);
		Vector2f loc = new Vector2f();
		if (customCenter != null) {
			loc.set(customCenter.getLocation());
		}
		
		loc.x += x;
		loc.y += y;
		fleet.setLocation(loc.x, loc.y);
		((CampaignFleet)fleet).setNoEngaging(3f);
	}

	
	/**
	 * A hit particle is a plain particle with no ramp-up.
	 */
	public void addHitParticle(Vector2f loc, Vector2f vel, float size, float bright, float duration, Color color) {
		addParticle(loc, vel, size, bright, 0f, duration, color);
	}
	
	/**
	 * Returns null without creating anything unless this is the current location and the point
	 * lies within four times the size of the viewport.
	 */
	public ParticleControllerAPI addParticle(Vector2f loc, Vector2f vel, float size, float bright, float rampUp, float duration, Color color) {
		if (CampaignEngine.getInstance().getCurrentLocation() != this) {
			return null;
		}
		
		CombatViewport viewport = CampaignEngine.getInstance().getViewport();
		if (!viewport.isNearViewport(loc, size * 4f)) return null;
		
		// Brightness becomes the color's alpha: bright 0.5 gives (int) 127.5, which is 127.
		GenericTextureParticle particle = new GenericTextureParticle("graphics/fx/hit_glow.png", 
				     ColorUtil.withAlpha(color, (int)(255 * bright)),
				     size, size, 0);
		
		// Source-alpha and one as blend factors make the glow additive, so overlapping particles
		// brighten.
		particle.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		particle.setPos(loc.x, loc.y);
		if (vel != null) {
			particle.setVel(vel.x, vel.y);
		}
		particle.setMaxAge(duration);
		// A ramp-up period is set only for a positive value; zero leaves the particle's default.
		if (rampUp > 0) particle.setRampUpPeriod(rampUp);
		
		hitParticles.add(particle);
		
		ParticleController result = new ParticleController(particle);
		return result;
	}

	
	/**
	 * Null entities are ignored rather than added to the repository.
	 */
	public void addEntity(SectorEntityToken entity) {
		if (entity == null) return;
		addObject(entity);
	}
	
	public void removeEntity(SectorEntityToken entity) {
		if (entity == null) return;
		removeObject(entity);
	}
	
	public Vector2f getLocation() {
		return location;
	}
	/**
	 * The token is not added to this location, so it is not advanced or found by lookups until
	 * added with addEntity.
	 */
	public SectorEntityToken createToken(float x, float y) {
		return new LocationToken(this, x, y);
	}
	public SectorEntityToken createToken(Vector2f loc) {
		return new LocationToken(this, loc.x, loc.y);
	}
	/**
	 * Read-only view of the repository's list; getTerrainCopy returns an independent list instead.
	 */
	public List<CampaignFleetAPI> getFleets() {
		return Collections.unmodifiableList(getObjects().getList(CampaignFleetAPI.class));
	}
	public List<CampaignTerrain> getTerrain() {
		return Collections.unmodifiableList(getObjects().getList(CampaignTerrain.class));
	}
	public List<CampaignTerrainAPI> getTerrainCopy() {
		List<CampaignTerrain> terrainList = getObjects().getList(CampaignTerrain.class);
		return new ArrayList<CampaignTerrainAPI>(terrainList);
	}

	public List<SectorEntityToken> getAsteroids() {
		return Collections.unmodifiableList(getObjects().getList(CampaignAsteroid.class));
	}
	public List<SectorEntityToken> getJumpPoints() {
		return Collections.unmodifiableList(getObjects().getList(JumpPoint.class));
	}
	public List<NascentGravityWellAPI> getGravityWells() {
		return Collections.unmodifiableList(getObjects().getList(NascentGravityWellAPI.class));
	}
	
	public List<SectorEntityToken> getOrbitalStations() {
		return Collections.unmodifiableList(getObjects().getList(CampaignOrbitalStation.class));
	}
	
	public List<PlanetAPI> getPlanets() {
		return Collections.unmodifiableList(getObjects().getList(CampaignPlanet.class));
	}
	/**
	 * The name "Fleet" always yields the player fleet, wherever it is. Otherwise it returns the
	 * first entity in repository order whose name matches exactly and case-sensitively, or null.
	 */
	public SectorEntityToken getEntityByName(String name) {
		if (name != null && name.equals("Fleet")) return CampaignEngine.getInstance().getPlayerFleet();
		
		for (SectorEntityToken entity : getObjects().getList(SectorEntityToken.class)) {
			if (entity.getName() == null) continue;
			if (entity.getName().equals(name)) return entity;
		}
		return null;
	}
	/**
	 * A cached hit counts only if the entity still has a containing location that lists it; an
	 * entity now listed in another location is still returned. Cached objects of other types and
	 * stale hits fall through to a case-insensitive linear scan, where a null id throws.
	 */
	public SectorEntityToken getEntityById(String id) {
		if (idToEntity == null) {
			rebuildIDToEntityMap();
		}
		if (idToEntity.containsKey(id)) {
			FIND: {
				if (idToEntity.get(id) instanceof BaseCampaignEntity) {
					BaseCampaignEntity entity = (BaseCampaignEntity) idToEntity.get(id);
					if (entity.getContainingLocation() == null) break FIND;
					if (!entity.getContainingLocation().getAllEntities().contains(entity)) break FIND;
					return entity;
				} else if (idToEntity.get(id) instanceof LocationToken) {
					LocationToken token = (LocationToken) idToEntity.get(id);
					if (token.getContainingLocation() == null) break FIND;
					if (!token.getContainingLocation().getAllEntities().contains(token)) break FIND;
					return token;
				}
			}
		}
		
		for (SectorEntityToken entity : getObjects().getList(SectorEntityToken.class)) {
			if (entity.getId() == null) continue;
			if (entity.getId().toLowerCase().equals(id.toLowerCase())) return entity;
		}
		return null;
	}
	/**
	 * Entities that share an id overwrite earlier ones, so the cache keeps the last in list order.
	 */
	private void rebuildIDToEntityMap() {
		idToEntity = new HashMap<String, SectorEntityToken>();
		for (SectorEntityToken entity : getAllEntities()) {
			idToEntity.put(entity.getId(), entity);
		}
	}
	
	/**
	 * Returns a new list each call; changing it does not change the location.
	 */
	public List<CustomCampaignEntityAPI> getCustomEntitiesWithTag(String tag) {
		List<CustomCampaignEntityAPI> custom = new ArrayList<CustomCampaignEntityAPI>();
		for (CustomCampaignEntityAPI entity : objects.getList(CustomCampaignEntity.class)) {
			if (entity.hasTag(tag)) {
				custom.add(entity);
			}
		}
		return custom;
	}
	public List<CustomCampaignEntityAPI> getCustomEntities() {
		List<CustomCampaignEntityAPI> custom = new ArrayList<CustomCampaignEntityAPI>();
		for (CustomCampaignEntityAPI entity : objects.getList(CustomCampaignEntity.class)) {
			custom.add(entity);
		}
		return custom;
	}
	public List<SectorEntityToken> getEntitiesWithTag(String tag) {
		List<SectorEntityToken> custom = new ArrayList<SectorEntityToken>();
		for (SectorEntityToken entity : objects.getList(SectorEntityToken.class)) {
			if (entity.hasTag(tag)) {
				custom.add(entity);
			}
		}
		return custom;
	}
	/**
	 * Raw-typed result of the repository's lookup for the given class.
	 */
	public List getEntities(Class type) {
		return objects.getList(type);
	}
	public List<SectorEntityToken> getAllEntities() {
		return objects.getList(SectorEntityToken.class);
	}
	
	public Color getLightColor() {
		return lightColor;
	}

	public void setLightColor(Color lightColor) {
		this.lightColor = lightColor;
	}
	
	
	/**
	 * Defaults the terrain id to "asteroid_belt" with no name.
	 */
	public SectorEntityToken addAsteroidBelt(SectorEntityToken orbitToken, 
									  int numAsteroids, 
									  float orbitRadius, 
									  float width, 
									  float minOrbitDays, 
									  float maxOrbitDays) {
		return addAsteroidBelt(orbitToken, numAsteroids, orbitRadius, width, minOrbitDays, maxOrbitDays, "asteroid_belt", null);
	}
	public SectorEntityToken addAsteroidBelt(SectorEntityToken orbitToken, 
									  int numAsteroids, 
									  float orbitRadius, 
									  float width, 
									  float minOrbitDays, 
									  float maxOrbitDays,
									  String id,
									  String optionalName) {
		
		AsteroidBeltTerrainPlugin.AsteroidBeltParams params = new AsteroidBeltTerrainPlugin.AsteroidBeltParams(
				numAsteroids, // # asteroidCount
				orbitRadius, // orbit radius
				width, // field width
				minOrbitDays,
				maxOrbitDays,
				4f,
				16f,
				optionalName);
		
		// The belt terrain is pinned to the focus with an orbit of radius 0 and angle 0, so it
		// stays centered on the focus.
		SectorEntityToken asteroidBelt = addTerrain(id, params);
		asteroidBelt.setCircularOrbit(orbitToken, 0, 0, 100);
		return asteroidBelt;
	}
	
	
	/**
	 * The asteroid is added with no focus; callers set an orbit themselves.
	 */
	public AsteroidAPI addAsteroid(float orbitRadius) {
		CampaignAsteroid asteroid = new CampaignAsteroid(orbitRadius, 0f, 0f, null);
		addObject(asteroid);
		return asteroid;
	}
	
	public void addOrbitalJunk(SectorEntityToken orbitToken, 
			   String tag,
			   int count,
			   float minOrbitDistance,
			   float maxOrbitDistance, 
			   float normDist,
			   float dev,
			   float orbitDaysMin,
			   float orbitDaysMax,
			   float startAngle, 
			   float angleSlope) {
		
		
		// For each item, a random value between the min and max orbit distance is passed to
		// addCustomEntity with entity radius 0, and the tag argument is passed as the entity type.
		for (int i = 0; i < count; i++) {
			float radius = minOrbitDistance + (float) Math.random() * (maxOrbitDistance - minOrbitDistance);
			SectorEntityToken junk = addCustomEntity(null, null, tag, "neutral", 0, radius, radius);
					
			// Orbit distance is uniform within normDist plus or minus half of dev: normDist 500
			// and dev 100 give 450 up to 550. The start angle is uniform in 0 to 360.
			float dist = normDist - dev / 2f + (float) Math.random() * dev;
			float current = (float) Math.random() * 360f;
			
			
			// A spinning circular orbit replaces whatever orbit the entity was created with, with
			// a period drawn uniformly between the day bounds.
			CircularOrbitWithSpin orbit = new CircularOrbitWithSpin(
					junk, orbitToken, dist, current, startAngle, angleSlope);
			
			float orbitTime = orbitDaysMin + (float) Math.random() * (orbitDaysMax - orbitDaysMin);
			
			orbit.setPeriod(orbitTime);
			
			junk.setOrbit(orbit);
		}
	}
	
	
	/**
	 * Uses the "stations" category, the "default_station" type and a radius of 75.
	 */
	public SectorEntityToken addOrbitalStation(String id, 
			  SectorEntityToken orbitToken, float angle, float orbitRadius, float days,
			  String name, String desc) {
		
		return addOrbitalStation(id, orbitToken, "stations", "default_station", 75f,
							     angle, orbitRadius, days, name, desc);
	}

	
	public SectorEntityToken addOrbitalStation(String id, 
											   SectorEntityToken orbitToken, String category, String stationType, float radius,
											   float angle, float orbitRadius, float days, 
											   String name, String desc) {
		// The station is added before its orbit is set, then pending adds are run before
		// returning.
		CampaignOrbitalStation station = new CampaignOrbitalStation(id, name, desc, category, 
																	stationType, radius, getLightSource());
		addObject(station);
		station.setOrbit(new CircularOrbit(station, orbitToken, orbitRadius).setPeriod(days).setCurrAngle(angle));
		executeAdds();
		return station;
	}

	public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId) {
		return addCustomEntity(id, name, type, factionId, null);
	}
	
	public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId, Object pluginParams) {
		// The three -1 values are passed in place of radius, orbit radius and angle.
		CustomCampaignEntity mine = new CustomCampaignEntity(id, 
															 name, 
															 type, 
															 factionId,
															 -1, 
															 -1, -1, getLightSource(), pluginParams);
		
		addObject(mine);
		return mine;
	}
	
	public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId,
												   float radius,
												   float orbitRadius,
												   float angle) {
		return addCustomEntity(id, name, type, factionId, radius, orbitRadius, angle, null);
	}
	public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId,
												   float radius,
												   float orbitRadius,
												   float angle, Object pluginParams) {
		CustomCampaignEntity mine = new CustomCampaignEntity(id, 
															 name, 
															 type, 
															 factionId,
															 radius, 
															 orbitRadius, 
															 angle, getLightSource(), pluginParams);
		
		addObject(mine);
		return mine;
	}
	
	
	
	public PlanetAPI addPlanet(String id, 
            SectorEntityToken orbitToken, 
            String name,
            String type, 
            float startAngle, 
            float radius, 
            float orbitRadius, 
            float days) {
		// The planet's name is recorded as used for procedural naming.
		CampaignPlanet planet = new CampaignPlanet(id, 
				 name, 
				 type, 
				 radius, getLightSource());
		
		addObject(planet);
		ProcgenUsedNames.notifyUsed(name);
		
		// An orbit is set only with a focus and a planet radius of at least 1; otherwise the
		// planet keeps its own position.
		if (orbitToken != null && radius >= 1f) {
			planet.setOrbit(new CircularOrbit(planet, orbitToken, orbitRadius).setPeriod(days).setCurrAngle(startAngle));
		}
		executeAdds();
		
		// Only non-star planets get a condition market.
		if (planet != null && !planet.isStar()) {
			Misc.initConditionMarket(planet);
		}
		return planet;
	}
	

	public SectorEntityToken addCorona(SectorEntityToken orbitToken, 
							   float radius, 
							   float coronaFreq,
							   float coronaSpeed, 
				               float innerColorMult) {
		return addCorona(orbitToken, "corona", radius, coronaFreq, coronaSpeed, innerColorMult);
	}

	
	public SectorEntityToken addCorona(SectorEntityToken orbitToken, 
									   String id,
									   float radius, 
									   float coronaFreq,
									   float coronaSpeed, 
									   float innerColorMult) { 
		// Outer radius is the focus radius plus the given radius and the inner radius is half of
		// that: a 500 radius star with 300 gives 800 and 400.
		StarCoronaTerrainPlugin.CoronaParams params = new StarCoronaTerrainPlugin.CoronaParams(
				orbitToken.getRadius() + radius, // radius
				(orbitToken.getRadius() + radius) / 2f, // innerRadius
				orbitToken, // focus
				coronaFreq, // freq
				coronaSpeed, // speed
				innerColorMult);
		
		SectorEntityToken result = addTerrain(id, params);
		result.setCircularOrbit(orbitToken, 0, 0, 100);
		return result;
	}
	
	public SectorEntityToken addRadioChatter(SectorEntityToken orbitToken, float radius) {
		
		// Same radius rule as the corona: focus radius plus the given radius, with the inner
		// radius at half.
		RadioChatterTerrainPlugin.RadioChatterParams params = new RadioChatterTerrainPlugin.RadioChatterParams(
				orbitToken.getRadius() + radius, // radius
				(orbitToken.getRadius() + radius) / 2f, // innerRadius
				orbitToken);
		
		SectorEntityToken result = addTerrain("radio_chatter", params);
		result.setCircularOrbit(orbitToken, 0, 0, 100);
		return result;
	}
	

	public RingBandAPI addRingBand(SectorEntityToken focus, String category, String key,
								   float middleRadius, int relatedEntityCount,
								   java.awt.Color color,
								   float bandWidthInEngine, float middleRadiusInEngine,
								   float orbitDays) {
		RingBand ringBand = new RingBand(focus, category, key, middleRadius, relatedEntityCount, color,
										 bandWidthInEngine,middleRadiusInEngine, orbitDays);
		addEntity(ringBand);
		return ringBand;
	}
	
	/**
	 * When a ring id is given, it also adds ring terrain with 0.75 of the band width (256 gives
	 * 192) on the same middle radius, and returns that terrain instead of the band.
	 */
	public SectorEntityToken addRingBand(SectorEntityToken focus, String category, String key,
			   float middleRadius, int relatedEntityCount,
			   java.awt.Color color,
			   float bandWidthInEngine, float middleRadiusInEngine,
			   float orbitDays, String ringId, String optionalName) {
		
		RingBandAPI band = addRingBand(focus, category, key, middleRadius, relatedEntityCount,
				 color, bandWidthInEngine, middleRadiusInEngine, orbitDays);
		
		if (ringId != null) {
				
			BaseRingTerrain.RingParams params = new BaseRingTerrain.RingParams(
						bandWidthInEngine * 0.75f,
						middleRadiusInEngine,
						band,
						optionalName);
					
			SectorEntityToken ring = addTerrain(ringId, params);
			ring.setCircularOrbit(focus, 0, 0, 100);
				
			return ring;
		}
		
		return band;
	}
	
	
	/**
	 * Returns null here, so entities built by the factory methods above get no light source unless
	 * a subclass overrides this.
	 */
	public CampaignEntity getLightSource() {
		return null;
	}
	
	/**
	 * Identity check against the engine's hyperspace, independent of the hyperspaceMode flag.
	 */
	public boolean isHyperspace() {
		return this == CampaignEngine.getInstance().getHyperspace();
	}

	public void removeSpawnPoint(SpawnPointPlugin sp) {
		spawnPoints.remove(sp);
	}

	public List<SpawnPointPlugin> getSpawnPoints() {
		return spawnPoints;
	}

	public boolean activeThisFrame() {
		return activeThisFrame;
	}

	public void setActiveThisFrame(boolean activeThisFrame) {
		this.activeThisFrame = activeThisFrame;
	}

	public CampaignTerrainAPI addTerrain(String id, Object param) {
		CampaignTerrain terrain = new CampaignTerrain(id, param);
		addObject(terrain);
		return terrain;
	}

	/**
	 * Sets this as the containing location of all entities and advances their
	 * orbits by zero, in several passes so orbits around orbiting foci settle.
	 */
	public void updateAllOrbits() {
		// Works on a snapshot so every pass visits the same entities even if an orbit update
		// changes the repository.
		List<SectorEntityToken> all = new ArrayList<SectorEntityToken>(getObjects().getList(SectorEntityToken.class));
		for (int i = 0; i < 4; i++) {
			for (SectorEntityToken entity : all) {
				if (entity instanceof CampaignEntity) {
					((CampaignEntity)entity).setContainingLocation(this); 
				}
				
				OrbitAPI orbit = entity.getOrbit();
				if (orbit != null) {
					orbit.advance(0);
				}
			}
		}
	}

	public boolean isNebula() {
		return false;
	}
	
	public Constellation getConstellation() {
		return null;
	}
	
	public boolean isInConstellation() {
		return false;
	}

	public boolean hasTag(String tag) {
		if (tags == null) return false;
		return tags.contains(tag);
	}

	public void addTag(String tag) {
		if (tags == null) {
			tags = new HashSet<String>();
		}
		tags.add(tag);
	}

	public void removeTag(String tag) {
		if (tags == null) return;
		
		tags.remove(tag);
		if (tags.isEmpty()) {
			tags = null;
		}
	}
	
	/**
	 * Returns the live set when tags exist, so changes to it change this location's tags; with no
	 * tags it returns a fresh empty list.
	 */
	public Collection<String> getTags() {
		if (tags == null) return new ArrayList<String>();
		return tags;
	}

	/**
	 * Leaves an empty set rather than null; writeReplace collapses it when saving.
	 */
	public void clearTags() {
		if (tags != null) tags.clear();
	}

	public void setMemory(MemoryAPI memory) {
		this.memory = (Memory) memory;
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		if (memory == null) {
			memory = new Memory();
		}
		return memory;
	}

	public boolean isCurrentLocation() {
		if (this == Global.getSector().getCurrentLocation()) return true;
		return false;
	}

	/**
	 * A bare point in a location. Only location, orbit, id, faction, tags, memory, custom data and
	 * expiry are stored; most other SectorEntityToken methods do nothing or return constants.
	 */
	public static class LocationToken implements SectorEntityToken, DoNotObfuscate {
		private Vector2f loc;
		private final LocationAPI where;
		private OrbitAPI orbit;
		/**
		 * A new unique id per token, replaceable through setId.
		 */
		private String id = Misc.genUID();
		private Faction faction;
		private HashSet<String> tags = null;
		private Memory memory = null;
		private Map<String, Object> customData = null;
		
		/**
		 * Null and false both mean not expired; isExpired reads it that way.
		 */
		Boolean expired = null;
		
		/**
		 * Looks the "neutral" faction up from the running engine, so the engine must exist when a
		 * token is created.
		 */
		public LocationToken(LocationAPI where, float x, float y) {
			this.where = where;
			this.loc = new Vector2f(x, y);
			setFaction("neutral");
		}
		
		/**
		 * Saves empty custom data as null; getCustomData recreates the map on demand.
		 */
		Object writeReplace() {
			if (customData != null && customData.isEmpty()) {
				customData = null;
			}
		    return this;
	    }
		
		public Vector2f getLocation() {
			return loc;
		}

		public void setFixedLocation(float x, float y) {
		}

		public float getFacing() {
			return 0;
		}

		public void setFacing(float a) {
		}

		public com.fs.starfarer.api.campaign.CargoAPI getCargo() {
			return null;
		}
		public OrbitAPI getOrbit() {
			return orbit;
		}

		public String getName() {
			return "unknown location";
		}
		public String getFullName() {
			return "unknown location";
		}
		
		public void setFaction(String id) {
			faction = CampaignEngine.getInstance().getFaction(id);
		}
		
		public LocationAPI getContainingLocation() {
			return where;
		}
		public float getRadius() {
			return 0;
		}
		/**
		 * Binds the orbit to this token and advances it by zero so the token is placed at once;
		 * null just clears the orbit.
		 */
		public void setOrbit(OrbitAPI orbit) {
			this.orbit = orbit;
			if (this.orbit != null) {
				this.orbit.setEntity(this);
				orbit.advance(0);
			}
		}
		public FactionAPI getFaction() {
			return faction;
		}
		public String getCustomDescriptionId() {
			return null;
		}
		public void setCustomDescriptionId(String customDescriptionId) {
		}
		public InteractionDialogImageVisual getCustomInteractionDialogImageVisual() {
			return null;
		}
		public void setCustomInteractionDialogImageVisual(InteractionDialogImageVisual visual) {
		}
		public boolean isFreeTransfer() {
			return false;
		}
		public void setFreeTransfer(boolean freeTransfer) {
		}
		public boolean hasTag(String tag) {
			if (tags == null) return false;
			return tags.contains(tag);
		}
		public void addTag(String tag) {
			if (tags == null) {
				tags = new HashSet<String>();
			}
			tags.add(tag);
		}
		public void removeTag(String tag) {
			if (tags == null) return;
			
			tags.remove(tag);
			if (tags.isEmpty()) {
				tags = null;
			}
		}
		public Collection<String> getTags() {
			if (tags == null) return new ArrayList<String>();
			return tags;
		}
		public void clearTags() {
			if (tags != null) tags.clear();
		}
		public String getId() {
			return id;
		}
		/**
		 * Note the argument order: CircularOrbit takes the radius before the angle.
		 */
		public void setCircularOrbit(SectorEntityToken focus, float angle, float radius, float duration) {
			CircularOrbit orbit = new CircularOrbit(this, focus, radius, angle);
			orbit.setPeriod(duration);
			setOrbit(orbit);
		}
		public void setCircularOrbitPointingDown(SectorEntityToken focus, float angle, float radius, float duration) {
		}
		public void setCircularOrbitWithSpin(SectorEntityToken focus, float angle, float radius, float duration,
				float spinDir,
				float spinSpeed) {
		}
		public void setMemory(MemoryAPI memory) {
			this.memory = (Memory) memory;
		}
		public MemoryAPI getMemory() {
			if (memory == null) {
				memory = new Memory();
			}
			return memory;
		}

		public MemoryAPI getMemoryWithoutUpdate() {
			if (memory == null) {
				memory = new Memory();
			}
			return memory;
		}

		public com.fs.starfarer.api.campaign.econ.MarketAPI getMarket() {
			return null;
		}
		
		public void setMarket(com.fs.starfarer.api.campaign.econ.MarketAPI mtk) {
		}
		/**
		 * Outside hyperspace a token reports its location's position instead of its own
		 * coordinates.
		 */
		public Vector2f getLocationInHyperspace() {
			if (getContainingLocation() == null || getContainingLocation().isHyperspace()) {
				return getLocation();
			} else {
				return getContainingLocation().getLocation();
			}
		}
		public boolean isInHyperspace() {
			if (getContainingLocation() != null && getContainingLocation().isHyperspace()) return true;
			return false;
		}
		
		
		public void addScript(EveryFrameScript script) {
		}
		public void removeScript(EveryFrameScript script) {
		}
		public void removeScriptsOfClass(Class c) {
		}
		public boolean hasScriptOfClass(Class c) {
			return false;
		}
		public boolean isInOrNearSystem(StarSystemAPI system) {
			return false;
		}
		/**
		 * Does nothing because the containing location is final and set only by the constructor.
		 */
		public void setContainingLocation(LocationAPI loc) {
			
		}
		public List<EveryFrameScript> getScripts() {
			return new ArrayList<EveryFrameScript>();
		}
		
		
		public void advance(float amount) {
		}
		public void autoUpdateHyperLocationBasedOnInSystemEntityAtRadius(SectorEntityToken primary, float orbitRadius) {
			
		}
		/**
		 * A new zero vector each call, so velocity steps applied to it never move the token.
		 */
		public Vector2f getVelocity() {
			return new Vector2f();
		}
		public boolean isInCurrentLocation() {
			if (getContainingLocation() == CampaignEngine.getInstance().getCurrentLocation()) return true;
			return false;
		}
		public boolean isPlayerFleet() {
			return false;
		}
		public void setInteractionImage(String palette, String id) {
		}
		public void setName(String name) {
		}
		public boolean isAlive() {
			return true;
		}
		public com.fs.starfarer.api.campaign.CommDirectoryAPI getCommDirectory() {
			return null;
		}
		public void initCommDirectory() {
		}
		public void addPerson(PersonAPI person) {
		}
		public PersonAPI getActivePerson() {
			return null;
		}
		public List<PersonAPI> getPeopleCopy() {
			return null;
		}
		public void removePerson(PersonAPI person) {
		}
		public void setActivePerson(PersonAPI person) {
		}
		public boolean isVisibleToPlayerFleet() {
			return false;
		}
		
		public boolean isVisibleToSensorsOf(SectorEntityToken entity) {
			return false;
		}
		
		public VisibilityLevel getVisibilityLevelTo(SectorEntityToken entity) {
			return VisibilityLevel.COMPOSITION_DETAILS;
		}
		public VisibilityLevel getVisibilityLevelToPlayerFleet() {
			return VisibilityLevel.COMPOSITION_DETAILS;
		}
		
		public void addAbility(String id) {
		}
		public Map<String, AbilityPlugin> getAbilities() {
			return null;
		}
		public AbilityPlugin getAbility(String id) {
			return null;
		}
		public boolean hasAbility(String id) {
			return false;
		}
		public void removeAbility(String id) {
		}
		public void clearAbilities() {
		}
		public boolean isTransponderOn() {
			return false;
		}
		public void setTransponderOn(boolean on) {
		}
		public void addFloatingText(String text, java.awt.Color color, float duration) {
		}
		public void addFloatingText(String text, java.awt.Color color, float duration, boolean showWhenOnlySensorContact) {
		}

		public Color getLightColor() {
			return Color.white;
		}

		public SectorEntityToken getLightSource() {
			return null;
		}

		public void setLightSource(SectorEntityToken source, Color color) {

		}
		
		/**
		 * Created on first access so an unused token saves no map.
		 */
		public Map<String, Object> getCustomData() {
			if (customData == null) customData = new HashMap<String, Object>();
			return customData;
		}

		public Color getIndicatorColor() {
			return new Color(0,0,0,0);
		}

		public CustomCampaignEntityPlugin getCustomPlugin() {
			return null;
		}

		public float getCircularOrbitRadius() {
			return 0;
		}

		/**
		 * The focus comes from the orbit; with no orbit there is none.
		 */
		public SectorEntityToken getOrbitFocus() {
			if (orbit != null) return orbit.getFocus();
			return null;
		}

		public float getCircularOrbitPeriod() {
			return 0;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAutogenJumpPointNameInHyper() {
			return null;
		}

		public String getAutogenJumpPointNameInSystem() {
			return null;
		}

		public void setAutogenJumpPointNameInHyper(String name) {

		}

		public void setAutogenJumpPointNameInSystem(String name) {

		}

		public boolean isSkipForJumpPointAutoGen() {
			return false;
		}

		public void setSkipForJumpPointAutoGen(boolean skip) {

		}

		public float getCircularOrbitAngle() {
			return 0;
		}

		public void setCircularOrbitAngle(float angle) {

		}

		public void clearFloatingText() {

		}

		public String getCustomEntityType() {
			return null;
		}

		public float getBaseSensorRangeToDetect(float sensorStrength) {
			return 0;
		}

		public StatBonus getDetectedRangeMod() {
			return new StatBonus();
		}

		public float getMaxSensorRangeToDetect(SectorEntityToken fleet) {
			return 0;
		}

		public float getSensorProfile() {
			return 0;
		}

		public StatBonus getSensorRangeMod() {
			return new StatBonus();
		}

		public float getSensorStrength() {
			return 0;
		}

		public boolean hasSensorProfile() {
			return false;
		}
		public boolean hasSensorStrength() {
			return false;
		}

		public void setSensorProfile(Float sensorProfile) {

		}

		public void setSensorStrength(Float sensorStrength) {

		}

		public boolean isDiscoverable() {
			return false;
		}

		public void setDiscoverable(Boolean discoverable) {

		}

		public CustomEntitySpecAPI getCustomEntitySpec() {
			return null;
		}

		public void addDropRandom(String group, int weight) {

		}
		public void addDropRandom(String group, int weight, int amount) {

		}
		public void addDropValue(String group, int elementCount) {

		}
		public void addDropRandom(SalvageEntityGenDataSpec.DropData dropData) {

		}

		public void addDropValue(SalvageEntityGenDataSpec.DropData dropData) {

		}
		public List<SalvageEntityGenDataSpec.DropData> getDropRandom() {
			return null;
		}
		public List<SalvageEntityGenDataSpec.DropData> getDropValue() {
			return null;
		}

		/**
		 * True only when expiry was set to true; advance removes expired tokens only in its
		 * CampaignEntity pass.
		 */
		public boolean isExpired() {
			if (expired != null && expired) return true;
			return false;
		}

		public void setExpired(boolean expired) {
			this.expired = expired;
		}

		public float getSensorContactFaderBrightness() {
			return 0;
		}
		public float getSensorFaderBrightness() {
			return 0;
		}

		public void forceSensorFaderBrightness(float brightness) {

		}

		public void forceSensorContactFaderBrightness(float brightness) {

		}

		public void forceSensorFaderOut() {

		}

		public Float getDiscoveryXP() {
			return 0f;
		}
		public boolean hasDiscoveryXP() {
			return false;
		}
		public void setDiscoveryXP(Float discoveryXP) {

		}

		public Boolean getAlwaysUseSensorFaderBrightness() {
			return null;
		}
		public void setAlwaysUseSensorFaderBrightness(Boolean always) {

		}

		public Float getSalvageXP() {
			return 0f;
		}
		public boolean hasSalvageXP() {
			return false;
		}
		public void setSalvageXP(Float salvageXP) {
		}

		public Constellation getConstellation() {
			if (getContainingLocation() == null) return null;
			return getContainingLocation().getConstellation();
		}

		public boolean isStar() {
			return false;
		}

		public VisibilityLevel getVisibilityLevelOfPlayerFleet() {
			return VisibilityLevel.NONE;
		}

		public Float getDetectionRangeDetailsOverrideMult() {
			return null;
		}

		public void setDetectionRangeDetailsOverrideMult(Float courseSensorRangeOverride) {

		}

		/**
		 * True only when the containing star system names this exact token as its center.
		 */
		public boolean isSystemCenter() {
			if (getContainingLocation() instanceof StarSystemAPI) {
				StarSystemAPI system = (StarSystemAPI) getContainingLocation();
				return system.getCenter() == this;
			}
			return false;
		}

		public StarSystemAPI getStarSystem() {
			if (getContainingLocation() instanceof StarSystemAPI) {
				return (StarSystemAPI) getContainingLocation();
			}
			return null;
		}

		public void setLocation(float x, float y) {
			this.loc.set(x, y);
		}

	}

}
