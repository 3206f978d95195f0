/*
 * Builds combat-ready Ship objects from hull variant specs, and attaches station module ships to a
 * parent in the running combat engine. Every createShip overload funnels into the eight-argument
 * version. That version modifies a fresh stats object with fleetwide and buff effects, constructs
 * the Ship, and then adds geometry, hitpoints, launch bays, weapons, weapon groups, engines,
 * shield and name. Hull mod and captain after-creation effects follow, and engine, armor and flux
 * setup comes last. spawnStationModules calls createShip once per module slot and registers each
 * result with the CombatEngine singleton. createWeapon chooses the weapon class from the spec's
 * runtime type.
 */
package com.fs.starfarer.loading.specs;

import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberStatusAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.fleet.RepairTrackerAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.fleet.RepairTracker;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.combat.entities.ship.weaponfx.BeamWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.LaunchBay;
import com.fs.starfarer.combat.entities.ship.weaponfx.MissileWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.ProjectileWeapon;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.systems.GroupableWeapon;
import com.fs.starfarer.combat.systems.Shield;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.launcher.ModManager;
import com.fs.starfarer.loading.ShipNameStore;
import com.fs.starfarer.rpg.Person;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class ShipFactory {

	/**
	 * A FleetMemberAPI whose only live accessor is getStats, which returns the ShipStats given to
	 * the constructor. Every other getter returns zero, false or null, and every setter does
	 * nothing. createShip hands it to buffs so they receive the new ship's stats; a buff that
	 * reads any other member gets these defaults.
	 */
	public static class StubFleetMember implements FleetMemberAPI {
		private ShipStats stats;
		public StubFleetMember(ShipStats stats) {
			super();
			this.stats = stats;
		}
		public boolean canBeDeployedForCombat() {
			return false;
		}
		public boolean canBeRepaired() {
			return false;
		}
		public float getAverageCrewLevel() {
			return 0;
		}
		public float getBaseBuyValue() {
			return 0;
		}
		public float getBaseSellValue() {
			return 0;
		}
		public BuffManagerAPI getBuffManager() {
			return null;
		}
		public PersonAPI getCaptain() {
			return null;
		}
		public float getCargoCapacity() {
			return 0;
		}
		public CrewCompositionAPI getCrewComposition() {
			return null;
		}
		public float getCrewFraction() {
			return 0;
		}
		public float getDeployCost() {
			return 0;
		}
		public float getDeployCostSupplies() {
			return 0;
		}
		public PersonAPI getFleetCommander() {
			return null;
		}
		public FleetDataAPI getFleetData() {
			return null;
		}
		public int getFleetPointCost() {
			return 0;
		}
		public float getFuelCapacity() {
			return 0;
		}
		public float getFuelUse() {
			return 0;
		}
		public String getHullId() {
			return null;
		}
		public ShipHullSpecAPI getHullSpec() {
			return null;
		}
		public String getId() {
			return null;
		}
		public float getMaxCrew() {
			return 0;
		}
		public float getMemberStrength() {
			return 0;
		}
		public float getMinCrew() {
			return 0;
		}
		public float getNeededCrew() {
			return 0;
		}
		public int getNumFightersInWing() {
			return 0;
		}
		public int getNumFlightDecks() {
			return 0;
		}
		public int getOwner() {
			return 0;
		}
		public RepairTrackerAPI getRepairTracker() {
			return null;
		}
		public int getReplacementChassisCount() {
			return 0;
		}
		public String getShipName() {
			return null;
		}
		public String getSpecId() {
			return null;
		}
		public MutableShipStatsAPI getStats() {
			return stats;
		}
		public FleetMemberStatusAPI getStatus() {
			return null;
		}
		public FleetMemberType getType() {
			return null;
		}
		public ShipVariantAPI getVariant() {
			return null;
		}
		public boolean isCapital() {
			return false;
		}
		public boolean isCarrier() {
			return false;
		}
		public boolean isCivilian() {
			return false;
		}
		public boolean isCruiser() {
			return false;
		}
		public boolean isDestroyer() {
			return false;
		}
		public boolean isFighterWing() {
			return false;
		}
		public boolean isFlagship() {
			return false;
		}
		public boolean isFrigate() {
			return false;
		}
		public boolean isMothballed() {
			return false;
		}
		public boolean needsRepairs() {
			return false;
		}
		public void setCaptain(PersonAPI captain) {
		}
		public void setFlagship(boolean flagship) {
		}
		public void setOwner(int owner) {
		}
		public void setShipName(String shipName) {
		}
		public void setStatUpdateNeeded(boolean needsUpdate) {
		}
		public void setVariant(ShipVariantAPI variant, boolean forComparison,
				boolean pickModules) {
		}
		public void updateStats() {
		}
		public float getDeploymentPointsCost() {
			return 0;
		}
		public float getDeploymentCostSupplies() {
			return 0;
		}
		public float getBaseDeployCost() {
			return 0;
		}
		public boolean isAlly() {
			return false;
		}
		public void setAlly(boolean ally) {
		}
		public PersonAPI getFleetCommanderForStats() {
			return null;
		}
		public boolean isStation() {
			return false;
		}
		public ShipVariantAPI getModuleVariant(String slotId) {
			return null;
		}
		public void setModuleVariant(String slotId, ShipVariantAPI variant) {
		}
		public float getBaseDeploymentCostSupplies() {
			return 0;
		}
		public float getBaseValue() {
			return 0;
		}
		public String getSpriteOverride() {
			return null;
		}
		public Boolean getUseSpriteOverrideActualSize() {
			return null;
		}
		public void setSpriteOverride(String sprite) {
		}
		public void setUseSpriteOverrideActualSize(Boolean use) {
		}
		public Vector2f getOverrideSpriteSize() {
			return null;
		}
		public void setOverrideSpriteSize(Vector2f size) {
		}
		public Map<String, Integer> getAmmoStateAtEndOfLastEngagement() {
			return null;
		}
		public void resetAmmoState() {
		}
		public FleetDataAPI getFleetDataForStats() {
			return null;
		}
		public void setFleetCommanderForStats(PersonAPI commander, FleetDataAPI fleet) {
		}
		public boolean isPhaseShip() {
			return false;
		}
		public void setId(String id) {
		}
		public float getUnmodifiedDeploymentPointsCost() {
			return 0;
		}
	}
	
	/**
	 * Delegates with applyMods true and no fleet member, so no launch bays are built and the ship
	 * ID comes from the hull name hash.
	 */
	public static Ship createShip(HullVariantSpec spec, Person originalCaptain, Person fc) {
		return createShip(spec, true, originalCaptain, fc, null);
	}
	public static Ship createShip(HullVariantSpec spec, Person originalCaptain, Person fc, FleetMember fm) {
		return createShip(spec, true, originalCaptain, fc, fm);
	}
	/**
	 * Keeps the caller's name and prefix and turns on both hull mod application and weapon group
	 * assignment.
	 */
	public static Ship createShip(HullVariantSpec spec, String name, String namePrefix,
							 Person originalCaptain, Person fc, FleetMember fm) {
		return createShip(spec, name, namePrefix, true, true, originalCaptain, fc, fm);
	}
	
	/**
	 * Passes null for both name and prefix, so non-fighter ships always get a generated name;
	 * weapon group assignment stays on.
	 */
	public static Ship createShip(HullVariantSpec spec,
							 boolean applyMods,
							 Person originalCaptain,
							 Person fc,
							 FleetMember fm) {
		return createShip(spec, null, null, applyMods, true, originalCaptain, fc, fm);
	}

	/**
	 * Step order matters: the stats are fully modified before the Ship constructor receives them,
	 * and hull mod and captain effects run only after weapons, shield and name exist.
	 */
	public static Ship createShip(HullVariantSpec spec,
			 String name,
			 String namePrefix,
			 boolean applyMods,
			 boolean assignWeaponGroups,
			 Person originalCaptain,
			 Person fc,
			 FleetMember fm) {

		ShipStats stats = ShipStats.create(spec);
		if (fm != null) {
			stats.setFleetMember(fm);
		}

		if (fc != null) {
			fc.getStats().applyFleetwideToStats(stats, spec.getHullSize());
		}
		// Each buff receives the stub rather than fm, so the buff's getStats call reaches the
		// stats object just created instead of whatever fm holds.
		if (fm != null && fm.getBuffManager() != null) {
			StubFleetMember sFm = new StubFleetMember(stats);
			for (BuffManagerAPI.Buff buff : fm.getBuffManager().getBuffs()) {
				buff.apply(sFm);
			}
		}
		
		// Without a fleet member the ship ID is the decimal string of the hull name's hashCode, so
		// every ship of the same hull name built without a member shares that ID.
		String fmId = null;
		if (fm == null) {
			fmId = "" + spec.getHullSpec().getHullName().hashCode();
		}
		Ship ship = new Ship(stats, spec, applyMods, originalCaptain, fm == null ? fmId : fm.getId(), fm);

		if (originalCaptain != null && originalCaptain.getStats() != null) {
			ship.setOriginalCaptain(originalCaptain);
		}
		if (fc != null) {
			ship.setFleetCommander(fc);
		}

		SpriteSpec ss = spec.getHullSpec().getSpriteSpec();
		ship.getSprite().setTexture(TextureLoader.load(ss.getTexturePath()));
		ship.getSprite().setCenter(ss.getCenterX(), ss.getCenterY());
		ship.getSprite().setSize(ss.getWidth(), ss.getHeight());
		ship.setCollisionRadius(ss.getCollisionRadius());
		if (ss.getBounds() != null) {
			// The ship receives a clone of the bounds rather than the sprite spec's own object;
			// hulls without bounds leave the ship's default untouched.
			ship.setBounds(ss.getBounds().clone());
		}
		
		ArmorSpec as = spec.getHullSpec().getArmorSpec();
		// Maximum hitpoints are the armor spec's base hitpoints passed through the hull bonus.
		// Because this runs after the fleetwide and buff steps, their hull bonuses are included.
		// Hitpoints are then filled to this maximum.
		ship.setMaxHitpoints(ship.getMutableStats().getHullBonus().computeEffective(as.getHitpoints()));
		
		ship.setFacing(0);
		ship.setHitpoints(ship.getMaxHitpoints());
		
		// Launch bays are built only when a fleet member exists and is not crash-mothballed;
		// member-less ships get none.
		if (fm != null && !fm.getRepairTracker().isCrashMothballed()) {
			List<String> bays = spec.getLaunchBaysSlotIds();
			// Bay slots are reused by modulo when there are more bays than slot IDs. For example,
			// with 3 slot IDs, bay index 3 uses slot 0. A null wing skips its index, but the
			// modulo still advances.
			for (int i = 0; i < ship.getNumFighterBays(); i++) {
				FighterWingSpec wing = spec.getWing(i);
				if (wing == null) continue;
				WeaponSlot slot = null;
				if (bays.size() > 0) {
					// cycle through the slots that are there
					slot = (WeaponSlot) spec.getSlot(bays.get(i % bays.size()));
				} else {
					// no launch bay slots: build a fake one with launch points around the center
					float r = ship.getCollisionRadius() * 0.2f;
					slot = new WeaponSlot("fake" + i, WeaponAPI.WeaponType.SYSTEM, WeaponAPI.WeaponSize.SMALL, WeaponSlot.SlotType.HARDPOINT, new Vector2f(), new LaunchPoint("fake1" + i, new Vector2f(r, 0)), 0, 30f);
					slot.addLaunchPoint(new LaunchPoint("fake2" + i, new Vector2f(0, r)));
					slot.addLaunchPoint(new LaunchPoint("fake3" + i, new Vector2f(-r, 0)));
					slot.addLaunchPoint(new LaunchPoint("fake4" + i, new Vector2f(0, -r)));
				}

				ship.addLaunchBay(new LaunchBay(wing, slot, ship));
			}
		}

		Map<String, ShipWeapon> slotToWeapon = new HashMap<String, ShipWeapon>();
		// Every fitted slot ID must exist on the hull, or creation aborts. The weapon spec is
		// fetched before the check so the error message can name it. Weapons are recorded by slot
		// ID in slotToWeapon for the grouping pass below.
		for (String slotId : spec.getAllFittedSlots()) {
			WeaponSlot slot = spec.getHullSpec().getWeaponSlot(slotId);
			BaseWeaponSpec weaponSpec = spec.getWeaponSpec(slotId);
			if (slot == null) {
				throw new RuntimeException(String.format("Ship hull [%s] variant [%s]: slot id [%s] not found for weapon [%s]",
						spec.getHullSpec().getHullId(), spec.getHullVariantId(), slotId, weaponSpec.getWeaponId()));
			}

			// station modules are skipped here and deployed separately
			if (slot.isStationModule()) {
				continue;
			}

			// createWeapon returns null for spec types it does not handle, and that aborts the
			// whole ship build.
			ShipWeapon weapon = createWeapon(weaponSpec, slot, ship);
			if (weapon == null) {
				throw new RuntimeException("Could not instantiate weapon from spec [" + weaponSpec.getClass() + "]");
			}

			ship.addFittedModule(weapon);
			slotToWeapon.put(slotId, weapon);
		}
		
		// For non-fighters, when auto-assignment is allowed or the variant has no groups, groups
		// are regenerated only if there are none, some weapons are unassigned, or exactly one
		// group exists. Otherwise, non-fighters only get assignUnassignedWeapons. Fighters take
		// neither path, and both paths change the spec in place.
		if (!ship.isFighter() &&
				(((assignWeaponGroups && spec.isMayAutoAssignWeapons()) ||  // auto assignment allowed
				spec.getWeaponGroups().isEmpty()))) {				// no weapon groups
			if (spec.getWeaponGroups().isEmpty() ||					// no weapon groups at all
					spec.hasUnassignedWeapons() ||					// some weapons are not part of weapon groups
					spec.getWeaponGroups().size() == 1) {			// only a single weapon group
				spec.autoGenerateWeaponGroups();					// auto-assign
			}
		} else if (!ship.isFighter()) {
			spec.assignUnassignedWeapons();
		}
		int i = 0;
		for (WeaponGroupSpec groupSpec : spec.getWeaponGroups()) {
			
			WeaponGroup group = new WeaponGroup();
			group.setType(groupSpec.getType());
			// Slot IDs missing from slotToWeapon, such as skipped station module slots, and
			// weapons that are not GroupableWeapon are left out. A group left empty is neither
			// added nor toggled on.
			for (String slotId : groupSpec.getSlots()) {
				ShipWeapon weapon = slotToWeapon.get(slotId);
				if (weapon instanceof GroupableWeapon) {
					group.addWeapon((GroupableWeapon) weapon);					
				}
			}
			if (!group.getWeapons().isEmpty()) {
				ship.addGroup(group);
				if (groupSpec.isAutofireOnByDefault()) {
					group.toggleOn();
				}
				i++;
			}
		}

		for (EngineSlot sl : spec.getHullSpec().getEngineSlots()) {
			ship.getEngineLocations().add(sl.getLocation());
		}
		
		// The shield's colors and center are set after construction; hulls with a NONE or PHASE
		// shield type, or no spec at all, keep whatever shield the Ship already has.
		ShieldSpec shieldSpec = spec.getHullSpec().getShieldSpec();
		// NONE and PHASE hulls get no Shield.
		if (shieldSpec != null && 
				shieldSpec.getType() != ShieldAPI.ShieldType.NONE &&
				shieldSpec.getType() != ShieldAPI.ShieldType.PHASE) {
			Shield shield = new Shield(shieldSpec,
												   shieldSpec.getArc(),
												   shieldSpec.getRadius(),
												   shieldSpec.getUpkeepCost(),
												   shieldSpec.getFluxPerDamageAbsorbed(),
												   shieldSpec.getType(),
												   ship);
			shield.setInnerColor(shieldSpec.getInnerColor());
			shield.setRingColor(shieldSpec.getRingColor());

			shield.setCenter(shieldSpec.getCenterX(), shieldSpec.getCenterY());
			ship.setShield(shield);
		}


		ship.setMaxViewOffset(spec.getHullSpec().getMaxViewOffset());
		// Fighters are never named. Other ships keep a supplied name; otherwise one is generated
		// from the fleet member, the optional prefix and the "Unknown" argument.
		if (!ship.isFighter()) {
			if (name == null) {
				if (namePrefix != null) {
					name = ShipNameStore.generateShipName(fm, null, namePrefix, "Unknown");
				} else {
					name = ShipNameStore.generateShipName(fm, null, null, "Unknown");
				}
			}
			ship.setName(name);
		}
		
		// After-creation hull mod effects run only when applyMods is true, and they see the ship
		// with weapons, groups, shield and name already in place.
		if (applyMods) {
			for (HullModSpec hullMod : spec.getAllMods()) {
				hullMod.getEffect().applyEffectsAfterShipCreation(ship, hullMod.getId());
			}
		}
		
		// The captain's personal after-creation effects run after the hull mods, and only when the
		// captain has stats.
		if (originalCaptain != null && originalCaptain.getStats() != null) {
			originalCaptain.getStats().applyPersonalAfterShipCreationToShip(ship);
		}
		// When the fleet commander has stats, the captain is cleared and then set again to
		// originalCaptain, which may be null.
		if (fc != null && fc.getStats() != null) {
			ship.setCaptain(null);
			ship.setCaptain(originalCaptain);
		}
		

		// These setup calls come after every stat-changing step above, so they work from the final
		// stats and armor state.
		ship.getEngineController().initDamageableEngineComponents();
		ship.getArmorGrid().buildComponentMap();
		ship.getFluxTracker().updateFluxValuesFromStats();
		
		ship.setColor(Color.white);
		
		return ship;
	}
	
	/**
	 * The module slot is positioned relative to the ship's facing, and the inner slot relative to
	 * the facing plus the module's angle. For example, facing 90 with a module angle of 30 gives
	 * 120.
	 */
	public static void computeSlotPositions(Ship ship, WeaponSlot m, WeaponSlot slot) {
		// hierarchy: station slot -> module -> module slot
		m.computeRelativePosition(ship.getFacing());
		slot.computeRelativePosition(ship.getFacing() + m.getAngle());
	}
	
	
	/**
	 * Returns immediately when the ship has no FleetMember. A non-null station replaces ship as
	 * the parent that every module attaches to, though module slots and variants still come from
	 * ship. Each spawned module gets its own FleetMember with the parent's owner, is built by
	 * createShip, receives the parent's current CR, is added to the owner's deployed list and to
	 * the engine, and is placed at its slot. The STATION_WEAPONS_LAYER is added to the parent
	 * once, and only if at least one module spawned.
	 */
	public static void spawnStationModules(Ship ship, Ship station) {
		HullVariantSpec variant = ship.getVariant();
		int modules = 0;

		FleetMember fm = (FleetMember) ship.getFleetMember();
		if (fm == null) return;

		Ship station1 = ship;
		if (station != null) {
			station1 = station;
		}

		boolean spawned = false;
		for (String moduleSlotId : variant.getStationModules().keySet()) {
			WeaponSlot m = variant.getHullSpec().getWeaponSlot(moduleSlotId);
			// Slots that are not station modules, and module slots with no module ID in the
			// variant, are skipped without spawning.
			if (!m.isStationModule()) continue;
			String parentId = variant.getStationModuleId(m.getId());
			if (parentId == null) continue;

			Ship station2 = station1;

			int owner = station2.getOwner();
			// The module variant comes from the fleet member's variant, not from
			// ship.getVariant().
			HullVariantSpec moduleVariant = fm.getVariant().getModuleVariant(m.getId());
			FleetMember mem = new FleetMember(owner, moduleVariant, FleetMemberType.SHIP);
			mem.setShipName("temp");
			modules++;
			// Passing mem means launch bays are built for the module unless mem is
			// crash-mothballed. A null name means createShip generates one, overriding the
			// placeholder "temp" for the Ship.
			Ship s = ShipFactory.createShip(moduleVariant, true, station2.getCaptain(), station2.getFleetCommander(), mem);
			mem.updateStatsBasedOnCrew(s.getStats());
			s.setOwner(owner);

			// The parent's current CR is applied both to the module's stats and to the module ship
			// itself.
			float cr = station2.getCurrentCR();
			RepairTracker.applyCRToStats(cr, s.getStats(), s.getHullSize());
			RepairTracker.applyCRToShip(cr, s);

			CombatFleetManager.DeployedFleetMember data = new CombatFleetManager.DeployedFleetMember(mem, s);
			CombatEngine.getInstance().getFleetManager(owner).getDeployed().add(data);

			s.setShipAI(ModManager.getInstance().pickShipAIPlugin(mem, s));

			CombatEngine.getInstance().addObject(s);
			// Facing and location are set after addObject: facing comes from the slot's mid-arc
			// angle on the parent, and position from the slot adjusted by the module's own offset.
			s.setFacing(m.computeMidArcAngle(station2));
			s.getLocation().set(m.computePosition(station2, s.getModuleOffset()));
			s.setParentStation(station2);
			s.setStationSlot(m);
			s.setAlly(station2.isAlly());
			mem.setAlly(station2.isAlly());
			station2.getChildModules().add(s);

			spawned = true;
		}
		if (spawned) {
			station1.getActiveLayers().add(CombatEngineLayers.STATION_WEAPONS_LAYER);
		}
		
	}

	/**
	 * Creates the weapon matching the spec's type; null if the type is not handled.
	 */
	public static ShipWeapon createWeapon(BaseWeaponSpec weaponSpec, WeaponSlot slot, Ship ship) {
		ShipWeapon weapon = null;
		// The projectile check comes before the missile check. A spec that is both a
		// BeamWeaponSpec and a ProjectileWeaponSpec becomes a ProjectileWeapon, and so does a spec
		// matching both the projectile and missile types.
		if (weaponSpec instanceof BeamWeaponSpec && !(weaponSpec instanceof ProjectileWeaponSpec)) {
			BeamWeaponSpec beamSpec = (BeamWeaponSpec) weaponSpec;
			weapon = new BeamWeapon(beamSpec, slot, ship);
		} else if (weaponSpec instanceof ProjectileWeaponSpec) {
			ProjectileWeaponSpec projSpec = (ProjectileWeaponSpec) weaponSpec;
			weapon = new ProjectileWeapon(projSpec, slot, ship);
		} else if (weaponSpec instanceof MissileWeaponSpec) {
			MissileWeaponSpec missileSpec = (MissileWeaponSpec) weaponSpec;

			weapon = new MissileWeapon(missileSpec, slot, ship);
		}
		return weapon;
	}
}
