/*
 * Assigns formation positions around anchor fleet members. updateZone recomputes an anchor's two
 * slot rows only when its zone is marked invalid, and invalidateZones marks every zone invalid at
 * once. claimSlot refreshes the zone, frees the claimant's earlier slot and any slot whose
 * occupant is no longer deployed, then walks the rows outward and returns the first unblocked
 * spot. Zones are stored per anchor in a map and are never removed here.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * Hands out formation slots on both sides of an anchor fleet member. Each anchor has one zone
 * with a positive and a negative row of slots, fanned out from the anchor's facing and
 * its neighbours.
 */
public class SlotAllocator
{
	/**
	 * Slots per row, so each filled zone holds twenty.
	 */
	public static final int SLOT_COUNT = 10;

	public static class Slot
	{
		public float facing;
		public float radius;
		public float distance;
		public int index;
		public Vector2f position = new Vector2f();
		
		/**
		 * Null when the slot is free. claimSlot clears it when the same claimant claims again or
		 * when the occupant is no longer deployed.
		 */
		public CombatFleetManager.DeployedFleetMember occupant;
		
		public Slot(float facing, int index)
		{
			this.facing = facing;
			this.index = index;
		}
	}

	public static class Zone
	{
		public CombatFleetManager.DeployedFleetMember member;

		/**
		 * False until updateZone fills the rows, and false again after invalidateZones. While it
		 * is true, updateZone returns the zone unchanged.
		 */
		public boolean valid = false;
		
		public List<Slot> positiveSlots = new ArrayList<Slot>();
		public List<Slot> negativeSlots = new ArrayList<Slot>();
		
	}

	private CombatFleetManager fleetManager;
    
	private Map<CombatFleetManager.DeployedFleetMember, Zone> zones = new HashMap<CombatFleetManager.DeployedFleetMember, Zone>();

	/**
	 * Construct a slot allocator.
	 * @param fleetManager The fleet manager used to look up deployed members.
	 */
	public SlotAllocator(CombatFleetManager fleetManager)
	{
		this.fleetManager = fleetManager;
	}

	/**
	 * Invalidate all slot zones.
	 * @param amount Irrelevant.
	 */
	public void invalidateZones(float amount)
	{
		for (Iterator i = zones.values().iterator(); i.hasNext();)
		{
			Zone zone = (Zone)i.next();
			zone.valid = false;
		}
	}

	public Zone updateZone(CombatFleetManager.DeployedFleetMember member)
	{
		Zone zone = getOrCreateZone(member);
		
		// A null member gets a zone under the null key whose rows stay empty, so claimSlot returns
		// null for it.
		if (zone.valid || member == null)
			return zone;

		AIUtils.Target friendlyShipOnRight = AIUtils.findNeighbor(member.getShip(), AIUtils.Side.POSITIVE, true, null);
		AIUtils.Target friendlyShipOnLeft = AIUtils.findNeighbor(member.getShip(), AIUtils.Side.NEGATIVE, true, null);

		Ship ship = member.getShip();
		float facing = ship.getFacing();
		// The heading starts as the ship's facing and switches to its direction of travel above
		// speed 10. The bearing to a visible ship found within 10000 units overrides both.
		if (ship.getVelocity().length() > 10)
			facing = Utils.getAngle(ship.getVelocity());
		
		Ship nearbyEnemy = AIUtils.findNearbyShip(ship, 10000);
		if (nearbyEnemy != null && CombatEngine.getInstance().getFogOfWar(ship.getOriginalOwner()).isVisible(nearbyEnemy))
			facing = Utils.getAngle(ship.getLocation(), nearbyEnemy.getLocation());
		float lowerBound = facing - 90;
		float upperBound = facing + 90;
		
		// A neighbour on either side replaces that bound with its bearing offset by 90 degrees, so
		// the rows fan out away from friendly ships.
		if (friendlyShipOnRight != null)
		{
			lowerBound = Utils.getAngle(ship.getLocation(), friendlyShipOnRight.getShip().getLocation()) - 90; 
		}
		if (friendlyShipOnLeft != null)
		{
			upperBound = Utils.getAngle(ship.getLocation(), friendlyShipOnLeft.getShip().getLocation()) + 90; 
		}

		float arc = Utils.getAngleDiff(lowerBound, upperBound);
		
		// Widen a too narrow arc evenly on both sides
		float MIN_ARC = 180 - 140;
		// Example: an arc of 30 degrees is 10 short of 40, so each bound moves by 5 in the
		// direction given by getTurnDirection.
		if (arc < MIN_ARC)
		{
			float direction = Utils.getTurnDirection(upperBound, lowerBound);

			upperBound -= direction * (MIN_ARC - arc) * 0.5f;
			lowerBound += direction * (MIN_ARC - arc) * 0.5f;
		}
		
		// The rows are built only once. Later refreshes only update the facings, so current
		// occupants keep their slots.
		if (zone.positiveSlots.isEmpty())
		{
			for (int i = 0; i < SLOT_COUNT; i++)
			{
				zone.positiveSlots.add(new Slot(lowerBound, i));
				zone.negativeSlots.add(new Slot(upperBound, i));
			}
		}
		else
		{
			for (int i = 0; i < SLOT_COUNT; i++)
			{
				zone.positiveSlots.get(i).facing = lowerBound;
				zone.negativeSlots.get(i).facing = upperBound;
			}
		}
		
		zone.valid = true;
		
		return zone;
	}

	public Slot claimSlot(CombatFleetManager.DeployedFleetMember claimant,
						  CombatFleetManager.DeployedFleetMember anchor)
	{
		Zone zone = updateZone(anchor);

		if (zone.negativeSlots.isEmpty())
			return null;
		
		// Freeing the claimant's own slots first keeps a repeated claim from holding two slots.
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			Slot slot = zone.positiveSlots.get(i);
			if (slot.occupant == claimant)
			{
				slot.occupant = null;
			}
			else if (slot.occupant != null)
			{
				if (fleetManager.getDeployedFleetMember(slot.occupant.getShip()) == null)
					slot.occupant = null;
			}
			slot = zone.negativeSlots.get(i);
			if (slot.occupant == claimant)
			{
				slot.occupant = null;
			}
			else if (slot.occupant != null)
			{
				if (fleetManager.getDeployedFleetMember(slot.occupant.getShip()) == null)
					slot.occupant = null;
			}
		}

		float spacing = 450;
		float radius = anchor.getShip().getCollisionRadius();
		float radiusNeg = anchor.getShip().getCollisionRadius();
		
		// The twenty passes walk indices 0 to 9 twice, and the radii keep growing on the second
		// pass, so it tries spots further out. A free positive slot is tried first; the negative
		// slot at the same index is considered only when the positive one is occupied.
		for (int i = 0; i < (10*2); i++)
		{
			int slotIndex = i % 10;
			Slot slot = zone.positiveSlots.get(slotIndex);
			if (slot.occupant != null)
			{
				// Each occupied slot pushes the next spot out by 450 plus the occupant's collision
				// radius. Example: with anchor radius 100 and an occupant of radius 50, the total
				// is 600 after the first slot, so a claimant of radius 80 gets 1130 at the next
				// free slot.
				radius += spacing + slot.occupant.getShip().getCollisionRadius(); 
				slot = zone.negativeSlots.get(slotIndex);
				if (slot.occupant != null)
				{
					radiusNeg += spacing + slot.occupant.getShip().getCollisionRadius();
					continue;
				}
				
				radiusNeg += spacing + claimant.getShip().getCollisionRadius();
				slot.radius = radiusNeg;
				
				slot.distance = spacing + 100 * slot.index + 100;
				slot.distance = spacing;
				Vector2f positionOnCircleAtFacing = Utils.getUnitVector(slot.facing);
				positionOnCircleAtFacing.scale(slot.radius);
				Vector2f.add(anchor.getLocation(), positionOnCircleAtFacing, positionOnCircleAtFacing);
				
				// If slot is blocked, don't use it unless we're a fighter wing
				if (claimant.isFighterWing() || slotIndex >= SLOT_COUNT || !AIUtils.isBlocked(claimant.getShip(), positionOnCircleAtFacing))
				{
					slot.position = positionOnCircleAtFacing;
					slot.occupant = claimant;
					
					return slot;
				}
				continue;
			}
			
			// The radius grows even when the spot turns out to be blocked, so the next index
			// starts further out.
			radius += spacing + claimant.getShip().getCollisionRadius();
			slot.radius = radius;

			slot.distance = spacing + 100 * slot.index + 100;
			slot.distance = spacing;
			Vector2f positionOnCircleAtFacing = Utils.getUnitVector(slot.facing);
			positionOnCircleAtFacing.scale(slot.radius);
			Vector2f.add(anchor.getLocation(), positionOnCircleAtFacing, positionOnCircleAtFacing);
			
			// If slot is blocked, don't use it unless we're a fighter wing
			if (claimant.isFighterWing() || slotIndex >= SLOT_COUNT || !AIUtils.isBlocked(claimant.getShip(), positionOnCircleAtFacing))
			{
				slot.position = positionOnCircleAtFacing;
				slot.occupant = claimant;

				return slot;
			}
			continue;
		}
		
		// Reached when every tried spot was blocked or occupied.
		return null;
	}

	public Zone getOrCreateZone(CombatFleetManager.DeployedFleetMember member)
	{
		Zone zone = zones.get(member);
		if (zone == null)
		{
			zone = new Zone();
			zones.put(member, zone);
		}
		
		return zone;
	}
	
	public Zone getZone(Ship ship)
	{
		// Returns null for ships that are not deployed members; otherwise the zone is created if
		// it does not exist yet.
		CombatFleetManager.DeployedFleetMember member = fleetManager.getDeployedFleetMember(ship);
		if (member == null)
			return null;

		return getOrCreateZone(member);
	}
}
