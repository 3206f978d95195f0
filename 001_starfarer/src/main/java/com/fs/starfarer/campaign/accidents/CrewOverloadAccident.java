/*
 * Generates an accident when the fleet carries more crew and marines than it can house.
 * buildAccident first asks rateSeverity, which passes the head count and a capacity floored at 10
 * to the inherited severityFor, and returns null on NONE. Otherwise it sizes the crew loss from
 * the excess, picks cause text with the shared Random, and builds an AccidentReport that receives
 * the crew loss followed by random extra losses.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class CrewOverloadAccident extends AccidentGenerator {

	public CrewOverloadAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}
	
	public AccidentReport buildAccident(AccidentContext context) {
		// The excess uses the real capacity, without the floor of 10 that rateSeverity applies.
		float overCapacity = (cargo.getTotalCrew() + cargo.getMarines() - cargo.getMaxPersonnel());
		AccidentSeverity severity = rateSeverity(context);
		if (severity == AccidentSeverity.NONE) return null;
		
		float crewLost = 0;
		
		// Each tier takes the larger of a share of the excess and a fixed count capped at the
		// excess. With 20 extra people, MINOR gives max(1, 3)=3, MAJOR gives max(2, 7)=7 and
		// CRITICAL gives max(5, 10)=10; with 200 extra, CRITICAL gives 50.
		switch (severity) {
		case MINOR:
			crewLost = Math.max(overCapacity * 0.05f, Math.min(overCapacity, 3));
			break;
		case MAJOR:
			crewLost = Math.max(overCapacity * 0.1f, Math.min(overCapacity, 7));
			break;
		case CRITICAL:
			crewLost = Math.max(overCapacity * 0.25f, Math.min(overCapacity, 10));
			break;
		}
		
		String cause = buildCauseText(severity);
		
		AccidentReport report = new AccidentReport(severity, cause, getTitle(context), getDescription(context));
		
		// Every severity adds the same losses here. The tier only changes the crew count, which
		// the int cast truncates, so 7.5 becomes 7.
		if (severity == AccidentSeverity.MINOR) {
			addCrewLoss(report, (int) crewLost);
			addLosses(report, true, true, false, 0.25f, 0.5f);
		} else if (severity == AccidentSeverity.MAJOR) {
			addCrewLoss(report, (int) crewLost);
			addLosses(report, true, true, false, 0.25f, 0.5f);
		} else {
			addCrewLoss(report, (int) crewLost);
			addLosses(report, true, true, false, 0.25f, 0.5f);
		}
		
		return report;
	}
	
	private String buildCauseText(AccidentSeverity severity) {
		String cause = null;
		String[] part1 = null;
		String[] part2 = null;
		
		if (severity == AccidentSeverity.MINOR) {
			part1 = new String[] {
					"临时生命支持系统 ",
					"临时的船员真空密封室 ",
					"临时住所 ",
			};
			part2 = new String[] {
					"在休息时间发生空气缓慢泄露",
					"需要紧急维修",
					"出现短暂故障",
			};
			// (int)(length * nextDouble()) yields an index from 0 to length-1 because nextDouble
			// is below 1; with three entries, 0.7 picks index 2. Each part draws separately, so
			// this consumes two values from the Random.
			cause = part1[(int) (part1.length * random.nextDouble())] + part2[(int) (part2.length * random.nextDouble())];
			return cause + ", 导致";
		}
		if (severity == AccidentSeverity.MAJOR) {
			part1 = new String[] {
					"临时生命支持系统 ",
					"临时的船员真空密封室 ",
					"临时住所 ",
			};
			part2 = new String[] {
					"遭受长时间的意外停机",
					"压力下降",
			};
			cause = part1[(int) (part1.length * random.nextDouble())] + part2[(int) (part2.length * random.nextDouble())];
			return cause + ", 导致";
		}
		if (severity == AccidentSeverity.CRITICAL) {
			part1 = new String[] {
					"临时生命支持系统 ",
					"临时的船员真空密封室 ",
					"临时住所 ",
			};
			part2 = new String[] {
					"遭受灾难性的减压爆炸",
					"接触到意外的辐射",
			};
			cause = part1[(int) (part1.length * random.nextDouble())] + part2[(int) (part2.length * random.nextDouble())];
			return cause + ", 导致";
		}
		
		return "发生不明事故, 导致";
	}
	
	/**
	 * A capacity below 10 is treated as 10, so a fleet with room for 4 is rated as if it had room
	 * for 10.
	 */
	public AccidentSeverity rateSeverity(AccidentContext context) {
		float numCrew = cargo.getTotalCrew() + cargo.getMarines();
		float maxPers = cargo.getMaxPersonnel();
		if (maxPers < 10) maxPers = 10;
		
		return severityFor(numCrew, maxPers);
	}

	public String getTitle(AccidentContext context) {
		return "人员超载";
	}

	public String getDescription(AccidentContext context) {
		return "卸载多余的人员, 或获得更多的船只来提高你的舰队的载人能力";
	}

}
