package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.accidents.AccidentReport;
import com.fs.starfarer.campaign.accidents.AccidentRisk;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.CargoOverflowAccident;
import com.fs.starfarer.campaign.accidents.CrewOverloadAccident;
import com.fs.starfarer.campaign.accidents.FighterWingAccident;
import com.fs.starfarer.campaign.accidents.FleetSizeAccident;
import com.fs.starfarer.campaign.accidents.FuelOverloadAccident;
import com.fs.starfarer.campaign.accidents.SupplyShortageAccident;

import java.util.Random;

/**
 * A fleet's upkeep, day by day: the ships use up their supplies and recover CR, paying for it in
 * supplies. The player's fleet also runs its accident risks once a day; the campaign UI shows
 * each accident's report.
 */
public class LogisticsModule {

	private CampaignFleet fleet;
	private float days = 0f;
	// days in a row that the upkeep went unpaid
	private float daysWithoutSupplies = 0f;
	private Random random = new Random();

	public LogisticsModule(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	/**
	 * Supplies per day while the member recovers CR: its supplies per percent of CR times the
	 * percent it recovers in a day.
	 */
	public static float getRecoverySupplyUsePerDay(FleetMember member) {
		// Scales by the rate in percent, matching supplies per percent. For example, 0.5 per
		// percent at 5% a day gives 2.5 supplies a day.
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
	 * Runs a day of logistics for each whole day passed.
	 */
	public void advance(float amount) {
		if (amount <= 0) return;
		// Fractional days build up, and a long step runs several days. For example, 2.5 days run
		// two days and carry 0.5 over.
		days += CampaignEngine.getInstance().getClock().convertToDays(amount);
		while (days >= 1f) {
			days -= 1f;
			advanceDay();
		}
	}

	/**
	 * The day's upkeep is paid first; then each member that needs it recovers a day's CR while
	 * the fleet has the supplies to pay for it.
	 */
	private void advanceDay() {
		CargoData cargo = fleet.getFleetData().getCargo();
		float upkeep = fleet.getTotalSupplyCostPerDay();
		if (cargo.getSupplies() >= upkeep) {
			cargo.removeSupplies(upkeep);
			daysWithoutSupplies = 0f;
		} else {
			// A partial payment takes all the supplies and still counts as a day without supplies.
			// The counter only goes back to zero on a day that is fully paid.
			cargo.removeSupplies(cargo.getSupplies());
			daysWithoutSupplies++;
		}
		// Members are served in fleet order, so when supplies run short the earlier ones recover
		// first.
		for (FleetMember member : fleet.getFleetData().getMembers()) {
			if (!member.canBeRepaired()) continue;
			RepairTracker tracker = member.getRepairTracker();
			float missing = tracker.getMaxCR() - tracker.getBaseCR();
			if (missing <= 0) continue;
			float rate = member.getStats().getBaseCRRecoveryRatePercentPerDay().getModifiedValue() / 100f;
			float cost = getRecoverySupplyUsePerDay(member);
			// Pays only for the part still missing. With a rate of 0.05, 0.02 missing and a cost
			// of 10, it pays 4.
			if (missing < rate) cost *= missing / rate;
			// A member the fleet cannot pay for in full gets no recovery at all that day.
			if (cargo.getSupplies() < cost) continue;
			cargo.removeSupplies(cost);
			tracker.applyCREvent(Math.min(missing, rate), "recovery");
		}
		if (fleet.isPlayerFleet()) runAccidentRisks();
	}

	/** Every accident that the fleet's state brings about today happens. */
	private void runAccidentRisks() {
		FleetData data = fleet.getFleetData();
		CargoData cargo = data.getCargo();
		AccidentContext context = new AccidentContext();
		context.daysWithoutSupplies = daysWithoutSupplies;
		// Every risk is checked every day, and reports are shown in this order.
		AccidentRisk[] risks = {
				new CargoOverflowAccident(data, cargo, random),
				new CrewOverloadAccident(data, cargo, random),
				new FuelOverloadAccident(data, cargo, random),
				new SupplyShortageAccident(data, cargo, random),
				new FleetSizeAccident(data, cargo, random),
				new FighterWingAccident(data, cargo, random)};
		for (AccidentRisk risk : risks) {
			AccidentReport report = risk.createAccident(context);
			if (report != null) CampaignEngine.getInstance().getCampaignUI().showAccidentReport(report);
		}
	}
}
