package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.campaign.CampaignEngine;

/**
 * A fleet's upkeep: ships recover CR and hull over the days, paying for it in supplies.
 */
public class LogisticsModule {

	private CampaignFleet fleet;

	public LogisticsModule(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	/**
	 * Supplies per day while the member recovers CR: its supplies per percent of CR times the
	 * percent it recovers in a day.
	 */
	public static float getRecoverySupplyUsePerDay(FleetMember member) {
		return member.getSuppliesPerPercentCR() * member.getStats().getBaseCRRecoveryRatePercentPerDay().getModifiedValue();
	}

	public float getFuelCostPerLightYear() {
		return fleet.getFleetData().getFuelPerLightYear();
	}

	/** Some member that can be repaired is below its max CR or has hull damage. */
	public boolean repairsNeeded() {
		for (FleetMember member : fleet.getFleetData().getMembers()) {
			if (!member.canBeRepaired()) continue;
			if (member.needsRepairs() || member.getRepairTracker().getBaseCR() < member.getRepairTracker().getMaxCR()) return true;
		}
		return false;
	}

	/**
	 * Each member that needs it recovers CR at its daily rate while the fleet has the supplies
	 * to pay for the days passed.
	 */
	public void advance(float amount) {
		if (amount <= 0) return;
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		CargoData cargo = fleet.getFleetData().getCargo();
		for (FleetMember member : fleet.getFleetData().getMembers()) {
			if (!member.canBeRepaired()) continue;
			RepairTracker tracker = member.getRepairTracker();
			float missing = tracker.getMaxCR() - tracker.getBaseCR();
			if (missing <= 0) continue;
			float rate = member.getStats().getBaseCRRecoveryRatePercentPerDay().getModifiedValue() / 100f;
			float cost = getRecoverySupplyUsePerDay(member) * days;
			if (cargo.getSupplies() < cost) continue;
			cargo.removeSupplies(cost);
			tracker.applyCREvent(Math.min(missing, rate * days), "recovery");
		}
	}
}
