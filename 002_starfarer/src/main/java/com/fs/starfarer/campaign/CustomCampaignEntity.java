/*
 * Builds a campaign entity whose look and behaviour come from a custom entity spec looked up by
 * type: sprite or sprite-sheet cell, rendering layers, plugin, tags, description and detection
 * settings. The constructor sets the raw fields and then calls readResolve, which also runs after
 * loading a save, to restore the packed transient fields from j1, look up the spec and rebuild
 * layers, plugin, description and sprites. writeReplace packs those transient fields back into j1
 * and drops empty cargo before saving. During advance and render, the plugin is driven, and an
 * optional visual fleet is moved onto this entity, unhidden, advanced or drawn, and then put back
 * where it was.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.CustomEntitySpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CustomCampaignEntity extends BaseCampaignEntity implements DoNotObfuscate, CustomCampaignEntityAPI {

	/**
	 * The transient fields are rebuilt by readResolve after loading rather than saved directly.
	 */
	private transient Sprite shadowMask;
	private transient Sprite sprite;
	private transient float width;
	private transient float height;
	private transient float radius;
	/**
	 * -1 means no stored cell, so readResolve picks a random cell of the sheet.
	 */
	private transient int sheetCellX = -1;
	private transient int sheetCellY = -1;
	
	private transient String type;
	
	// packed form of the transient fields above, written on save
	private String j1;
	
	/**
	 * Set to null on save when empty and recreated on load, so code reading it outside those steps
	 * sees a non-null value.
	 */
	private CargoData cargo = new CargoData(false);
	
	private EnumSet<CampaignEngineLayers> layers = null;
	/**
	 * The sprite and its shadow are drawn only on this layer.
	 */
	private CampaignEngineLayers firstLayer = null;

	private CustomCampaignEntityPlugin plugin;
	
	/**
	 * When set, this fleet is drawn in place of the entity's own sprite and plugin.
	 */
	private CampaignFleet fleetForVisual = null;
	
	private transient CustomEntitySpec spec = null;
	/**
	 * Keeps readResolve from creating the plugin during construction, since the constructor
	 * initializes it with the caller's parameters.
	 */
	private transient boolean inConstructor = false;
	
	public CustomCampaignEntity(String id, String entityName, String type, String factionId, 
			float radius, float width, float height, CampaignEntity lightSource, 
				Object pluginParams) {
		super(id);
		this.type = type;
		if (factionId == null) {
			// A null faction id falls back to the "neutral" faction.
			factionId = "neutral";
		}
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
		this.lightSource = lightSource;
		
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
		
		this.radius = radius;
		this.width = width;
		this.height = height;

		// type, width, height and radius must be set before this call because readResolve looks up
		// the spec by type and sizes the sprites from width and height.
		inConstructor = true;
		readResolve();
		inConstructor = false;
		
		// A negative radius means use the spec's default radius.
		if (radius < 0f) {
			radius = spec.getDefaultRadius();
		}
		this.radius = radius;
		
		plugin = spec.getPlugin();
		
		if (entityName == null) {
			entityName = spec.getDefaultName();
		}
		setName(entityName);
		
		setCustomDescriptionId(spec.getCustomDescriptionId());

		if (spec.getInteractionImage() != null) {
			Sprite interactionImage = new Sprite(spec.getInteractionImage());
			setCustomInteractionDialogImageVisual(new InteractionDialogImageVisual(spec.getInteractionImage(), interactionImage.getWidth(), interactionImage.getHeight()));
		}
		
		cargo.initMothballedShips(factionId);
		
		// Rebuilds the layer set from the spec; firstLayer keeps whatever readResolve already
		// chose.
		layers = EnumSet.noneOf(CampaignEngineLayers.class);
		for (CampaignEngineLayers layer : spec.getLayers()) {
			if (firstLayer == null) firstLayer = layer;
			layers.add(layer);
		}
		
		for (String tag : spec.getTags()) {
			addTag(tag);
		}
	
		// With facing 90, render draws the sprite at angle 90 - 90 = 0, that is, unrotated.
		setFacing(90f);
		
		if (plugin != null) {
			plugin.init(this, pluginParams);
		}
		
		// Only specs with a positive detection range get a sensor profile, discoverability and the
		// flat "gen" detected-range bonus.
		if (spec.getDetectionRange() > 0f) {
			setSensorProfile(1f);
			setDiscoverable(spec.isDiscoverable());
			if (spec.getDiscoveryXP() > 0f) {
				setDiscoveryXP(spec.getDiscoveryXP());
			}
			getDetectedRangeMod().modifyFlat("gen", spec.getDetectionRange());
		}
	}
	
	public boolean isShowNameOnMap() {
		return spec.isShowNameOnMap();
	}

	public boolean isShowInCampaign() {
		return spec.isShowInCampaign();
	}

	public boolean isShowIconOnMap() {
		return spec.isShowIconOnMap();
	}

	public Sprite getSprite() {
		return sprite;
	}
	
	@Override
	protected Object readResolve() {
		super.readResolve();
		
		String[] packed = new String[] {"width", "height", "radius", "sheetCellX", "sheetCellY", "type"};
		// Restores the packed fields from j1.
		com.fs.starfarer.loading.FieldSerializer.readFields(this, CustomCampaignEntity.class, j1, packed);
		
		spec = SpecStore.getSpec(CustomEntitySpec.class, type);
		
		// Layers are reset to the spec's list on every load, so layers set through setActiveLayers
		// are replaced.
		layers = EnumSet.noneOf(CampaignEngineLayers.class);
		for (CampaignEngineLayers layer : spec.getLayers()) {
			if (firstLayer == null) firstLayer = layer;
			layers.add(layer);
		}

		// Restores cargo that writeReplace dropped because it was empty.
		if (cargo == null) {
			cargo = new CargoData(false);
			cargo.initMothballedShips(getFaction().getId());
		}
		
		// On load the plugin is brought in line with the spec: created and initialized with null
		// params if the spec now names a plugin class, or dropped if it no longer does.
		if (!inConstructor) {
			if (plugin == null && spec.getPluginClassName() != null) {
				plugin = spec.getPlugin();
				if (plugin != null) {
					plugin.init(this, null);
				}
			} else if (plugin != null && spec.getPluginClassName() == null) {
				plugin = null;
			}
		}
		
		// The description id follows the spec: filled in when missing, and cleared when the spec
		// has none.
		if (getCustomDescriptionId() == null) {
			setCustomDescriptionId(spec.getCustomDescriptionId());
		} else if (spec.getCustomDescriptionId() == null) {
			setCustomDescriptionId(null);
		}
		
		// Negative sizes mean use the spec's sprite size.
		if (width < 0f) width = spec.getSpriteWidth();
		if (height < 0f) height = spec.getSpriteHeight();
		
		if (spec.isInteractable()) {
			getIndicator().setColors(
					getFaction().getSpec().getColor(), 
					getFaction().getSpec().getSecondaryUIColor(),
					getFaction().getSpec().getSecondarySegments());
		}
		
		if (spec.getSpriteName() != null) {
			sprite = new Sprite(spec.getSpriteName());
			sprite.setSize(width, height);
			
			shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
			// The shadow mask is 1.7 times the sprite; e.g. a 100x100 sprite gets a 170x170 mask.
			shadowMask.setSize(width * 1.7f, height * 1.7f);
		} else if (spec.getSheetName() != null) {
			sprite = new Sprite(spec.getSheetName());
			
			float w = sprite.getWidth();
			float h = sprite.getHeight();
			// E.g. a 512-pixel-wide sheet with 128-pixel cells has 4 columns, so the random column
			// is 0 to 3.
			int cellsW = (int)(w / spec.getSheetCellSize());
			int cellsH = (int)(h / spec.getSheetCellSize());
			
			float rx = (int)(Math.random() * cellsW);
			float ry = (int)(Math.random() * cellsH);
			
			// A stored cell overrides the random pick, so a loaded entity keeps a fixed cell only
			// if sheetCellX and sheetCellY were set.
			if (sheetCellX >= 0) rx = sheetCellX;
			if (sheetCellY >= 0) ry = sheetCellY;
			
			// Texture coordinates are in texture units; e.g. a texture width of 1.0 over 4 columns
			// gives cells 0.25 wide, and column 2 starts at 0.5.
			float tw = sprite.getTexture().getTextureWidth()/cellsW;
			float th = sprite.getTexture().getTextureHeight()/cellsH;
			sprite.setTexX(rx * tw);
			sprite.setTexY(ry * th);
			sprite.setTexWidth(tw);
			sprite.setTexHeight(th);
			sprite.setSize(width, height);
			
			
			shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
			shadowMask.setSize(width * 1.7f, height * 1.7f);
		} else {
			sprite = null;
			shadowMask = null;
		}

		return this;
	}
	
	@Override
	protected Object writeReplace() {
		super.writeReplace();

		String[] packed = new String[] {"width", "height", "radius", "sheetCellX", "sheetCellY", "type"};
		j1 = com.fs.starfarer.loading.FieldSerializer.writeFields(this, CustomCampaignEntity.class, packed);
		
		// Empty cargo is not saved; readResolve recreates it.
		if (cargo != null) {
			if (cargo.isEmpty()) {
				cargo = null;
			}
		}
		return this;
	}

	public CustomEntitySpec getSpec() {
		return spec;
	}

	public CustomEntitySpecAPI getCustomEntitySpec() {
		return spec;
	}
	public boolean isRenderCircleIndicator() {
		return spec.isRenderCircleIndicator();
	}

	public boolean isRenderCircleIndicatorSelectionFlash() {
		return spec.isRenderCircleIndicatorSelectionFlash();
	}

	public String getIconSpriteName() {
		return spec.getIconName();
	}
	
	public CargoData getCargo() {
		return cargo;
	}
	
	public String getFullName() {
		return super.getFullName();
	}
	
	@Override
	public void advance(float amount) {
		super.advance(amount);
		
		// The plugin is advanced after the base entity on every call.
		if (plugin != null) {
			plugin.advance(amount);
		}
		
		// Runs only while the visual fleet reports itself not alive: the fleet is unhidden with
		// faders forced fully in, placed on this entity, advanced together with its orbit, then
		// returned to its own location and hidden state.
		if (fleetForVisual != null && !fleetForVisual.isAlive()) {
			boolean hidden = fleetForVisual.isHidden();
			BaseLocation containing = fleetForVisual.getContainingLocation();
			fleetForVisual.setHidden(false);
			if (hidden) {
				fleetForVisual.getSensorFader().forceIn();
				fleetForVisual.getSensorContactFader().forceIn();
			}
			fleetForVisual.setContainingLocation(getContainingLocation());
			fleetForVisual.setLocation(getLocation().x, getLocation().y);
			fleetForVisual.setLightSource(lightSource);
			fleetForVisual.setLightColor(getLightColor());
			fleetForVisual.setFacing(getFacing());
			fleetForVisual.advance(amount);
			if (fleetForVisual.getOrbit() != null) {
				fleetForVisual.getOrbit().advance(amount);
			}
			fleetForVisual.setContainingLocation(containing);
			fleetForVisual.setHidden(hidden);
			if (hidden) {
				fleetForVisual.getSensorFader().forceOut();
				fleetForVisual.getSensorContactFader().forceOut();
			}
		}
		
	}
	
	public CustomCampaignEntityPlugin getCustomPlugin() {
		return plugin;
	}

	/**
	 * The radius doubles as the selection size.
	 */
	public float getSelectionSize() {
		return radius;
	}
	public float getRadius() {
		return getSelectionSize();
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (!spec.isShowInCampaign()) return;
		
		if (fleetForVisual != null) {
			SectorEntityToken.VisibilityLevel level = getVisibilityLevelToPlayerFleet();
			// the fleet visual is only drawn once composition details are known
			if (level == SectorEntityToken.VisibilityLevel.COMPOSITION_DETAILS || 
					level == SectorEntityToken.VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
				
				// Same temporary swap as in advance: unhide and move the fleet onto this entity,
				// draw it with this entity's light, then restore its location, hidden state and
				// faders.
				boolean hidden = fleetForVisual.isHidden();
				BaseLocation containing = fleetForVisual.getContainingLocation();
				fleetForVisual.setHidden(false);
				if (hidden) {
					fleetForVisual.getSensorFader().forceIn();
					fleetForVisual.getSensorContactFader().forceIn();
				}
				fleetForVisual.setContainingLocation(getContainingLocation());
				fleetForVisual.setLocation(getLocation().x, getLocation().y);
				fleetForVisual.setLightSource(lightSource);
				fleetForVisual.setLightColor(getLightColor());
				if (fleetForVisual.getFleetView() != null) {
					fleetForVisual.getFleetView().setLightSource(lightSource, getLightColor());
				}
				fleetForVisual.setFacing(getFacing());
				fleetForVisual.render(layer, viewport);
				fleetForVisual.setContainingLocation(containing);
				fleetForVisual.setHidden(hidden);
				if (hidden) {
					fleetForVisual.getSensorFader().forceOut();
					fleetForVisual.getSensorContactFader().forceOut();
				}
			}
			// With a visual fleet present, the sprite and plugin are never drawn, whatever the
			// visibility level.
			return;
		}
		
		// E.g. viewport alpha 1, sensor fader 0.5 and contact fader 1 draw at 0.5; any zero factor
		// skips all drawing, plugin included.
		float alpha = viewport.getAlphaMult() * getSensorFader().getBrightness() * getSensorContactFader().getBrightness();
		if (alpha <= 0f) return;
		
		// Culls with a margin of 100 beyond the larger sprite dimension.
		if (viewport.isNearViewport(getLocation(), Math.max(width, height) + 100f)) {
			// The sprite is drawn on the first active layer only, while the plugin below is asked
			// to render on every layer passed in.
			if (firstLayer == layer && sprite != null && shadowMask != null) {
				if (lightSource != null && getLightColor() != null && spec.isUseLightColor()) {
					sprite.setColor(getLightColor());
				} else {
					sprite.setColor(Color.white);
				}
				sprite.setAngle(getFacing() - 90f);
				Vector2f loc = getLocation();
				sprite.setNormalBlend();
				sprite.setAlphaMult(alpha);
				sprite.renderAtCenter(loc.x, loc.y);
				
				if (lightSource != null && spec.isRenderShadow() && !lightSource.hasTag("ambient_ls")) {
					// The cleared square is the mask width times about the square root of 2, so it
					// covers the mask at any rotation; a 170-wide mask gives a square about 240
					// wide.
					float size = shadowMask.getWidth() * 1.41f;
					float mult = 1f;
					
					float h = size * mult;
					float w = size;
					
					
					// Only the alpha channel is written here, clearing a square one unit larger on
					// each side around the entity.
					GL11.glColorMask(false, false, false, true);
					GL11.glPushMatrix();
					GL11.glTranslatef(loc.x, loc.y, 0f);
					ShapeRenderer.drawRect(0f - w/2f - 1f, 0f - h/2f - 1f, w + 2f, h + 2f, ShapeRenderer.MASK_BLEND, 0f);
					GL11.glPopMatrix();
					
					// Drawing with ONE, ZERO copies the sprite's alpha into destination alpha.
					sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
					sprite.renderAtCenter(loc.x, loc.y);
					
					float angle = Utils.getAngle(getLocation(), lightSource.getLocation());
					
					shadowMask.setAlphaMult(alpha);
					shadowMask.setAngle(angle);
					// ZERO, SRC_ALPHA multiplies the stored alpha by the mask's alpha, turned
					// toward the light source.
					shadowMask.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
					shadowMask.renderAtCenter(loc.x, loc.y);
					
					// Now only color is written, and DST_ALPHA, ONE_MINUS_DST_ALPHA blends the
					// mask's color in by the alpha built up above, darkening the side away from
					// the light.
					GL11.glColorMask(true, true, true, false);
					shadowMask.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
					shadowMask.renderAtCenter(loc.x, loc.y);
				}
			}
		}
		
		
		if (plugin != null) {
			// The plugin is culled by its own render range, not by the sprite size.
			if (viewport.isNearViewport(getLocation(), plugin.getRenderRange())) {
				plugin.render(layer, viewport);
			}
		}
	}

	public void setLightSource(CampaignEntity lightSource) {
		this.lightSource = lightSource;
		super.lightSource = lightSource;
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}
	
	/**
	 * The first layer given becomes the sprite layer; null or no arguments leave an empty set, so
	 * no sprite is drawn. The containing location is told so that it can update its rendering
	 * lists.
	 */
	public void setActiveLayers(CampaignEngineLayers ... layerList) {
		layers = EnumSet.noneOf(CampaignEngineLayers.class);
		firstLayer = null;
		if (layerList != null) {
			for (CampaignEngineLayers l : layerList) {
				if (firstLayer == null) {
					firstLayer = l;
				}
				layers.add(l);
			}
		}
		BaseLocation loc = getContainingLocation();
		if (loc != null) {
			loc.renderingLayersUpdated(this);
		}
	}

	public String getCustomEntityType() {
		return type;
	}

	public boolean isStar() {
		return false;
	}

	public CampaignFleetAPI getFleetForVisual() {
		return fleetForVisual;
	}

	public void setFleetForVisual(CampaignFleetAPI fleetForVisual) {
		// The argument must be a CampaignFleet, or the cast throws ClassCastException.
		this.fleetForVisual = (CampaignFleet) fleetForVisual;
	}
	
	
}
