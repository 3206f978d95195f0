/*
 * Supplies cause text, title and advice for fighter wing accidents. computeSeverity always gives
 * NONE and createAccident returns null, so no report comes from it.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class FighterWingAccident extends CargoFleetAccident {

	public FighterWingAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	@Override
	public AccidentReport createAccident(AccidentContext context) {
		return null;
	}
	
	private String buildCause(AccidentSeverity level, boolean flagship) {
		String[] fault = new String[]{
				"因微型制造器的生产混乱产出了无法使用的战机框架",
				"由于作战宙域巡逻安排出错，多个战机联队的执勤准备安排出现纠纷，",
				"一架战机因发生火控系统故障而进行紧急着舰"};
		// Picks an index from 0 to 2 with the shared Random.
		String one = fault[(int) (fault.length * random.nextDouble())];
		return one + " 导致了";
	}
	
	@Override
	public AccidentSeverity computeSeverity(AccidentContext context) {
		return AccidentSeverity.NONE;
	}
	
	@Override
	public AccidentSeverity getRiskLevel(float bad, float good) {
		// Rates load against capacity as a ratio: 1 or less is NONE, and anything above, e.g. 30
		// against 20 giving 1.5, is MINOR.
		float f = bad / good;
		if (f <= 1f) return AccidentSeverity.NONE;
		
		if (f <= 1.25f) return AccidentSeverity.MINOR;
		if (f <= 1.5f) return AccidentSeverity.MINOR;
		return AccidentSeverity.MINOR;
	}

	@Override
	public String getTitle(AccidentContext context) {
		return null;
	}

	@Override
	public String getDescription(AccidentContext context) {
		return "减少战斗机编队的数量或添置更多拥有机库的船只";
	}

}
