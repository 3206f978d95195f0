/* Plain stand-in for the engine's ship module: something fitted in a slot of a ship (a weapon or a
 * launch bay) and advanced with it. */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.WeaponSlot;

public abstract class ShipWeapon {
	protected WeaponSlot slot;
	protected Ship ship;

	public ShipWeapon(WeaponSlot slot, Ship ship) {
		this.slot = slot;
		this.ship = ship;
	}

	public Ship getShip() {
		return ship;
	}

	public void advance(float amount) {
	}
}
