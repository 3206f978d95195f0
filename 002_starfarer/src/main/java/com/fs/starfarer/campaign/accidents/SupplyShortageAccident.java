/*
 * Turns days spent without supplies into an accident whose severity grows with the count. It
 * builds an AccidentReport whose losses depend on that level: a small loss of one kind at MINOR, a
 * damaged ship plus cargo or fuel at MAJOR, and a share of the crew at CRITICAL. computeSeverity
 * reads only context.daysWithoutSupplies, and every random choice comes from the shared Random.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class SupplyShortageAccident extends CargoFleetAccident {

	public SupplyShortageAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	@Override
	public AccidentReport createAccident(AccidentContext context) {
		AccidentSeverity level = computeSeverity(context);
		if (level == AccidentSeverity.NONE) return null;
		
		
		String cause = buildCause(level);
		AccidentReport accident = new AccidentReport(level, cause,
				getTitle(context), getDescription(context));

		if (level == AccidentSeverity.MINOR) {
			// lose some cargo, or some fuel, or some crew
			float roll = random.nextFloat();
			// Each branch is taken about a third of the time: above 0.66 loses cargo, above 0.33
			// fuel, otherwise crew.
			if (roll > 0.66f) {
				// The loss is 2.5% to 5% of cargo capacity, at least 1; e.g. capacity 400 gives 10
				// to 19 after truncation.
				int amount = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (amount < 1) amount = 1;
				loseCargo(accident, amount);
			} else if (roll > 0.33f) {
				// The fuel amount is also scaled by cargo capacity, not by fuel capacity.
				int amount = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (amount < 1) amount = 1;
				loseFuel(accident, amount);
			} else {
				// The loss is 1% to 2% of crew, at least 1, so 50 crew lose 1.
				int amount = (int) (cargo.getTotalCrew() * (0.01f + random.nextFloat() * 0.01f));
				if (amount < 1) amount = 1;
				loseMarinesAndCrew(accident, amount);
			}
			applyRandomLosses(accident, true, true, true, 0.25f, 0.5f);
		} else if (level == AccidentSeverity.MAJOR) {
			// damage a ship, then lose some cargo or some fuel
			damageShip(accident, true, true, true);
			// A coin flip on the shared Random picks cargo or fuel, each sized at 2.5% to 5% of
			// cargo capacity.
			if (random.nextFloat() > 0.5f) {
				int amount = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (amount < 1) amount = 1;
				loseCargo(accident, amount);
			} else {
				int amount = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (amount < 1) amount = 1;
				loseFuel(accident, amount);
			}
			applyRandomLosses(accident, true, true, true, 0.25f, 0.5f);
		} else {
			// crew losses scale with the days spent without supplies past the tenth
			float crewSevereness = (float) Math.max(0, (context.daysWithoutSupplies - 10f ) / 30f);
			loseCrewFraction(accident, crewSevereness);
			applyRandomLosses(accident, true, true, true, 0.25f, 0.5f);
		}
		return accident;
	}

	private String buildCause(AccidentSeverity level) {
		String[] causes;
        if (level == AccidentSeverity.MINOR){
        	causes = new String[] {"缺乏补给进行日常维护而导致事故"}; 
        } else if (level == AccidentSeverity.MAJOR){
        	causes = new String[] {"缺乏补给进行重点维护而导致事故"}; 
        } else {
        	causes = new String[] {"缺乏补给进行急救维修而导致事故"};
        }
        // Each array has one entry, so the index is always 0, yet a draw is still taken from the
        // shared Random.
        return causes[(int) (causes.length * random.nextDouble())];
    }
	
	@Override
	public AccidentSeverity computeSeverity(AccidentContext context) {
		AccidentSeverity level = AccidentSeverity.NONE;
		
		// The thresholds are strict: 5 days is NONE, 6 is MINOR, 11 is MAJOR and 16 is CRITICAL.
		if (context.daysWithoutSupplies > 15) {
			level = AccidentSeverity.CRITICAL;
		} else if (context.daysWithoutSupplies > 10) {
			level = AccidentSeverity.MAJOR;
		} else if (context.daysWithoutSupplies > 5) {
			level = AccidentSeverity.MINOR;
		}
		
		return level;
	}

	@Override
	public String getTitle(AccidentContext context) {
		return "缺少补给";
	}
	
	@Override
	public String getDescription(AccidentContext context) {
		return "获得更多补给，或在绝境中自毁你的一艘船来获得补给。";
	}
}
