/*
 * Describes one command given by a BattleGroup: an order type plus at most one target, which is a
 * point, a deployed fleet member or a battle objective. Each constructor sets only one target and
 * leaves the others null. getFocusLocation turns the target that is set into a map position, and
 * getDescription builds the display label from the type and the target's name. There are no
 * setters, so the type and target stay fixed once the order is built.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.entities.BattleObjective;

import org.lwjgl.util.vector.Vector2f;

public class CombatOrder
{
	
	public static enum OrderType
	{
		MOVE, CAPTURE, 
		ATTACK, DEFEND, 
		ENGAGE, RETREAT, REPAIR_AND_REFIT,
	}

	private OrderType orderType;
	private Vector2f targetPosition;
	private CombatFleetManager.DeployedFleetMember targetMember;
	private BattleObjective objective;
	private BattleGroup commander;

	/**
	 * No target is set here, so getFocusLocation returns null and the description gets an empty
	 * target name.
	 */
	public CombatOrder(BattleGroup commander, OrderType order)
	{
		this.commander = commander;
		this.orderType = order;
	}

	public CombatOrder(BattleGroup commander, OrderType order, Vector2f targetPosition)
	{
		this.commander = commander;
		this.orderType = order;
		this.targetPosition = targetPosition;
	}

	public CombatOrder(BattleGroup commander, OrderType order, CombatFleetManager.DeployedFleetMember target)
	{
		this.commander = commander;
		this.orderType = order;
		this.targetMember = target;
	}

	public CombatOrder(BattleGroup commander, OrderType order, BattleObjective target)
	{
		this.commander = commander;
		this.orderType = order;
		objective = target;
	}

	public OrderType getOrder()
	{
		return orderType;
	}

	public Vector2f getTargetPosition()
	{
		return targetPosition;
	}

	public CombatFleetManager.DeployedFleetMember getTargetMember()
	{
		return targetMember;
	}

	public BattleObjective getObjective()
	{
		return objective;
	}

	/**
	 * Location of the order's target: the position, else the member, else the objective.
	 */
	public Vector2f getFocusLocation()
	{
		if (targetPosition != null)
			return targetPosition;
		if (targetMember != null)
			return targetMember.getLocation();
		if (objective != null)
			return objective.getLocation();
		return null;
	}

	public String getDescription()
	{
		// A member target takes precedence over an objective. With neither set, the name stays
		// empty, so ATTACK on a point prints only its prefix.
		String objectiveName = "";
		if (targetMember != null)
		{
			FleetMember member = targetMember.getMember();
			// Ships are named by their ship name; any other member type gets the hull name, the
			// variant display name and a fixed suffix.
			if (member.getType() == com.fs.starfarer.api.fleet.FleetMemberType.SHIP)
			{
				objectiveName = member.getShipName();
			}
			else
			{
				objectiveName = member.getVariant().getHullSpec().getHullName() + " " + member.getVariant().getDisplayName() + " 联队";
			}
		}
		else if (objective != null)
		{
			objectiveName = objective.getDisplayName();
		}
		switch (orderType)
		{
			case MOVE:
				return "移动到目的地";
			case CAPTURE:
				// Needs a non-null commander whenever an objective is set. An objective already
				// owned by the commander's side gets a different prefix than one still to be
				// taken.
				if (objective != null && objective.getOwner() == commander.getOwner())
					return "防守 " + objectiveName;
				return "捕获 " + objectiveName;
			case ATTACK:
				return "攻击 " + objectiveName;
			case DEFEND:
				return "防守位置";
			case ENGAGE:
				return "搜索 & 摧毁";
			case RETREAT:
				return "撤退";
			case REPAIR_AND_REFIT:
				return "返回母舰 (" + objectiveName + ")";
		}
		return "IDLE";
	}
}
