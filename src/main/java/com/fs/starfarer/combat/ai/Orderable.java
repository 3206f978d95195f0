package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.CombatOrder;

/**
 * An AI that follows the orders given to its battle group.
 */
public interface Orderable {
	/**
	 * ShipAILookup finds implementers by instanceof on the ship's AI.
	 */
	void notifyNewOrderGivenToBattleGroup(CombatOrder order);
}
