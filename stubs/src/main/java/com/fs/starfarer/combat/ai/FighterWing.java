/* Plain stand-in for the engine's fighter wing: the fighters of one wing, its leader, those
 * flying back to their carrier, and the formation (FighterWingFormation) the wing flies in. */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.FighterWingSpec;

import java.util.ArrayList;
import java.util.List;

public class FighterWing {
	private FighterWingSpec spec;
	private List<Ship> members = new ArrayList<Ship>();
	private List<Ship> returning = new ArrayList<Ship>();
	private FighterWingFormation formation;

	public FighterWing(FighterWingSpec spec) {
		this.spec = spec;
		formation = new FighterWingFormation(spec.getFormation());
	}

	public FighterWingFormation getFormation() {
		return formation;
	}

	public FighterWingSpec getSpec() {
		return spec;
	}

	public List<Ship> getMembers() {
		return members;
	}

	public List<Ship> getReturning() {
		return returning;
	}

	public boolean isReturning(Ship ship) {
		return returning.contains(ship);
	}

	/**
	 * The first member not flying back; null if none.
	 */
	public Ship getLeader() {
		for (Ship ship : members) {
			if (!returning.contains(ship)) return ship;
		}
		return null;
	}
}
