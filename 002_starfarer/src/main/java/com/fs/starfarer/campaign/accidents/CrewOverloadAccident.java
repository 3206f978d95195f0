/*
 * Rates the risk of carrying more crew and marines than the fleet's personnel capacity. At a
 * nonzero severity it builds an AccidentReport that removes people and adds random losses.
 * createAccident first asks computeSeverity for a level and sizes the loss from the excess. It
 * then fills the report through the inherited CargoFleetAccident helpers, with buildCause giving
 * the cause text from the same Random.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class CrewOverloadAccident extends CargoFleetAccident {

	public CrewOverloadAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	@Override
	public AccidentReport createAccident(AccidentContext context) {

		float ext = cargo.getTotalCrew() + cargo.getMarines();
		// The excess is measured against the raw capacity; the floor of 10 applies only to the
		// severity rating.
		float extra = ext - cargo.getMaxPersonnel();
		
		AccidentSeverity level = computeSeverity(context);
		if (level == AccidentSeverity.NONE) return null;
		
		float lose = 0;
		// Each level takes a share of the excess, but no less than a fixed count capped at the
		// excess; e.g. MINOR with 40 extra gives max(2, 3) = 3, with 100 extra max(5, 3) = 5, and
		// with 2 extra max(0.1, 2) = 2.
		switch (level) {
		case MINOR:
			lose = Math.max(extra * 0.05f, Math.min(extra, 3f));
			break;
		case MAJOR:
			lose = Math.max(extra * 0.1f, Math.min(extra, 7f));
			break;
		case CRITICAL:
			lose = Math.max(extra * 0.25f, Math.min(extra, 10f));
			break;
		default:
			break;
		}
		
		String cause = buildCause(level);
		AccidentReport accident = new AccidentReport(level, cause,
				getTitle(context), getDescription(context));

		if (level == AccidentSeverity.MINOR) {
			// The loss is truncated to an int, so 3.9 removes 3.
			loseMarinesAndCrew(accident, (int) lose);
			applyRandomLosses(accident, true, true, false, 0.25f, 0.5f);
		} else if (level == AccidentSeverity.MAJOR) {
			loseMarinesAndCrew(accident, (int) lose);
			applyRandomLosses(accident, true, true, false, 0.25f, 0.5f);
		} else {
			loseMarinesAndCrew(accident, (int) lose);
			applyRandomLosses(accident, true, true, false, 0.25f, 0.5f);
		}
		return accident;
	}
	
	private String buildCause(AccidentSeverity level){
		String[] faults = null;
		String[] extensions = null;
		if (level == AccidentSeverity.MINOR){
			faults = new String[]{"临时生命支持系统 ", "临时的船员真空密封室 ", "临时住所 "};
			extensions = new String[]{"在休息时间发生空气缓慢泄露", "需要紧急维修", "出现短暂故障"};
			// nextDouble is below 1, so the scaled value truncates to an index from 0 to length
			// minus one.
			String consequence = faults[(int) (faults.length * random.nextDouble())] +
								 extensions[(int) (extensions.length * random.nextDouble())];
			return consequence + ", 导致";
		} else if (level == AccidentSeverity.MAJOR){
			faults = new String[]{"临时生命支持系统 ", "临时的船员真空密封室 ", "临时住所 "};
			extensions = new String[]{"遭受长时间的意外停机", "压力下降"};
			String consequence = faults[(int) (faults.length * random.nextDouble())] +
								 extensions[(int) (extensions.length * random.nextDouble())];
			return consequence + ", 导致";
		} else if (level == AccidentSeverity.CRITICAL){
			faults = new String[]{"临时生命支持系统 ", "临时的船员真空密封室 ", "临时住所 "};
			extensions = new String[]{"遭受灾难性的减压爆炸", "接触到意外的辐射"};
			String consequence = faults[(int) (faults.length * random.nextDouble())] +
								 extensions[(int) (extensions.length * random.nextDouble())];
			return consequence + ", 导致";
		} else {
			return "发生不明事故，导致";
		}
        
    }

	@Override
	public AccidentSeverity computeSeverity(AccidentContext context) {
		float cargoTotal = cargo.getTotalCrew() + cargo.getMarines();
		float max = cargo.getMaxPersonnel();
		// Flooring capacity at 10 means 12 people against a capacity of 4 are rated as 12 against
		// 10.
		if (max < 10) max = 10;
		return getRiskLevel(cargoTotal, max);
	}

	@Override
	public String getTitle(AccidentContext context) {
		return "人员超载";
	}

	@Override
	public String getDescription(AccidentContext context) {
		return "卸载多余的人员，或获得更多的船只来提高你的舰队的载人能力";
	}

}
