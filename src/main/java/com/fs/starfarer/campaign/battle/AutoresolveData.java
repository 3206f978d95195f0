package com.fs.starfarer.campaign.battle;

import com.fs.starfarer.api.util.MutableValue;
import com.fs.starfarer.campaign.fleet.FleetMember;

/**
 * What one autoresolve round did to one fleet member: the share of its strength that fought and
 * the damage it took, as a fraction of its hull.
 */
public class AutoresolveData {

	private FleetMember member;
	/**
	 * Strength of the member when it was hit.
	 */
	private float strength;
	/**
	 * The hull fraction missing after the hit, where 1 means no hull left.
	 */
	private MutableValue damage = new MutableValue();

	public void setMember(FleetMember member) {
		this.member = member;
	}

	public void setStrength(float strength) {
		this.strength = strength;
	}

	public MutableValue getDamage() {
		return damage;
	}
}
