/*
 * Rates the risk of carrying more fuel than the fleet's fuel capacity. At a nonzero severity it
 * builds an AccidentReport that dumps part of the excess and harms crew or ships at higher levels.
 * Random losses are added on top. createAccident rates the load the same way as computeSeverity,
 * then buildCause and the inherited loss helpers fill the report, all drawing from the same
 * Random.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class FuelOverloadAccident extends CargoFleetAccident {

	public FuelOverloadAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	@Override
	public AccidentReport createAccident(AccidentContext context) {
		
		float fuel = cargo.getFuel();
		float max = cargo.getMaxFuel();
		if (max < 10) max = 10;
		float extra = fuel - max;
		// Floors max at 10 as computeSeverity does, so the two rate a small fleet the same way.
		AccidentSeverity level = getRiskLevel(fuel, max);
		
		if (level == AccidentSeverity.NONE) return null;
		
		String cause = buildCause(level);
		AccidentReport accident = new AccidentReport(level, cause,
				getTitle(context), getDescription(context));

		if (level == AccidentSeverity.MINOR) {
			// MINOR dumps a quarter of the excess, at least min(excess, 10); e.g. excess 100 gives
			// 25 and excess 4 gives 4.
			loseFuel(accident, (int) Math.max(extra * 0.25f, Math.min(extra, 10f)));
			applyRandomLosses(accident, true, false, true, 0.25f, 0.5f);
		} else if (level == AccidentSeverity.MAJOR) {
			// MAJOR takes 40% of the excess with the same floor, so excess 100 loses 40.
			loseFuel(accident, (int) Math.max(extra * 0.4f, Math.min(extra, 10f)));
			// Loses 0.5% to 1% of the crew, at least one.
			loseMarinesAndCrew(accident, (int) Math.max(1, cargo.getTotalCrew() * (0.005f + random.nextFloat() * 0.005f)));
			applyRandomLosses(accident, true, false, true, 0.25f, 0.5f);
		} else {
			// more than twice the capacity in excess fuel destroys ships instead of damaging one
			if (extra > max * 2f) {
				destroyShip(accident, 99999, true, true, true);
			} else {
				damageShip(accident, true, true, true);
			}
			// CRITICAL dumps half the excess, still at least min(excess, 10).
			loseFuel(accident, (int) Math.max(extra * 0.5f, Math.min(extra, 10f)));
			applyRandomLosses(accident, true, false, true, 0.25f, 0.5f);
		}

		return accident;
	}
	
	private String buildCause(AccidentSeverity level){
		String[] faults = new String[]{"临时燃料电池", "阀门的密封", "一个临时控制力场"};
		String extensions[] = null; 
		// MINOR and MAJOR share the milder outcome phrases, and CRITICAL draws from the harsher
		// ones.
		if (level == AccidentSeverity.MINOR || level == AccidentSeverity.MAJOR){
			extensions = new String[]{" 造成缓慢泄漏", " 需要紧急维修"};
		} else if (level == AccidentSeverity.CRITICAL){
			extensions = new String[]{" 遭遇灾难性的失败", " 崩溃了", " 爆炸了"};
		} else {
			extensions = new String[]{" 遭遇未知问题"};
		}
		String initial = faults[(int) (faults.length * random.nextDouble())];
		String fault = initial + extensions[(int) (extensions.length * random.nextDouble())];
		
		return fault + ", 导致";
	}

	@Override
	public AccidentSeverity computeSeverity(AccidentContext context) {
		float fuel = cargo.getFuel();
		float max = cargo.getMaxFuel();
		// With the floor, a fleet with no fuel capacity is rated against 10 units.
		if (max < 10) max = 10;
		AccidentSeverity fuelLevel = getRiskLevel(fuel, max);
		return fuelLevel;
	}

	@Override
	public String getTitle(AccidentContext context) {
		return "燃料超载";
	}
	
	@Override
	public String getDescription(AccidentContext context) {
		return "处理掉多余的燃料，或提高更多的船只去提高你的舰队的燃料容量";
	}

}
