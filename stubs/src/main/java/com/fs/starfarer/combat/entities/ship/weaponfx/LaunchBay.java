/* Plain stand-in for the engine's launch bay: a slot of a carrier that holds a fighter wing. */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

public class LaunchBay extends ShipWeapon {
	private FighterWingSpec wing;

	public LaunchBay(FighterWingSpec wing, WeaponSlot slot, Ship ship) {
		super(slot, ship);
		this.wing = wing;
	}

	public FighterWingSpec getWing() {
		return wing;
	}
}
