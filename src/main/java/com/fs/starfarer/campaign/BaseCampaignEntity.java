/*
 * Holds the state that campaign entities share and answers common queries about it. Several fields
 * are made only when first needed: tags, memory and floating text start null, and getFaction falls
 * back to the engine's neutral faction. Serialization hooks rebuild the transient selection
 * indicator after loading and drop an empty tag set before saving. advance drives the memory, both
 * sensor faders, the contact indicator and the floating texts, dropping each text once it is done.
 * Visibility to another entity comes from the gap between their edges, measured against this
 * entity's sensor profile after its detected-range bonuses.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.CampaignFloatingText;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.campaign.ui.SelectionIndicator;
import com.fs.starfarer.campaign.util.EntityIndicator;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * What every campaign entity shares: id, name, faction, position and facing, orbit, light,
 * tags, memory, market, indicators and sensor visibility. Subclasses draw themselves and give
 * their radius and layers.
 */
public abstract class BaseCampaignEntity implements CampaignEntity, DoNotObfuscate {

	private String id;
	private String name;
	private Faction faction;
	private Vector2f location = new Vector2f();
	private Vector2f velocity = new Vector2f();
	protected float facing;
	protected SectorEntityToken lightSource;
	private Color lightColor;
	private OrbitAPI orbit;
	private BaseLocation containingLocation;
	/**
	 * Null until the first addTag; writeReplace turns an empty set back into null before saving.
	 */
	private HashSet<String> tags = null;
	/**
	 * Made on the first getMemoryWithoutUpdate call; advance skips it while it is null.
	 */
	private Memory memory = null;
	private MarketAPI market;
	private String customDescriptionId;
	private InteractionDialogImageVisual customInteractionDialogImageVisual;
	private boolean transponderOn = true;
	private boolean expired = false;
	private boolean skipForJumpPointAutoGen = false;
	private String autogenJumpPointNameInHyper = null;

	/**
	 * Null means no sensor profile: the entity is then always seen in full, and getSensorProfile
	 * reads 0.
	 */
	private Float sensorProfile = null;
	private StatBonus detectedRangeMod = new StatBonus();
	/**
	 * Null counts as not discoverable in isDiscoverable.
	 */
	private Boolean discoverable = null;
	private Float discoveryXP = null;
	private Boolean alwaysUseSensorFaderBrightness = null;

	private Fader sensorFader = new Fader(0f, 0.5f, 0.5f);
	private Fader sensorContactFader = new Fader(0f, 0.5f, 0.5f);
	private EntityIndicator indicator;
	/**
	 * Transient, so it is not saved; readResolve makes a new one after loading.
	 */
	private transient SelectionIndicator selectionIndicator;
	private SensorContactIndicatorManager contactIndicator;
	/**
	 * Transient, and null whenever no text is showing, so getFloatingText can return null.
	 */
	private transient List<CampaignFloatingText> floatingText = null;

	public BaseCampaignEntity(String id) {
		// A null id is replaced by a generated one, so every entity ends up with an id.
		if (id == null) id = Misc.genUID();
		this.id = id;
		indicator = new EntityIndicator(this);
		contactIndicator = new SensorContactIndicatorManager(this);
		selectionIndicator = new SelectionIndicator(this);
	}

	/**
	 * Runs when the object is read back; the transient indicator is null then and is rebuilt.
	 */
	protected Object readResolve() {
		if (selectionIndicator == null) {
			selectionIndicator = new SelectionIndicator(this);
		}
		return this;
	}

	protected Object writeReplace() {
		// An empty set is saved as null; hasTag, removeTag and getTags treat null the same as
		// empty.
		if (tags != null && tags.isEmpty()) {
			tags = null;
		}
		return this;
	}

	public void init() {
	}

	public void cleanup() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return getName();
	}

	/**
	 * An entity given no faction belongs to "neutral".
	 */
	public Faction getFaction() {
		// Looked up once and kept in the field, so later calls skip the engine.
		if (faction == null) {
			faction = CampaignEngine.getInstance().getFaction("neutral");
		}
		return faction;
	}

	public void setFaction(Faction faction) {
		this.faction = faction;
	}

	public Vector2f getLocation() {
		return location;
	}

	public void setLocation(float x, float y) {
		location.set(x, y);
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	public float getFacing() {
		return facing;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public BaseLocation getContainingLocation() {
		return containingLocation;
	}

	public void setContainingLocation(LocationAPI loc) {
		// A LocationAPI that is not a BaseLocation makes the cast throw ClassCastException.
		this.containingLocation = (BaseLocation) loc;
	}

	public boolean isInCurrentLocation() {
		// The check is identity against the engine's current location, and false when the entity
		// is in no location.
		return containingLocation != null && containingLocation == CampaignEngine.getInstance().getCurrentLocation();
	}

	public boolean isInHyperspace() {
		return containingLocation != null && containingLocation.isHyperspace();
	}

	/** In a star system this is the system's place in hyperspace. */
	public Vector2f getLocationInHyperspace() {
		// Outside any location, or already in hyperspace, the entity's own position is used.
		if (containingLocation == null || containingLocation.isHyperspace()) return getLocation();
		return containingLocation.getLocation();
	}

	public boolean isSystemCenter() {
		// True only for the entity that the containing star system holds as its centre.
		return containingLocation instanceof StarSystem && ((StarSystem) containingLocation).getCenter() == this;
	}

	public OrbitAPI getOrbit() {
		return orbit;
	}

	/**
	 * The orbit is pointed at this entity and places it at once.
	 */
	public void setOrbit(OrbitAPI orbit) {
		this.orbit = orbit;
		if (orbit != null) {
			// The entity is set before advance(0), so the placement acts on this entity.
			orbit.setEntity(this);
			orbit.advance(0);
		}
	}

	public SectorEntityToken getOrbitFocus() {
		if (orbit == null) return null;
		return orbit.getFocus();
	}

	public void setCircularOrbit(SectorEntityToken focus, float angle, float radius, float orbitDays) {
		// CircularOrbit takes the radius before the angle, the reverse of this method: angle 90
		// and radius 1200 here become (this, focus, 1200, 90).
		setOrbit(new CircularOrbit(this, focus, radius, angle).setPeriod(orbitDays));
	}

	/**
	 * 0 unless the entity is on a CircularOrbit.
	 */
	public float getCircularOrbitRadius() {
		// The radius is read through the cast; the period below comes through OrbitAPI, but only
		// for circular orbits.
		if (orbit instanceof CircularOrbit) return ((CircularOrbit) orbit).getRadius();
		return 0;
	}

	public float getCircularOrbitPeriod() {
		if (orbit instanceof CircularOrbit) return orbit.getOrbitalPeriod();
		return 0;
	}

	public boolean isSkipForJumpPointAutoGen() {
		return skipForJumpPointAutoGen;
	}

	/**
	 * The name for this entity's jump point in hyperspace; null to name it after the entity.
	 */
	public String getAutogenJumpPointNameInHyper() {
		return autogenJumpPointNameInHyper;
	}

	public SectorEntityToken getLightSource() {
		return lightSource;
	}

	public Color getLightColor() {
		return lightColor;
	}

	public void setLightSource(SectorEntityToken lightSource, Color lightColor) {
		this.lightSource = lightSource;
		this.lightColor = lightColor;
	}

	public void setLightSource(SectorEntityToken lightSource) {
		this.lightSource = lightSource;
	}

	public void setLightColor(Color color) {
		this.lightColor = color;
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
	}

	public Collection<String> getTags() {
		// Without tags this is a new empty list, so adding to it adds no tag; otherwise it is the
		// live set, and changes to it change the tags.
		if (tags == null) return new ArrayList<String>();
		return tags;
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		if (memory == null) {
			memory = new Memory();
		}
		return memory;
	}

	public MarketAPI getMarket() {
		return market;
	}

	public void setMarket(MarketAPI market) {
		this.market = market;
	}

	/**
	 * A plain entity holds no cargo; stations and custom entities hold their own.
	 */
	public CargoAPI getCargo() {
		return null;
	}

	public String getCustomDescriptionId() {
		return customDescriptionId;
	}

	public void setCustomDescriptionId(String customDescriptionId) {
		this.customDescriptionId = customDescriptionId;
	}

	public void setCustomInteractionDialogImageVisual(InteractionDialogImageVisual visual) {
		this.customInteractionDialogImageVisual = visual;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean isHidden() {
		return false;
	}

	public boolean isPlayerFleet() {
		return false;
	}

	public boolean isTransponderOn() {
		return transponderOn;
	}

	public void setTransponderOn(boolean value) {
		this.transponderOn = value;
	}

	public EntityIndicator getIndicator() {
		return indicator;
	}

	public SelectionIndicator getSelectionIndicator() {
		return selectionIndicator;
	}

	public SensorContactIndicatorManager getContactIndicator() {
		return contactIndicator;
	}

	public boolean isRenderCircleIndicator() {
		return true;
	}

	public boolean isRenderCircleIndicatorSelectionFlash() {
		return true;
	}

	public Fader getSensorFader() {
		return sensorFader;
	}

	public Fader getSensorContactFader() {
		return sensorContactFader;
	}

	public float getSensorFaderBrightness() {
		return sensorFader.getBrightness();
	}

	public Boolean getAlwaysUseSensorFaderBrightness() {
		return alwaysUseSensorFaderBrightness;
	}

	public boolean hasSensorProfile() {
		return sensorProfile != null;
	}

	public float getSensorProfile() {
		if (sensorProfile == null) return 0;
		return sensorProfile;
	}

	public void setSensorProfile(Float sensorProfile) {
		this.sensorProfile = sensorProfile;
	}

	public StatBonus getDetectedRangeMod() {
		return detectedRangeMod;
	}

	public boolean isDiscoverable() {
		return discoverable != null && discoverable;
	}

	public void setDiscoverable(Boolean discoverable) {
		this.discoverable = discoverable;
	}

	public Float getDiscoveryXP() {
		return discoveryXP;
	}

	public void setDiscoveryXP(Float discoveryXP) {
		this.discoveryXP = discoveryXP;
	}

	/**
	 * The range at which others pick this entity up: its sensor profile with the detected range
	 * bonuses applied.
	 */
	public float getMaxSensorRangeToDetect(SectorEntityToken other) {
		// With no sensor profile this starts from 0, so the bonuses act on 0.
		return detectedRangeMod.computeEffective(getSensorProfile());
	}

	/**
	 * An entity without a sensor profile is always seen in full. Otherwise it is a sensor contact
	 * within its detection range (edge to edge), its composition shows within half of it, and
	 * its faction too if its transponder is on.
	 */
	public VisibilityLevel getVisibilityLevelTo(SectorEntityToken other) {
		// An entity is always seen in full by itself, or when it has no profile. This test comes
		// before the null check, so a null observer still gets full details for an entity without
		// a profile.
		if (other == this || !hasSensorProfile()) return VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS;
		// No observer, or an observer in another location, sees nothing.
		if (other == null || other.getContainingLocation() != getContainingLocation()) return VisibilityLevel.NONE;

		// Centres 1500 apart with radii 100 and 200 give a gap of 1200. With a range of 2000 that
		// is within range but beyond 1000, so the result is SENSOR_CONTACT.
		float dist = Utils.getDistance(getLocation(), other.getLocation()) - getRadius() - other.getRadius();
		float range = getMaxSensorRangeToDetect(other);
		if (dist > range) return VisibilityLevel.NONE;
		if (dist > range * 0.5f) return VisibilityLevel.SENSOR_CONTACT;
		// Within half the range, the transponder decides whether the faction shows as well.
		if (isTransponderOn()) return VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS;
		return VisibilityLevel.COMPOSITION_DETAILS;
	}

	public VisibilityLevel getVisibilityLevelToPlayerFleet() {
		// Checked here as well, so no player fleet lookup happens for an entity without a profile.
		if (!hasSensorProfile()) return VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS;
		return getVisibilityLevelTo(CampaignEngine.getInstance().getPlayerFleet());
	}

	public boolean isVisibleToSensorsOf(SectorEntityToken other) {
		return getVisibilityLevelTo(other) != VisibilityLevel.NONE;
	}

	public boolean isVisibleToPlayerFleet() {
		return getVisibilityLevelToPlayerFleet() != VisibilityLevel.NONE;
	}

	/**
	 * With checkTransponderStatus, a transponder that is on also makes the entity seen anywhere in
	 * the player's location.
	 */
	public boolean isVisibleToPlayerFleet(boolean checkTransponderStatus) {
		// A transponder that is on returns true before any distance check, but only in the
		// player's current location.
		if (checkTransponderStatus && isTransponderOn() && isInCurrentLocation()) return true;
		return isVisibleToPlayerFleet();
	}

	/**
	 * True when the circle of the given radius around the entity reaches the campaign viewport.
	 */
	public boolean isVisible(float radius) {
		return CampaignEngine.getInstance().getViewport().isNearViewport(getLocation(), radius);
	}

	public void addFloatingText(String text, Color color, float duration) {
		// The list is made on the first text; advance sets it back to null when it empties.
		if (floatingText == null) {
			floatingText = new ArrayList<CampaignFloatingText>();
		}
		floatingText.add(new CampaignFloatingText(this, text, color, duration));
	}

	public List<CampaignFloatingText> getFloatingText() {
		return floatingText;
	}

	public void advance(float amount) {
		if (memory != null) memory.advance(amount);

		sensorFader.advance(amount);
		sensorContactFader.advance(amount);
		contactIndicator.advance(amount);

		if (floatingText != null) {
			// The iterator's remove is used because removing from the list inside a for-each loop
			// would throw ConcurrentModificationException.
			for (Iterator<CampaignFloatingText> iter = floatingText.iterator(); iter.hasNext();) {
				CampaignFloatingText text = iter.next();
				text.advance(amount);
				if (text.isDone()) iter.remove();
			}
			// Back to null once empty, matching the lazy creation in addFloatingText.
			if (floatingText.isEmpty()) floatingText = null;
		}
	}

	public void advanceEvenIfPaused(float amount) {
	}

	/**
	 * A plain entity draws nothing of its own; subclasses draw on their layers.
	 */
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
	}
}
