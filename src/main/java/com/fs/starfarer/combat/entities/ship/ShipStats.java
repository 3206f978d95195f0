/*
 * Holds a ship's stats as mutable values and bonuses that other code reads and modifies through
 * the getters. create seeds the hull-based stats from the variant's hull spec. The flux-based
 * energy bonus starts at 0, and every StatBonus and the DynamicStats start fresh. The getters
 * return the held objects themselves, so a modifier added through one getter is seen by every
 * reader. A ShipStats made with new instead of create has null for all the hull-based stats.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.util.DynamicStats;

/**
 * A ship's stats: base values from its hull, with the modifiers of captain, commander, hull mods,
 * crew and CR on top.
 */
public class ShipStats implements MutableShipStatsAPI {

	/**
	 * Set through setFleetMember; nothing in this class reads it.
	 */
	private FleetMember fleetMember;

	/**
	 * These stats are filled only by create, from the hull spec, and are null until then.
	 */
	private MutableStat fluxCapacity;
	private MutableStat fluxDissipation;
	private MutableStat maxSpeed;
	private MutableStat maxBurnLevel;
	private MutableStat suppliesPerMonth;
	private MutableStat suppliesToRecover;
	private MutableStat numFighterBays;
	private MutableStat baseCRRecoveryRatePercentPerDay;
	private MutableStat acceleration;
	private MutableStat deceleration;
	private MutableStat maxTurnRate;
	private MutableStat turnAcceleration;
	private MutableStat energyWeaponFluxBasedBonusDamageMagnitude = new MutableStat(0f);

	/**
	 * The bonuses start with no modification and are never replaced, so references that callers
	 * hold stay valid.
	 */
	private StatBonus weaponTurnRateBonus = new StatBonus();
	private StatBonus beamWeaponTurnRateBonus = new StatBonus();

	private StatBonus cargoMod = new StatBonus();
	private StatBonus fuelMod = new StatBonus();
	private StatBonus fuelUseMod = new StatBonus();
	private StatBonus minCrewMod = new StatBonus();
	private StatBonus maxCrewMod = new StatBonus();
	private StatBonus crPerDeploymentPercent = new StatBonus();
	private StatBonus maxCombatReadiness = new StatBonus();
	private StatBonus hullBonus = new StatBonus();

	private DynamicStats dynamic = new DynamicStats();

	/**
	 * Reads the hull spec once and gives each stat its own MutableStat with the hull value as its
	 * base. For example, a hull with flux capacity 2000 starts fluxCapacity at base 2000.
	 * Modifiers are added afterwards by whoever holds the stats.
	 */
	public static ShipStats create(HullVariantSpec variant) {
		HullSpec hull = variant.getHullSpec();
		ShipStats stats = new ShipStats();
		stats.fluxCapacity = new MutableStat(hull.getFluxCapacity());
		stats.fluxDissipation = new MutableStat(hull.getFluxDissipation());
		stats.maxSpeed = new MutableStat(hull.getMaxSpeed());
		stats.maxBurnLevel = new MutableStat(hull.getMaxBurn());
		stats.suppliesPerMonth = new MutableStat(hull.getSuppliesPerMonth());
		stats.suppliesToRecover = new MutableStat(hull.getSuppliesToRecover());
		stats.numFighterBays = new MutableStat(hull.getFighterBays());
		stats.baseCRRecoveryRatePercentPerDay = new MutableStat(hull.getCRRecoveryPercentPerDay());
		stats.acceleration = new MutableStat(hull.getAcceleration());
		stats.deceleration = new MutableStat(hull.getDeceleration());
		stats.maxTurnRate = new MutableStat(hull.getMaxTurnRate());
		stats.turnAcceleration = new MutableStat(hull.getTurnAcceleration());
		return stats;
	}

	/**
	 * Keeps the reference only; nothing here is derived from it.
	 */
	public void setFleetMember(FleetMember fleetMember) {
		this.fleetMember = fleetMember;
	}

	/**
	 * Returns the live stat rather than a copy or a computed number, so reading the effective
	 * value and adding modifiers both go through the same object.
	 */
	public MutableStat getFluxCapacity() {
		return fluxCapacity;
	}

	public MutableStat getFluxDissipation() {
		return fluxDissipation;
	}

	public MutableStat getMaxSpeed() {
		return maxSpeed;
	}

	public MutableStat getAcceleration() {
		return acceleration;
	}

	public MutableStat getDeceleration() {
		return deceleration;
	}

	public MutableStat getMaxTurnRate() {
		return maxTurnRate;
	}

	public MutableStat getTurnAcceleration() {
		return turnAcceleration;
	}

	/** How much energy weapons gain, at full flux, from the ship's flux level. */
	public MutableStat getEnergyWeaponFluxBasedBonusDamageMagnitude() {
		return energyWeaponFluxBasedBonusDamageMagnitude;
	}

	public StatBonus getWeaponTurnRateBonus() {
		return weaponTurnRateBonus;
	}

	public StatBonus getBeamWeaponTurnRateBonus() {
		return beamWeaponTurnRateBonus;
	}

	public MutableStat getMaxBurnLevel() {
		return maxBurnLevel;
	}

	public MutableStat getSuppliesPerMonth() {
		return suppliesPerMonth;
	}

	public MutableStat getSuppliesToRecover() {
		return suppliesToRecover;
	}

	/**
	 * A count kept as a float stat, seeded from the hull's number of fighter bays.
	 */
	public MutableStat getNumFighterBays() {
		return numFighterBays;
	}

	public MutableStat getBaseCRRecoveryRatePercentPerDay() {
		return baseCRRecoveryRatePercentPerDay;
	}

	public StatBonus getCargoMod() {
		return cargoMod;
	}

	public StatBonus getFuelMod() {
		return fuelMod;
	}

	public StatBonus getFuelUseMod() {
		return fuelUseMod;
	}

	public StatBonus getMinCrewMod() {
		return minCrewMod;
	}

	public StatBonus getMaxCrewMod() {
		return maxCrewMod;
	}

	public StatBonus getCRPerDeploymentPercent() {
		return crPerDeploymentPercent;
	}

	public StatBonus getMaxCombatReadiness() {
		return maxCombatReadiness;
	}

	public StatBonus getHullBonus() {
		return hullBonus;
	}

	/**
	 * Created together with this object and never replaced.
	 */
	public DynamicStats getDynamic() {
		return dynamic;
	}
}
