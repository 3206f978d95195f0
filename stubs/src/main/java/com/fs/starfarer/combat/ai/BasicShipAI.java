/* Plain stand-in for the engine's ship AI: the ship goes for the enemy ship its fleet order names
 * (else the nearest one), turns to show it its strongest armour (ArmorCoverageAI), closes in to
 * weapons range, fires every weapon that bears, and keeps its shield up while an enemy is within
 * range. */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.combat.tasks.FleetOrder;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

public class BasicShipAI implements ShipAIPlugin {
	public static final float SHIELD_RANGE = 1000f;

	public static final float CLOSE_RANGE = 500f;

	private Ship ship;
	private ArmorCoverageAI armorAI;

	public BasicShipAI(Ship ship) {
		this.ship = ship;
		armorAI = new ArmorCoverageAI(ship);
	}

	public void advance(float amount) {
		Ship target = null;
		float best = Float.MAX_VALUE;
		for (Ship other : CombatEngine.getInstance().getObjects().getList(Ship.class)) {
			if (other.getOwner() == ship.getOwner() || other.isHulk()) continue;
			float dist = Utils.getDistance(ship.getLocation(), other.getLocation());
			if (dist < best) {
				best = dist;
				target = other;
			}
		}
		Ship ordered = getOrderedTarget();
		if (ordered != null) {
			target = ordered;
			best = Utils.getDistance(ship.getLocation(), target.getLocation());
		}
		if (target == null) return;

		armorAI.advance(amount);
		float angle = armorAI.findBestFacing(Utils.getAngle(ship.getLocation(), target.getLocation()), 60f);
		if (best > CLOSE_RANGE) ship.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
		else ship.giveCommand(new Ship.Command(Ship.CommandType.DECELERATE, null));
		for (ShipWeapon weapon : ship.getModules()) {
			if (weapon instanceof CombatWeapon) ((CombatWeapon) weapon).fireAt(target);
		}

		float diff = ((angle - ship.getFacing()) % 360f + 540f) % 360f - 180f;
		if (diff > 1f) ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
		if (diff < -1f) ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));

		boolean wantShield = best < SHIELD_RANGE;
		if (ship.getShield() != null && ship.getShield().isOn() != wantShield) {
			ship.giveCommand(new Ship.Command(Ship.CommandType.TOGGLE_SHIELD, null));
		}
	}

	/**
	 * The enemy ship that the ship's fleet order tells it to engage, or null.
	 */
	private Ship getOrderedTarget() {
		CombatFleetManager manager = CombatEngine.getInstance().getFleetManager(ship.getOwner());
		CombatFleetManager.DeployedFleetMember member = manager.getDeployedFleetMember(ship);
		if (member == null) return null;
		FleetOrder order = manager.getTaskManager(ship.isAlly()).getOrdersForFleetMember(member);
		if (order == null || order.getTask() == null || order.getTask().getTargetMember() == null) return null;
		Ship target = order.getTask().getTargetMember().getShip();
		if (target.isHulk() || target.getOwner() == ship.getOwner()) return null;
		return target;
	}
}
