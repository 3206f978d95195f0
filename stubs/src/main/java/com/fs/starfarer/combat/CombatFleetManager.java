/* Plain stand-in for the engine's combat fleet manager: one side's deployed members, their lookup
 * by ship, the side's task managers (one for its own ships, one for its allies), and the escort
 * slots around its members (SlotAllocator, worked out afresh each frame). */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTarget;
import com.fs.starfarer.combat.tasks.CombatTaskManager;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CombatFleetManager {

	/**
	 * A deployed member as 001's task valuer sees it; DeployedFleetMember is it.
	 */
	public static interface DeployedMember {
		FleetMember getMember();
		Ship getShip();
		int getOwner();
		boolean isAlly();
		boolean isFighterWing();
		FighterWing getWingIfFighter();
	}

	/**
	 * A fleet member in the battle with the ship it flies as.
	 */
	public static class DeployedFleetMember implements DeployedMember, CombatTarget {
		private FleetMember member;
		private Ship ship;

		public DeployedFleetMember(FleetMember member, Ship ship) {
			this.member = member;
			this.ship = ship;
		}

		public FleetMember getMember() {
			return member;
		}

		public Ship getShip() {
			return ship;
		}

		public Vector2f getLocation() {
			return ship.getLocation();
		}

		public int getOwner() {
			return ship.getOwner();
		}

		public boolean isAlly() {
			return ship.isAlly();
		}

		public boolean isFighterWing() {
			return ship.getWing() != null;
		}

		public FighterWing getWingIfFighter() {
			return ship.getWing();
		}

		public boolean isStationModule() {
			return ship.getParentStation() != null;
		}

		public DeployedFleetMember getAsDFM() {
			return this;
		}
	}

	private int owner;
	private List<DeployedFleetMember> deployed = new ArrayList<DeployedFleetMember>();
	private CombatTaskManager taskManager;
	private CombatTaskManager allyTaskManager;
	private SlotAllocator slotAllocator = new SlotAllocator(this);
	private PersonAPI defaultCommander;

	public CombatFleetManager(int owner) {
		this.owner = owner;
		taskManager = new CombatTaskManager(this, false);
		allyTaskManager = new CombatTaskManager(this, true);
	}

	public int getOwner() {
		return owner;
	}

	public List<DeployedFleetMember> getDeployed() {
		return deployed;
	}

	/**
	 * Null when the ship is not deployed by this side.
	 */
	public DeployedFleetMember getDeployedFleetMember(Ship ship) {
		for (DeployedFleetMember member : deployed) {
			if (member.getShip() == ship) return member;
		}
		return null;
	}

	public CombatTaskManager getTaskManager(boolean ally) {
		return ally ? allyTaskManager : taskManager;
	}

	public SlotAllocator getSlotAllocator() {
		return slotAllocator;
	}

	public PersonAPI getDefaultCommander() {
		return defaultCommander;
	}

	/**
	 * Drops members whose ships have left the battle, lets the escort slots be placed anew, then
	 * advances both task managers.
	 */
	public void advance(float amount) {
		for (int i = deployed.size() - 1; i >= 0; i--) {
			Ship ship = deployed.get(i).getShip();
			if (ship.wasRemoved()) deployed.remove(i);
		}
		slotAllocator.invalidateZones(amount);
		taskManager.advance(amount);
		allyTaskManager.advance(amount);
	}
}
