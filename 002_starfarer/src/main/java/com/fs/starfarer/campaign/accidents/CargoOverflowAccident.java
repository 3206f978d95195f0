/*
 * Raises an accident when the cargo space used exceeds capacity. computeSeverity rates the ratio
 * through getRiskLevel, and createAccident returns null at NONE; otherwise it builds a report with
 * a randomly assembled message and applies losses that grow with severity. The cargo loss is sized
 * from the overflow itself, while fuel and crew overflow go through applyRandomLosses with cargo
 * loss turned off.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class CargoOverflowAccident extends CargoFleetAccident {

	/**
	 * Takes the fleet before the cargo, the reverse of the superclass constructor.
	 */
	public CargoOverflowAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}
	

	
	public AccidentReport createAccident(AccidentRisk.AccidentContext context) {
		AccidentSeverity risk = computeSeverity(context);
		if (risk == AccidentSeverity.NONE) return null;
		
		float currUsed = cargo.getSpaceUsed();
		float maxCap = cargo.getMaxCapacity();
		// Absolute overflow in space units, using the unclamped capacity.
		float burden = currUsed - maxCap;
		
		String desc = buildMessage(risk);
		
		AccidentReport accident = new AccidentReport(risk, desc, getTitle(context), getDescription(context));
		
		if (risk == AccidentSeverity.MINOR) {
			applyRandomLosses(accident, false, true, true, 0.25f, 0.50f);
			// At least 25% of the overflow and never less than the smaller of the overflow and 10:
			// an overflow of 100 loses 25 space, and an overflow of 8 loses all 8.
			float pos = Math.max(burden * 0.25f, Math.min(burden, 10));
			loseCargo(accident, pos);
		} else if (risk == AccidentSeverity.MAJOR) {
			// Crew loss is 0.5% to 1% of total crew, at least 1.
			int crewLoss = (int) Math.max(1, cargo.getTotalCrew() * (0.005f + 0.005f * random.nextFloat()));
			loseMarinesAndCrew(accident, crewLoss);
			
			float pos = Math.max(burden * 0.4f, Math.min(burden, 10));
			loseCargo(accident, pos);
			
			applyRandomLosses(accident, false, true, true, 0.25f, 0.50f);
		} else {
			// CRITICAL already means more than twice capacity is used; the ship is destroyed only
			// above three times capacity, for example capacity 100 with 350 used gives an overflow
			// of 250, which is above 200.
			if (burden > maxCap * 2) {
				destroyShip(accident, 99999, true, true, true);
			} else {
				damageShip(accident, true, true, true);
			}
			float pos = Math.max(burden * 0.5f, Math.min(burden, 10));
			if (pos > 1) {
				loseCargo(accident, pos);
			}
			applyRandomLosses(accident, false, true, true, 0.25f, 0.5f);
		}
		
		return accident;
	}
	private String buildMessage(AccidentSeverity risk) {
		String[] firstPart = new String[] {"一个临时的货物箱", "一个简易的集装箱", "一个临时的集装箱"};
		String part = null;
		String[] secondPart;
		if (risk == AccidentSeverity.MINOR) {
			secondPart = new String[] {
					"的磁力固定器出现故障，引起了一起高速碰撞事故，导致",
					" 发生失压，引起了一起高速碰撞事故，导致",
					" 需要紧急维修，导致"};
		} else if (risk == AccidentSeverity.MAJOR) {
			secondPart = new String[] {
					"的磁力固定器出现故障，引起了一起高速碰撞事故，导致",
					" 发生失压，四散的高速破片导致"};
		} else if (risk == AccidentSeverity.CRITICAL) {
			secondPart = new String[] {
					" 发生了灾难性失压，四散的高速残骸碎片冲入了你的舰队航行路径，导致"};
		} else {
			secondPart = new String[] {" 遭遇未知问题"};
		}

		// One fragment is picked uniformly from each array.
		part = firstPart[(int)(firstPart.length * random.nextDouble())];
		return part + secondPart[(int)(secondPart.length * random.nextDouble())];
	}
	
	public AccidentRisk.AccidentSeverity computeSeverity(AccidentRisk.AccidentContext accidentContext) {
		float currUsed = cargo.getSpaceUsed();
		float maxCap = cargo.getMaxCapacity();

		// Capacity is floored at 10, so a small or empty hold never divides by zero.
		if (maxCap < 10) maxCap = 10;
		return getRiskLevel(currUsed, maxCap);
	}


	public String getTitle(AccidentRisk.AccidentContext accidentContext) {
		return "货物超载";
	}
	public String getName() {
		return "临时货舱";
	}
	public String getDescription(AccidentRisk.AccidentContext accidentContext) {
		return "处理多余货物，或用更多的船只来提高你的舰队的货运能力";
	}

}
