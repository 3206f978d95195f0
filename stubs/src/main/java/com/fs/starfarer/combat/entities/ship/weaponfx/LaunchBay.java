/* Plain stand-in for the engine's launch bay: a slot of a carrier that holds a fighter wing and
 * launches it once, when the carrier first moves in battle: the wing's fighters are built from its
 * variant (ShipFactory), fly for the carrier's side with the ship AI and keep the wing together. */
package com.fs.starfarer.combat.entities.ship.weaponfx;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.loading.specs.WeaponSlot;

import org.lwjgl.util.vector.Vector2f;

public class LaunchBay extends ShipWeapon {
	private FighterWingSpec wing;
	private FighterWing launched;

	public LaunchBay(FighterWingSpec wing, WeaponSlot slot, Ship ship) {
		super(slot, ship);
		this.wing = wing;
	}

	@Override
	public void advance(float amount) {
		if (launched != null) return;
		launched = new FighterWing(wing);
		Vector2f at = Vector2f.add(ship.getLocation(), slot.computeRelativePosition(ship.getFacing()), null);
		for (int i = 0; i < wing.getNumFighters(); i++) {
			Ship fighter = ShipFactory.createShip(wing.getVariant(), true, null, null, null);
			fighter.setOwner(ship.getOwner());
			fighter.setAlly(ship.isAlly());
			fighter.setWing(launched);
			fighter.setFacing(ship.getFacing());
			fighter.getLocation().set(at);
			fighter.getVelocity().set(ship.getVelocity());
			fighter.setShipAI(new BasicShipAI(fighter));
			launched.getMembers().add(fighter);
			CombatEngine.getInstance().addObject(fighter);
		}
	}
}
