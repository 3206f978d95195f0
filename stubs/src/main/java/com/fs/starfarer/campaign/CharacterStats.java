/* Plain stand-in for the engine's character stats (level and skills of a person): a character
 * here has a level and no skills, so applying its skill effects to ships, fleets and markets
 * changes nothing. */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.StatBonus;

public class CharacterStats implements MutableCharacterStatsAPI {

	private int level = 1;
	private CampaignFleetAPI fleet;
	private StatBonus travelSpeedBonus = new StatBonus();

	public int getLevel() {
		return level;
	}

	/** The fleet whose commander this character is; null when none. */
	public void setFleet(CampaignFleetAPI fleet) {
		this.fleet = fleet;
	}

	/** Skills that act on the captain's own ship. */
	public void applyPersonalToStats(MutableShipStatsAPI stats, HullSize hullSize) {
	}

	public void applyPersonalAfterShipCreationToShip(ShipAPI ship) {
	}

	/** Skills of a fleet commander that act on every ship of the fleet. */
	public void applyFleetwideToStats(MutableShipStatsAPI stats, HullSize hullSize) {
	}

	/** Bonus to the travel speed of the fleet this character commands. */
	public StatBonus getTravelSpeedBonus() {
		return travelSpeedBonus;
	}

	public void refreshCharacterStatsEffects(boolean force) {
	}

	public void refreshGovernedOutpostEffects(MarketAPI market) {
	}

	public void refreshAllOutpostsEffects(MarketAPI market) {
	}
}
