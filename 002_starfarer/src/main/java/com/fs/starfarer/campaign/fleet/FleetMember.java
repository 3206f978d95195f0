/*
 * Models one ship or fighter wing in a fleet. It holds the owner, spec id, variant, captain, crew,
 * damage status, repair tracker and buffs, and derives a ShipStats from them. updateStats rebuilds
 * those stats from the variant and layers on captain and fleet commander skills, hull mods, flux
 * capacitors and vents, crew and CR effects, and mothball multipliers, then marks the fleet data
 * for a sync. writeReplace trims default-valued state before saving, and readResolve restores the
 * variant and recreates missing helpers after loading. instantiateForCombat turns the member into
 * a combat Ship that carries the same crew, CR and damage status.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.CombatReadinessPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.DModManager;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.BuffManager;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.coreui.refit.RefitState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullModSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.rpg.Person;
import com.fs.starfarer.rpg.Personality;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

public class FleetMember implements FleetMemberAPI, DoNotObfuscate {

	private int owner;
	private String specId;
	private String shipName;
	private FleetMemberType type;
	private transient FighterWingSpec wingSpec;
	/**
	 * Transient, so it is not saved directly: writeReplace copies a custom variant into
	 * savedVariant, and readResolve or updateVariantIfNeeded restores it or reloads it by specId.
	 */
	private transient HullVariantSpec variant = null;
	private transient ShipStats stats;
	/**
	 * Holds a value only around saving: writeReplace sets it for non-stock variants, and
	 * readResolve moves it back into variant and clears it.
	 */
	private HullVariantSpec savedVariant = null;
	private boolean isFlagship = false;
	private Person captain = null;
	/**
	 * Can be nulled by writeReplace when it holds no crew or marines, or when the fleet is in AI
	 * mode; getCrewComposition recreates an empty one.
	 */
	private CrewComposition crewComposition = new CrewComposition();
	/**
	 * Nulled by writeReplace when no repairs are needed; getStatus lazily recreates it.
	 */
	private FleetMemberStatus status;
	/**
	 * Each construction generates a fresh unique id; setId replaces it, for example to keep
	 * identity across copies.
	 */
	private String id = Misc.genUID();
	
	private RepairTracker repairTracker;

	/**
	 * Transient, so it resets to false after loading.
	 */
	private transient boolean isAlly = false;
	
	private String spriteOverride = null;
	private Vector2f overrideSpriteSize = null;
	
	public void setSpriteOverride(String spriteOverride) {
		this.spriteOverride = spriteOverride;
	}

	public String getSpriteOverride() {
		return spriteOverride;
	}

	public Vector2f getOverrideSpriteSize() {
		return overrideSpriteSize;
	}

	public void setOverrideSpriteSize(Vector2f overrideSpriteSize) {
		this.overrideSpriteSize = overrideSpriteSize;
	}
	
	public boolean isAlly() {
		return isAlly;
	}

	public void setAlly(boolean isAlly) {
		this.isAlly = isAlly;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public FleetMember(int owner, HullVariantSpec variant, FleetMemberType type) {
		// Assigned before init so that updateVariantIfNeeded keeps this variant instead of loading
		// one from SpecStore by id.
		this.variant = variant;
		init(owner, variant.getHullVariantId(), type, null);
		
		updateStats();
	}
	
	
	public FleetMember(int owner, String specId, FleetMemberType type) {
		this(owner, specId, type, null);
	}
	
	public FleetMember(int owner, String specId, FleetMemberType type, String shipName) {
		// The variant is resolved from specId inside init, through updateVariantIfNeeded.
		init(owner, specId, type, shipName);
	}
	
	/**
	 * Order matters here: buffManager and captain exist before anything reads them, and
	 * repairTracker is created last. updateStats returns early while repairTracker is null, so the
	 * call at the end is the one that builds the first stats.
	 */
	private void init(int owner, String specId, FleetMemberType type, String shipName) {
		this.shipName = shipName;
		this.owner = owner;
		this.specId = specId;
		this.type = type;
		buffManager = new BuffManager(this);
		// This default unnamed "steady" captain is the same shape that writeReplace recognises and
		// drops as not worth saving.
		captain = new Person("steady");
		updateVariantIfNeeded();
		status = new FleetMemberStatus(this);
		repairTracker = new RepairTracker(this);

		updateStats();
	}
	
	
	public int getNumFightersInWing() {
		// wingSpec is only set for FIGHTER_WING members, so this is only valid for fighter wings.
		return wingSpec.getNumFighters();
	}
	
	public RepairTracker getRepairTracker() {
		return repairTracker;
	}
	
	public float getCR() {
		return repairTracker.getCR();
	}
	

	/**
	 * The variant is chosen in this order: the current variant, then savedVariant, then a
	 * SpecStore lookup. Fighter wings also reload their transient wingSpec whenever it is missing,
	 * even if a variant is already present. In that case the variant is replaced by the one the
	 * wing spec names.
	 */
	private void updateVariantIfNeeded() {
		if (variant == null && savedVariant != null) {
			variant = savedVariant;
		} else if (variant == null || (type == FleetMemberType.FIGHTER_WING && wingSpec == null)) { 
			switch (type) {
			case SHIP:
				variant = SpecStore.getSpec(HullVariantSpec.class, specId);
				if (variant == null) {
					// The exception is only built to print a stack trace, so the error is logged
					// and loading continues with the fallback "errorShipVariant".
					new RuntimeException(String.format("[%s] is not a valid ship variant id", specId)).printStackTrace();
					variant = SpecStore.getSpec(HullVariantSpec.class, StarfarerSettings.getString("errorShipVariant"));
				}
				// The member edits its own copy, not the instance held by SpecStore. Fighter wing
				// variants below are used uncloned.
				variant = variant.clone();
				break;
			case FIGHTER_WING:
				wingSpec = SpecStore.getSpec(FighterWingSpec.class, specId);
				if (wingSpec == null) {
					// A bad wing id is fatal, unlike a bad ship id, which falls back to the error
					// variant.
					throw new RuntimeException(String.format("[%s] is not a valid fighter wing id", specId));
				} else {
					variant = SpecStore.getSpec(HullVariantSpec.class, wingSpec.getVariantId());
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs after deserialization. A saved custom variant is restored; stock or hull-sourced
	 * variants come back null and are reloaded by specId in updateVariantIfNeeded. The strength
	 * cache is reset, and helpers that are missing are recreated, such as a buffManager that
	 * writeReplace dropped because it was empty. Stats are transient, so they must be rebuilt
	 * last, once the variant is in place.
	 */
	Object readResolve() {
		variant = savedVariant;
		cachedStrength = -1;
		savedVariant = null;
		if (repairTracker == null) {
			repairTracker = new RepairTracker(this);
		}
		if (buffManager == null) {
			buffManager = new BuffManager(this);
		}
		updateVariantIfNeeded();
		updateStats();
		return this;
	}
	
	/**
	 * Can be null after loading; getBuffManager creates one on demand.
	 */
	private BuffManager buffManager;
	public void setBuffManager(BuffManager buffManager) {
		this.buffManager = buffManager;
	}
	public BuffManager getBuffManager() {
		if (buffManager == null) {
			buffManager = new BuffManager(this);
		}
		return buffManager;
	}

	/**
	 * Runs before serialization and mutates this live object rather than a copy. A variant is kept
	 * only if it is non-stock and not sourced from the HULL, because the others can be reloaded
	 * from specId. Status, buffs, captain and crew are nulled when they hold only default values,
	 * and their getters recreate them lazily afterwards.
	 */
	Object writeReplace() {
		if (variant != null && !variant.isStockVariant() && variant.getSource() != VariantSource.HULL) {
			savedVariant = variant;
		} else {
			savedVariant = null;
		}
		if (status != null && !status.needsRepairs()) {
			status = null;
		}
		if (buffManager != null && buffManager.getBuffs().isEmpty()) {
			buffManager = null;
		}
		// This matches the captain that init and getCaptain create: the "steady" personality,
		// empty first and last names, and level 1 or lower.
		if (captain != null && captain.getPersonality().getId().equals("steady") &&
			captain.getName().getFirst().isEmpty() && captain.getName().getLast().isEmpty() &&
			captain.getStats().getLevel() <= 1) {
			captain = null;
		}
		if (crewComposition != null && crewComposition.getCrew() + crewComposition.getMarines() <= 0) {
			crewComposition = null;
		}
		// Crew is never saved for AI-mode fleets; getCrewFraction reports 1 for non-player members
		// of such fleets anyway.
		if (fleetData != null && fleetData.getFleet() != null && fleetData.getFleet().isAIMode()) {
			crewComposition = null;
		}
		return this;
	}

	public HullVariantSpec getSavedVariant() {
		return savedVariant;
	}

	public void setSavedVariant(HullVariantSpec savedVariant) {
		this.savedVariant = savedVariant;
	}

	public FleetMemberStatus getStatus() {
		if (status == null) {
			status = new FleetMemberStatus(this);
		}
		return status;
	}

	
	/**
	 * Not transient, so a pending rebuild survives saving; getStats performs the rebuild lazily on
	 * its next call.
	 */
	private boolean statUpdateNeeded = false;
	/**
	 * When set, updateStats, updateOnlyStatsThatCanRelyOnCROrCrew and updateStatsBasedOnCrew all
	 * return early, which freezes the current stats.
	 */
	private transient boolean forceNoMoreStatsUpdates = false;
	// if the fleet on which this member currently is changes commanders, trigger a stats update
	private transient PersonAPI fleetCommanderForStats = null;
	private transient FleetDataAPI fleetDataForStats = null;
	/**
	 * -1 means not computed. updateStats, setStatUpdateNeeded(true) and readResolve reset it so
	 * that getMemberStrength recomputes.
	 */
	private transient float cachedStrength = -1;
	
	public ShipStats getStats() {
		if (statUpdateNeeded) {
			updateStats();
		}
		return stats;
	}
	
	public int getReplacementChassisCount() {
		// CR spent per deployment, as a fraction. The floor of 0.0025 keeps the divisor positive.
		// Example: CR 0.7 with a 10% deploy cost gives 0.7 / 0.1 = 7; a cost modified to 0 gives
		// 0.7 / 0.0025 = 280.
		float chassisCRFraction = getStats().getCRPerDeploymentPercent().computeEffective(getHullSpec().getCRToDeploy()) / 100f;
		if (chassisCRFraction < 0.0025f) chassisCRFraction = 0.0025f;
		return Math.round(getCR() / chassisCRFraction);
	}

	public boolean isStatUpdateNeeded() {
		return statUpdateNeeded;
	}

	public void setStatUpdateNeeded(boolean statUpdateNeeded) {
		this.statUpdateNeeded = statUpdateNeeded;
		// Clearing the flag does not rebuild anything; only setting it invalidates the cached
		// strength.
		if (statUpdateNeeded) cachedStrength = -1;
	}

	public boolean isForceNoMoreStatsUpdates() {
		return forceNoMoreStatsUpdates;
	}

	public void setForceNoMoreStatsUpdates(boolean forceNoMoreStatsUpdates) {
		this.forceNoMoreStatsUpdates = forceNoMoreStatsUpdates;
	}

	public PersonAPI getFleetCommanderForStats() {
		return fleetCommanderForStats;
	}
	
	public FleetDataAPI getFleetDataForStats() {
		return fleetDataForStats;
	}

	public void setFleetCommanderForStats(PersonAPI fleetCommanderForStats, FleetDataAPI fleetData) {
		// Compared by reference, so passing the same commander again does not mark stats dirty.
		if (this.fleetCommanderForStats != fleetCommanderForStats) setStatUpdateNeeded(true);
		this.fleetCommanderForStats = fleetCommanderForStats;
	}

	public void updateStats() {
		// The strength cache is cleared even when stats are frozen or cannot be built yet.
		cachedStrength = -1;

		if (forceNoMoreStatsUpdates) return;

		// During init, before the tracker exists, this returns without clearing statUpdateNeeded,
		// so a later getStats can still rebuild.
		if (repairTracker == null) return;
		
		statUpdateNeeded = false;
		
		if (variant == null) {
			// Adopts whatever getVariant returns, which may be savedVariant or the uncloned
			// SpecStore instance.
			variant = getVariant();
		}
		if (variant == null) {
			stats = null;
			return;
		}
		
		// A fresh ShipStats is built on every call, so modifiers from earlier calls never
		// accumulate.
		stats = ShipStats.create(variant);
		stats.setFleetMember(this);
		
		// Captain skills apply only while the member belongs to fleet data that has a member list.
		if (captain != null && captain.getStats() != null && getFleetData() != null && getFleetData().getMembersNoSync() != null) {
			captain.getStats().applyPersonalToStats(stats, variant.getHullSize());
		}
		// Fleetwide skills come from the stats commander when it is set, otherwise from the
		// fleet's commander. The cast assumes the commander is a Person.
		if (getFleetCommanderForStats() != null) {
			((Person)getFleetCommanderForStats()).getStats().applyFleetwideToStats(stats, variant.getHullSize());
		} else if (fleetData != null && fleetData.getCommander() != null) {
			fleetData.getCommander().getStats().applyFleetwideToStats(stats, variant.getHullSize());
		}

		for (HullModSpec hullMod : variant.getAllMods()) {
			if (hullMod.getEffect() != null) {
				// Each hull mod uses its own id as the modifier source, so its effects stay
				// distinguishable on the stats.
				hullMod.getEffect().applyEffectsBeforeShipCreation(variant.getHullSize(), stats, hullMod.getId());
			}
		}
		
		// Flat bonuses scale with the counts. Example: 10 capacitors add 10 * FLUX_PER_CAPACITOR
		// to flux capacity.
		stats.getFluxCapacity().modifyFlat("flux_capacitors", variant.getNumFluxCapacitors() * Ship.FLUX_PER_CAPACITOR);
		stats.getFluxDissipation().modifyFlat("flux_vents", variant.getNumFluxVents() * Ship.DISSIPATION_PER_VENT);
		
		// This calls getStats internally; statUpdateNeeded was already cleared above, so that call
		// returns the new stats instead of recursing into updateStats.
		updateOnlyStatsThatCanRelyOnCROrCrew();
		
		String modId = "mothballed_mod_id";
		if (isMothballed()) {
			// A mothballed member pays supplies scaled by the mothball setting and provides no
			// cargo, fuel or crew capacity.
			stats.getSuppliesPerMonth().modifyMult(modId, StarfarerSettings.getMothballedSuppliesMult());
			stats.getCargoMod().modifyMult(modId, 0f);
			stats.getFuelMod().modifyMult(modId, 0f);
			stats.getMaxCrewMod().modifyMult(modId, 0f);
			stats.getMinCrewMod().modifyMult(modId, 0f);
		} else {
			stats.getSuppliesPerMonth().unmodify(modId);
			stats.getCargoMod().unmodify(modId);
			stats.getFuelMod().unmodify(modId);
			stats.getMaxCrewMod().unmodify(modId);
			stats.getMinCrewMod().unmodify(modId);
		}
		
		stats.getDynamic().removeUmodified();	
		
		// Repair and recovery rates depend on the new stats, so they are recomputed after the
		// stats are complete.
		repairTracker.updateRates();
		
		// If modifiers leave the hull with no fighter bays, the variant's wing list is emptied, so
		// wings cannot stay assigned to bays that do not exist.
		if (getVariant() != null && getVariant().getWings() != null && getNumFlightDecks() <= 0) {
			getVariant().getWings().clear();
		}
		
		if (fleetData != null) {
			// The owning fleet must resync because cached fleet-level values depend on these
			// stats.
			fleetData.setSyncNeeded();
		}
	}
	
	
	/**
	 * Reapplies only the crew and CR effects to the current stats, without rebuilding them;
	 * updateStats calls it, and it can be called alone when only CR or crew changed.
	 */
	public void updateOnlyStatsThatCanRelyOnCROrCrew() {
		if (forceNoMoreStatsUpdates) return;
	
		updateStatsBasedOnCrew(stats);
		
		if (getHullSpec() != null && repairTracker != null && getHullSpec() != null) {
			RepairTracker.applyCRToStats(repairTracker.getCR(), getStats(), getHullSpec().getHullSize());
		}
	}
	
	private FleetData fleetData = null;
	
	private boolean civilian = false;
	private boolean computedCivilian = false;
	
	public void setFleetData(FleetData fleetData) {
		this.fleetData = fleetData;
	}
	
	public FleetData getFleetData() {
		return fleetData;
	}
	
	public Person getCaptain() {
		// the flagship of the player fleet is captained by the player character
		if (isFlagship && fleetData != null && 
				CampaignEngine.getInstance().getPlayerFleet() != null &&
				CampaignEngine.getInstance().getPlayerFleet().getFlagship() == this) {
			// The player fleet's flagship always reports the player character as captain; the
			// stored captain field is left untouched.
			return CampaignEngine.getInstance().getCharacterData().getPerson();
		}
		
		// A missing captain is replaced lazily by a default one, tagged with the owning fleet's
		// faction when the fleet is known.
		if (captain == null) {
			captain = new Person("steady");
			if (getFleetData() != null && getFleetData().getFleet() != null) {
				captain.setFaction(getFleetData().getFleet().getFaction().getId());
			}
		}
		return captain;
	}
	
	public void setCaptain(PersonAPI api) {
		setCaptain(api, true);
	}
	
	public void setCaptain(PersonAPI api, boolean updateStats) {
		// Compared by reference, so stats are rebuilt only when a different object is assigned and
		// updateStats is true. The cast requires a Person implementation.
		boolean changed = captain != api;
		this.captain = (Person) api;
		
		if (changed) {
			if (updateStats) updateStats();
		}
	}
	
	public int getNumFlightDecks() {
		// The modified fighter bay count is truncated to an int, so 2.9 becomes 2 decks.
		return (int) getStats().getNumFighterBays().getModifiedValue();
	}
	
	public Personality getPersonality() {
		return getCaptain().getPersonality();
	}
	
	public boolean isCarrier() {
		return variant.isCarrier();
	}
	public boolean isStation() {
		// Tries to resolve a missing variant first; if that fails, the member is reported as not a
		// station.
		if (variant == null) {
			updateVariantIfNeeded();
			if (variant == null) return false;
		}

		return variant.isStation();
	}
	
	public boolean isCivilian() {
		return variant.isCivilian();
	}
	
	@Override
	public String toString() {
		// NULL-type spacer members may have no usable variant, so they get a fixed label.
		if (isNull()) {
			return "NULL MEMBER (spacer)";
		}
		return variant.getDisplayName() + "," + variant.getHullSpec().getHullName() + ", owner: " + owner + ", name: " + shipName;
	}
	
	
	
	public String getShipName() {
		return shipName;
	}
	public void setShipName(String shipName) {
		this.shipName = shipName;
	}
	
	public Person getFleetCommander() {
		if (fleetData != null) {
			return fleetData.getCommander();
		}
		return null;
	}
	
	/**
	 * The commander used is the stats commander if set, otherwise the fleet's commander, otherwise
	 * the manager's default.
	 */
	public Ship instantiateForCombat(String shipId, int combatSide, CombatFleetManager manager) {
		// The commander is resolved in this order: the stats commander, then the fleet's
		// commander, then the manager's default. The combat ship has its own stats, so crew and CR
		// effects are applied to them again. Mothballed or undeployable members get locked
		// controls.
		Profiler.begin("Instantiating ship");
		
		Person fleetCommander = getFleetCommander();
		if (getFleetCommanderForStats() != null) {
			fleetCommander = (Person)getFleetCommanderForStats();
		}
		if (fleetCommander == null) {
			fleetCommander = (Person)manager.getDefaultCommander();
		}

		Ship ship;
		// When neither a name nor an id is given, the shorter factory overload is used.
		if (shipName == null && shipId == null) {
			ship = ShipFactory.createShip(variant, true, getCaptain(), fleetCommander, this);
		} else {
			ship = ShipFactory.createShip(variant,
					shipName, shipId, true, true, getCaptain(), 
					fleetCommander, this);
		}
		
		updateStatsBasedOnCrew(ship.getStats());
		if (getRepairTracker().isCrashMothballed() || getRepairTracker().isMothballed()) {
			ship.setControlsLocked(true);
		}
		
		if (!canBeDeployedForCombat()) {
			ship.setControlsLocked(true);
		}
		
		float cr = repairTracker.getCR();
		// CR is applied both to the ship's stats and to the ship itself, from the same CR value.
		RepairTracker.applyCRToStats(cr, ship.getStats(), ship.getHullSize());
		RepairTracker.applyCRToShip(cr, ship);
		
		getStatus().applyToShip(ship, combatSide);
		
		ship.setOwner(owner);
		
		// Owner 0 faces 90 degrees and every other owner faces 270, so the two sides face each
		// other.
		if (owner == 0) {
			ship.setFacing(90);
		} else {
			ship.setFacing(270);
		}
		
		Profiler.end();
		return ship;
	}
	
	public boolean needsRepairs() {
		return getStatus().needsRepairs();
	}
	
	public boolean canBeRepaired() {
		// Mothballed members, members with suspended repairs and fighter wings never repair.
		if (isMothballed() || isSuspendRepairs() || isFighterWing()) return false;
		return true;
	}
	
	public boolean isSuspendRepairs() {
		return repairTracker.isSuspendRepairs();
	}
	
	public void updateStatsBasedOnCrew(ShipStats shipStats) {
		if (forceNoMoreStatsUpdates) return;
		
		// The CR plugin first applies its max-CR crew modifiers to this member, and then the
		// recovery rate is scaled below.
		StarfarerSettings.getCRPlugin().applyMaxCRCrewModifiers(this);

		float crewFraction = getCrewFraction();
		// An understrength crew slows CR recovery proportionally. Example: 30 crew against a
		// minimum of 60 gives 0.5, halving the base recovery rate; a full crew removes the
		// modifier.
		if (crewFraction < 1) {
			float f = crewFraction;
			if (f < 0) f = 0f;
			if (f > 1) f = 1f;
			shipStats.getBaseCRRecoveryRatePercentPerDay().modifyMult("crew understrength", f);
		} else {
			shipStats.getBaseCRRecoveryRatePercentPerDay().unmodify("crew understrength");
		}
	}
	
	
	public static float getBaseCRForCrewXPLevel() {
		return 0.7f;
	}
	
	public String getSpecId() {
		return specId;
	}
	
	public int getOwner() {
		return owner;
	}
	
	public void setOwner(int owner) {
		this.owner = owner;
	}
	
	public HullVariantSpec getVariant() {
		// Nothing is cached here: when both variants are null, each call does a fresh SpecStore
		// lookup and returns the shared, uncloned instance.
		if (variant == null && savedVariant != null) { 
			return savedVariant;
		} 
		else if (variant == null) {
			return SpecStore.getSpec(HullVariantSpec.class, specId);
		}
		return variant;
	}
	
	public HullSpec getHullSpec() {
		// Uses the same fallback order as getVariant: variant, then savedVariant, then SpecStore
		// by specId.
		if (variant == null) {
			if (savedVariant != null) {
				return savedVariant.getHullSpec();
			} else {
				return SpecStore.getSpec(HullVariantSpec.class, specId).getHullSpec();
			}
		}
		return variant.getHullSpec();
	}
	
	
	
	public void setVariant(HullVariantSpec spec, RefitState refitState) {
		// The CR cost is still computed, but it is applied as an event only when the refit has no
		// other entity.
		setVariant(spec, true, true, refitState.getOtherEntity() == null);
	}
	public void setVariant(ShipVariantAPI api, boolean computeCRImpact, boolean updateStats) {
		setVariant((HullVariantSpec)api, computeCRImpact, updateStats);
	}
	public void setVariant(HullVariantSpec spec, boolean computeCRImpact, boolean updateStats) {
		setVariant(spec, computeCRImpact, updateStats, true);
	}
	public void setVariant(HullVariantSpec variant, boolean computeCRImpact, boolean updateStats, boolean applyCREvent) {
		// The CR impact must be computed before this.variant is replaced, because it compares the
		// old variant with the new one. A nonzero cost is applied as a negative "field refit" CR
		// event.
		if (computeCRImpact) {
			float computeVariantDiffCRImpact = HullVariantSpec.computeVariantDiffCRImpact(
								getFleetCommander() != null ? getFleetCommander().getStats() : null, 
								getStats(), getBaseCR(), this.variant, variant);
			if (computeVariantDiffCRImpact != 0f && applyCREvent) {
				getRepairTracker().applyCREvent(-computeVariantDiffCRImpact, "field refit");
			}
		}
		
		// Resets the civilian cache flag, since the new variant may differ.
		computedCivilian = false;
		this.variant = variant;
		
		// Ships take the new variant's id as specId so that reloading by id works after saving.
		// Fighter wings keep their wing id.
		if (this.variant != null && !isFighterWing()) {
			specId = this.variant.getHullVariantId();
		}
		
		if (updateStats) updateStats();
	}

	public FleetMemberType getType() {
		return type;
	}

	public FighterWingSpec getWingSpec() {
		return wingSpec;
	}
	

	public boolean isFlagship() {
		// Returns true when the flag is set, or when the member's captain is its fleet's
		// commander. Calling getCaptain may create a default captain.
		if (!isFlagship && (fleetData == null || fleetData.getCommander() != getCaptain())) return false;
		return true;
	}

	public void setFlagship(boolean flagship) {
		setFlagship(flagship, true);
	}
	
	public void setFlagship(boolean isFlagship, boolean updateCaptain) {
		this.isFlagship = isFlagship;
		// Making a member flagship can assign the fleet commander as captain, which rebuilds stats
		// if the captain changed. Clearing the flag leaves the captain as it is.
		if (this.isFlagship && fleetData != null && updateCaptain) {
			setCaptain(fleetData.getCommander());
		}
	}
	
	public int getFleetPointCost() {
		if (type == FleetMemberType.FIGHTER_WING) {
			return wingSpec.getFleetPoints();
		} else {
			return variant.getHullSpec().getFleetPoints();
		}

	}
	
	public float getMemberStrength() {
		// Cached until the next stats update; a mothballed member is worth 0.
		if (cachedStrength >= 0) return cachedStrength;
		
		if (isMothballed()) { 
			cachedStrength = 0;
			return cachedStrength;
		}
		
		float f;
		// Fleet points are scaled by how much of the hull's OP is used. Example: 10 FP with 80 of
		// 100 OP gives 10 * (0.2 + 0.64) = 8.4. Hulls with 0 OP and fighter wings skip this, which
		// also avoids a division by zero.
		if (variant.getHullSpec().getOrdnancePoints(null) > 0 && !isFighterWing()) {
			f = getFleetPointCost() * (0.2f + 0.8f * variant.computeOPCost(null) / variant.getHullSpec().getOrdnancePoints(null));
		} else {
			f = getFleetPointCost();
		}
		
		CombatReadinessPlugin plugin = StarfarerSettings.getCRPlugin();
		float cr = getRepairTracker().getCR();
		// CR below the malfunction threshold scales strength down to as little as 20%. Example: CR
		// 0.2 against a threshold of 0.4 gives a factor of 0.6, so 8.4 becomes 5.04; a civilian
		// ship then drops to 1.26.
		if (cr < plugin.getMalfunctionThreshold(getStats())) {
			f *= (0.2f + 0.8f * cr / plugin.getMalfunctionThreshold(getStats()));
		}

		if (isCivilian()) {
			f *= 0.25f;
		}
		cachedStrength = f;
		return f;
	}
	
	public boolean isFighterWing() {
		if (type == FleetMemberType.FIGHTER_WING) return true;
		return false;
	}
	
	public boolean isFrigate() {
		if (variant.getHullSize() == ShipAPI.HullSize.FRIGATE) return true;
		return false;
	}
	public boolean isDestroyer() {
		if (variant.getHullSize() == ShipAPI.HullSize.DESTROYER) return true;
		return false;
	}
	public boolean isCruiser() {
		if (variant.getHullSize() == ShipAPI.HullSize.CRUISER) return true;
		return false;
	}
	public boolean isCapital() {
		if (variant.getHullSize() == ShipAPI.HullSize.CAPITAL_SHIP) return true;
		return false;
	}

	public boolean isPhaseShip() {
		return variant.getHullSpec().isPhase();
	}

	public CrewComposition getCrewComposition() {
		if (crewComposition == null) {
			crewComposition = new CrewComposition();
		}
		return crewComposition;
	}
	
	public float getCrewFraction() {
		boolean isPlayer = false;
		if (fleetCommanderForStats != null && fleetCommanderForStats.isPlayer()) isPlayer = true;
		// Hulls with no minimum crew always count as fully crewed.
		if (getMinCrew() <= 0) return 1;
		
		// Only the player's members, or members outside an AI-mode fleet, are measured against
		// their real crew; members of AI-mode fleets otherwise always report 1.
		if (isPlayer || (fleetData == null || fleetData.getFleet() == null || !fleetData.getFleet().isAIMode())) {
			// A hull at zero hull fraction counts as fully crewed. The status field is read
			// directly so that no FleetMemberStatus is created here.
			if (status != null && status.getHullFraction() <= 0) return 1;
			
			// Example: 45 crew against a minimum of 60 gives 0.75; any surplus is capped at 1.
			return Math.min(1f, getCrewComposition().getCrew() / getMinCrew());
		} else {
			return 1;
		}
	}
	
	public void setCrewComposition(CrewComposition crewComposition) {
		this.crewComposition = crewComposition;
		// Removes the "crew_fraction" max-CR modifier from the stats when the crew is replaced.
		getStats().getMaxCombatReadiness().unmodify("crew_fraction");
	}
	
	public boolean canBeDeployedForCombat() {
		if (isMothballed()) return false;
		// Settings are in percent, so a value of 10 becomes a 0.1 threshold.
		float noDeployCR = StarfarerSettings.getFloat("noDeployCRPercent") * 0.01f;
		float noDeployCrew = StarfarerSettings.getFloat("noDeployCrewPercent") * 0.01f;
		if (isFighterWing()) {
			// Fighter wings need some CR, even if the threshold is 0.
			if (getCR() <= 0f) return false;
		}
		if (getCR() < noDeployCR) return false;
		if (getCrewFraction() < noDeployCrew) return false;
		return true;
	}
	
	public float getFuelCapacity() {
		// The effective capacity is truncated to whole units before it is returned as a float.
		return (int)stats.getFuelMod().computeEffective(getHullSpec().getCapacity().getFuel());
	}

	public float getCargoCapacity() {
		return (int)stats.getCargoMod().computeEffective(getHullSpec().getCapacity().getCargo());
	}
	
	public float getMinCrew() {
		float f = 1;
		if (isFighterWing()) {
			f = wingSpec.getNumFighters();
		}
		// The per-ship minimum is multiplied by the wing size and rounded up. Example: 2.3
		// effective crew * 3 fighters = 6.9, which becomes 7.
		return (float) Math.ceil(stats.getMinCrewMod().computeEffective(getHullSpec().getCapacity().getMinCrew()) * f);
	}

	public float getNeededCrew() {
		// Never negative; a surplus of crew reports 0 needed.
		return (int)Math.max(0, getMinCrew() - getCrewComposition().getCrew());
	}
	
	public float getMaxCrew() {
		float f = 1;
		if (isFighterWing()) {
			f = wingSpec.getNumFighters();
		}
		// Truncation happens before the wing-size multiply, so 4.6 per fighter * 3 gives 12, not
		// 13.
		return (int)(stats.getMaxCrewMod().computeEffective(getHullSpec().getCapacity().getMaxCrew())) * f;
	}
	
	public float getFuelUse() {
		float f = 1;
		if (isFighterWing()) {
			f = wingSpec.getNumFighters();
		}
		return stats.getFuelUseMod().computeEffective(getHullSpec().getCapacity().getFuelUse()) * f;
	}
	
	public float computeTravelSpeed() {
		// Example: a modified max speed of 200 gives 100 + 100 = 200.
		return (100 + stats.getMaxSpeed().getModifiedValue() * 0.5f);
	}
	
	public float getBaseValue() {
		float f = 0;
		// Built-in weapons and wings are part of the hull and are not added separately.
		for (String slot : variant.getNonBuiltInWeaponSlots()) {
			f += variant.getWeaponSpec(slot).getBaseValue();
		}
		for (String id : variant.getNonBuiltInWings()) {
			// Null or empty wing ids mark unfilled bays and add no value.
			if (id == null || id.isEmpty()) continue;
			
			FighterWingSpec wingSpec = SpecStore.getSpec(FighterWingSpec.class, id);
			f += wingSpec.getBaseValue();
		}
		
		return variant.getHullSpec().getBaseValue() + f;
	}
	
	public float getBaseSellValue() {
		if (isFighterWing()) {
			return wingSpec.getBaseValue() * StarfarerSettings.getFloat("shipSellPriceMult");
		} else {
			float f = 0;
			float weaponSellMult = StarfarerSettings.getFloat("shipWeaponSellPriceMult");
			
			for (String slot : variant.getNonBuiltInWeaponSlots()) {
				f += variant.getWeaponSpec(slot).getBaseValue() * weaponSellMult;
			}
			for (String id : variant.getNonBuiltInWings()) {
				if (id == null || id.isEmpty()) continue;
				
				FighterWingSpec wingSpec = SpecStore.getSpec(FighterWingSpec.class, id);
				f += wingSpec.getBaseValue() * weaponSellMult;
			}
			
			float dModSellMult = StarfarerSettings.getFloat("hullWithDModsSellPriceMult");
			float dModsMult = 1f;
			// Any number of d-mods applies the same single multiplier.
			if (DModManager.getNumDMods(getVariant()) > 0) {
				dModsMult = dModSellMult;
			}
			
			CommoditySpecAPI crew = Global.getSettings().getCommoditySpec("supplies");
			float suppliesPerPercentCR = getSuppliesPerPercentCR();
			// Recovering CR is valued at the supplies price. Example: 0.5 supplies per percent *
			// 70% base CR gives 35 supplies' worth.
			float crValue = suppliesPerPercentCR * getRepairTracker().getBaseCR() * 100f * crew.getBasePrice();
			
			// Repairedness is floored at 0.1, so a wrecked hull still sells for a tenth of its
			// scaled hull value.
			float repairedMult = Math.max(0.1f, getRepairTracker().computeRepairednessFraction());
			float val = variant.getHullSpec().getBaseValue() * StarfarerSettings.getFloat("shipSellPriceMult") * repairedMult * dModsMult + f + crValue;
			return val;
		}
	}
	
	public float getBaseBuyValue() {
		if (isFighterWing()) {
			return wingSpec.getBaseValue() * StarfarerSettings.getFloat("shipBuyPriceMult");
		} else {
			float f = 0;
			float weaponBuyMult = StarfarerSettings.getFloat("shipWeaponBuyPriceMult");
			
			for (String slot : variant.getNonBuiltInWeaponSlots()) {
				f += variant.getWeaponSpec(slot).getBaseValue() * weaponBuyMult;
			}
			for (String id : variant.getNonBuiltInWings()) {
				if (id == null || id.isEmpty()) continue;
				
				FighterWingSpec wingSpec = SpecStore.getSpec(FighterWingSpec.class, id);
				f += wingSpec.getBaseValue() * weaponBuyMult;
			}
			
			CommoditySpecAPI crew = Global.getSettings().getCommoditySpec("supplies");
			float suppliesPerPercentCR = getSuppliesPerPercentCR();
			float crValue = suppliesPerPercentCR * getRepairTracker().getBaseCR() * 100f * crew.getBasePrice();
			
			float repairedMult = Math.max(0.1f, getRepairTracker().computeRepairednessFraction());
						
			// The buy price follows the same formula as the sell price, except there is no d-mod
			// multiplier.
			float val = variant.getHullSpec().getBaseValue() * StarfarerSettings.getFloat("shipBuyPriceMult") * repairedMult + f + crValue;
			
			return val;

		}
	}

	public float getSuppliesPerPercentCR() {
		// Example: 10 supplies for a 0.1 deploy cost (10%) gives 1 supply per percent of CR.
		return getDeploymentCostSupplies() / (getDeployCost() * 100f);
	}
	
	public String getShortName() {
		if (isFighterWing()) {
			return variant.getFullDesignationForFighter();
		} else {
			return getShipName();
		}
	}
	
	public boolean isNull() {
		if (type == FleetMemberType.NULL) return true;
		return false;
	}
	
	public String getHullId() {
		// Unlike getHullSpec, this returns null rather than consulting SpecStore when no variant
		// is loaded.
		if (variant == null) {
			if (savedVariant != null) {
				return savedVariant.getHullSpec().getHullId();
			} else {
				return null;
			}
		}
		return variant.getHullSpec().getHullId();
	}
	
	public boolean isMothballed() {
		return repairTracker.isMothballed();
	}
	

	public float getBaseCR() {
		return repairTracker.getBaseCR();
	}	
	public float getDeployCost() {
		// The modified CR percent per deployment becomes a fraction. Example: 15% gives 0.15, and
		// a 3-fighter wing costs 0.45.
		float f = getStats().getCRPerDeploymentPercent().computeEffective(getHullSpec().getCRToDeploy()) / 100f;
		if (isFighterWing()) {
			f *= getNumFightersInWing();
		}
		return f;
	}	

	public float getBaseDeployCost() {
		// Same as getDeployCost, but with no stat modifiers.
		float f = getHullSpec().getCRToDeploy() / 100f;
		if (isFighterWing()) {
			f *= getNumFightersInWing();
		}
		return f;
	}
	
	public float getUnmodifiedDeploymentPointsCost() {
		// Uses the base value, so modifiers to supplies-to-recover are ignored.
		float f = stats.getSuppliesToRecover().getBaseValue();
		float num = 1f;
		if (isFighterWing()) {
			num = getWingSpec().getNumFighters();
		}
		return f * num;
	}
	
	public float getDeploymentPointsCost() {
		float f = stats.getSuppliesToRecover().getBaseValue();
		// The "deployment_points_mod" modifier is applied and the result rounded before the wing
		// multiply. Example: a base of 12 * 0.9 = 10.8 rounds to 11.
		f = Math.round(stats.getDynamic().getMod("deployment_points_mod").computeEffective(f));
		float num = 1f;
		if (isFighterWing()) {
			num = getWingSpec().getNumFighters();
		}
		return f * num;
	}
	
	/**
	 * Supplies needed to recover from a deployment, with the current modifiers applied.
	 */
	public float getDeploymentCostSupplies() {
		// The modified value is multiplied by the wing size and rounded.
		float f = stats.getSuppliesToRecover().getModifiedValue();
		float num = 1f;
		if (isFighterWing()) {
			num = getWingSpec().getNumFighters();
		}
		
		float baseSupplies = stats.getSuppliesToRecover().getBaseValue();
		f *= num;
		f = Math.round(f);
		// Rounding is corrected two ways: a nonzero base never costs less than 1, and a reduction
		// that rounds back up to the base still takes one off. Example: a base of 10 modified to
		// 9.6 rounds to 10, which becomes 9.
		if (baseSupplies > 0 && f < 1) {
			f = 1;
		} else if (baseSupplies > 1 && f == baseSupplies && stats.getSuppliesToRecover().getModifiedValue() < baseSupplies) {
			f = baseSupplies - 1;
		}
		
		return f;
	}
	
	public float getBaseDeploymentCostSupplies() {
		float f = stats.getSuppliesToRecover().getBaseValue();
		float num = 1f;
		if (isFighterWing()) {
			num = getWingSpec().getNumFighters();
		}
		return f * num;
	}
	
	public int getRestorationCost() {
		// Only d-hulls have a restoration cost.
		if (!getVariant().isDHull()) return 0;
		
		HullSpec hullSpec = getHullSpec();
		HullSpec base = hullSpec.getBaseHull();
		if (base == null) base = hullSpec;
		
		float baseMult = StarfarerSettings.getFloat("baseRestoreCostMult");
		float extraMult = StarfarerSettings.getFloat("baseRestoreCostMultPerDMod");
		
		// The larger of the d-hull and base hull values is used. Example: 100000 * 1.2 base mult *
		// 1.1 per d-mod * 1.1 for two d-mods = 145200.
		float baseValue = Math.max(hullSpec.getBaseValue(), base.getBaseValue());
		
		float value = baseValue * baseMult;
		int num = DModManager.getNumDMods(getVariant());
		for (int i = 0; i < num; i++) {
			value = value * extraMult; 
		}
		
		return (int) value;
	}
}
