/*
 * Generates an accident from how many days the fleet has gone without supplies, read from the
 * AccidentContext. rateSeverity maps the day count to a tier, and buildAccident returns null on
 * NONE. Otherwise it builds an AccidentReport with a cause from pickCause and tier-specific
 * losses: a cargo or crew loss for MINOR, a cargo loss between two batches of random losses for
 * MAJOR, and a ship loss scaled by days for CRITICAL. Each tier ends with the same random-loss
 * call.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class SupplyShortageAccident extends AccidentGenerator {

	public SupplyShortageAccident(FleetData playerFleet, CargoData cargo, Random random) {
		super(cargo, playerFleet, random);
	}
	
	
	public AccidentReport buildAccident(AccidentContext context) {
		AccidentSeverity severity = rateSeverity(context);
		if (severity == AccidentSeverity.NONE) return null;
		
		String cause = pickCause(severity);
		
		AccidentReport report = new AccidentReport(severity, cause, getTitle(context), getDescription(context));
		
		if (severity == AccidentSeverity.MINOR) {
			// Draws above 0.66 and draws above 0.33 both take a cargo loss of 2.5 to 5 percent of
			// capacity, at least 1; capacity 400 with a draw of 0.5 gives 15. The rest lose 1 to 2
			// percent of total crew, at least 1; 150 crew with 0.5 give 2.
			float rnd = random.nextFloat();
			if (rnd > 0.66f) {
				int amount = (int) (cargo.getMaxCapacity() * (0.025f + 0.025f * random.nextFloat()));
				if (amount < 1) amount = 1;
				addCargoLoss(report, (float) amount);
			} else if (rnd > 0.33f) {
				int amount = (int) (cargo.getMaxCapacity() * (0.025f + 0.025f * random.nextFloat()));
				if (amount < 1) amount = 1;
				addCargoLoss(report, amount);
			} else {
				int amount = (int) (cargo.getTotalCrew() * (0.010f + 0.010f * random.nextFloat()));
				if (amount < 1) amount = 1;
				addCrewLoss(report, amount);
			}
			addLosses(report, true, true, true, 0.25f, 0.5f);
		} else if (severity == AccidentSeverity.MAJOR) {
				// MAJOR calls addLosses once in the three-argument form before the cargo loss and
				// once in the five-argument form after it.
				addLosses(report, true, true, true);
				if (random.nextFloat() > 0.5f) {
					int amount = (int) (cargo.getMaxCapacity() * (0.025f + 0.025f * random.nextFloat()));
					if (amount < 1) amount = 1;
					addCargoLoss(report, (float) amount);
				} else {
					int amount = (int) (cargo.getMaxCapacity() * (0.025f + 0.025f * random.nextFloat()));
					if (amount < 1) amount = 1;
					addCargoLoss(report, amount);
				}
				addLosses(report, true, true, true, 0.25f, 0.5f);
				
		} else {
			// critical
			float extra = Math.max(0, (context.daysWithoutSupplies - 10f) / 30f);
			// The ship loss grows by 1/30 for each day past 10, so 16 days give 0.2 and 40 days
			// give 1.
			addShipLoss(report, extra);
			addLosses(report, true, true, true, 0.25f, 0.5f);
		}
		
		return report;
	}
	
	/**
	 * Each tier holds one cause, so the index is always 0, yet the draw still advances the shared
	 * Random.
	 */
	private String pickCause(AccidentSeverity severity) {
		String[] strs = null;
		if (severity == AccidentSeverity.MINOR) {
			strs = new String[] {
					"缺乏补给进行日常维护而导致事故",
				};
		} else if (severity == AccidentSeverity.MAJOR) {
			strs = new String[] {
					"缺乏补给进行重点维护而导致事故"
			};
		} else {
			strs = new String[] {
					"缺乏补给进行急救维修而导致事故"
			};
		}
		
		return strs[(int) (strs.length * random.nextDouble())];
	}
	
	/**
	 * The thresholds are exclusive: 5 days give NONE, 6 give MINOR, 11 give MAJOR and 16 give
	 * CRITICAL.
	 */
	public AccidentSeverity rateSeverity(AccidentContext context) {
		AccidentSeverity severity = AccidentSeverity.NONE;
		if (context.daysWithoutSupplies > 15) {
			severity = AccidentSeverity.CRITICAL;
		} else if (context.daysWithoutSupplies > 10) {
			severity = AccidentSeverity.MAJOR;
		} else if (context.daysWithoutSupplies > 5) {
			severity = AccidentSeverity.MINOR;
		}
		return severity;
	}

	public String getTitle(AccidentContext context) {
		return "缺少补给";
	}

	public String getDescription(AccidentContext context) {
		return "获得更多补给," +
				"}或在绝境中自毁你的一艘船来获得补给.";
	}

}
