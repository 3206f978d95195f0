/* Plain stand-in for the engine's ship AI: the ship goes for the enemy ship its fleet order names
 * (else the nearest one), turns to show it its strongest armour (ArmorCoverageAI), closes in to
 * the reach of its shortest-ranged weapon, fires every weapon that bears, and keeps its shield up
 * (through its ShieldSystem, if it has one) while an enemy is within range. A wingman keeps its
 * place in its wing's formation, and an escort its slot beside the ship it guards, instead of
 * closing in. */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.SlotAllocator;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.FleetOrder;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class BasicShipAI implements ShipAIPlugin {
	public static final float SHIELD_RANGE = 1000f;

	public static final float CLOSE_RANGE = 500f;

	private Ship ship;
	private ArmorCoverageAI armorAI;
	/** The ship whose station this one keeps: its wing leader or the ship it escorts. */
	private Ship stationKeeper;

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
		boolean move = best > getCloseRange();
		Vector2f station = getStation();
		if (station != null) {
			// slowing down to the pace of the ship it keeps by as it comes in
			float dist = Utils.getDistance(ship.getLocation(), station);
			float closing = Vector2f.sub(ship.getVelocity(), stationKeeper.getVelocity(), null).length();
			move = dist > ship.getCollisionRadius() && closing < dist;
			if (dist > ship.getCollisionRadius()) angle = Utils.getAngle(ship.getLocation(), station);
		}
		if (move) ship.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
		else ship.giveCommand(new Ship.Command(Ship.CommandType.DECELERATE, null));
		for (ShipWeapon weapon : ship.getModules()) {
			if (weapon instanceof CombatWeapon) ((CombatWeapon) weapon).fireAt(target);
		}

		float diff = ((angle - ship.getFacing()) % 360f + 540f) % 360f - 180f;
		if (diff > 1f) ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
		if (diff < -1f) ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));

		boolean wantShield = best < SHIELD_RANGE;
		if (ship.getShield() != null && ship.getShield().isOn() != wantShield) {
			// a ship with a system raises its shield through it (ShieldSystem)
			if (wantShield && ship.getSystem() != null) ship.getSystem().activate();
			else ship.giveCommand(new Ship.Command(Ship.CommandType.TOGGLE_SHIELD, null));
		}
	}

	/**
	 * How near the ship closes in on its target: CLOSE_RANGE, or nearer to bring its
	 * shortest-ranged weapon to bear.
	 */
	private float getCloseRange() {
		float range = CLOSE_RANGE;
		for (ShipWeapon weapon : ship.getModules()) {
			if (weapon instanceof CombatWeapon) range = Math.min(range, ((CombatWeapon) weapon).getRange() * 0.9f);
		}
		return range;
	}

	/**
	 * Where the ship must keep: a wingman its place in its wing's formation round the leader
	 * (FighterWingFormation), an escort the slot it claims beside the ship it guards
	 * (SlotAllocator); null when it is free to close in on its target.
	 */
	private Vector2f getStation() {
		FighterWing wing = ship.getWing();
		if (wing != null && wing.getLeader() != null && wing.getLeader() != ship) {
			stationKeeper = wing.getLeader();
			return wing.getFormation().getLocationInFormation(wing.getLeader(), wing.getMembers().indexOf(ship));
		}
		CombatFleetManager manager = CombatEngine.getInstance().getFleetManager(ship.getOwner());
		CombatFleetManager.DeployedFleetMember member = manager.getDeployedFleetMember(ship);
		if (member == null) return null;
		FleetOrder order = manager.getTaskManager(ship.isAlly()).getOrdersForFleetMember(member);
		if (order == null || order.getTask() == null || order.getTask().getTargetMember() == null) return null;
		CombatTaskType type = order.getTask().getType();
		if (type != CombatTaskType.LIGHT_ESCORT && type != CombatTaskType.DESTROYER_ESCORT && type != CombatTaskType.FULL_ESCORT) return null;
		stationKeeper = order.getTask().getTargetMember().getShip();
		SlotAllocator.Slot slot = manager.getSlotAllocator().claimSlot(member, order.getTask().getTargetMember());
		return slot == null ? null : slot.position;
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
