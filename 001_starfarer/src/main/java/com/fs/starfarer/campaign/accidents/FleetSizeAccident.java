/*
 * Generates an accident when the fleet's used fleet points pass a fixed limit of 500.
 * createAccident rates the points against that limit through the inherited getRiskLevel and
 * returns null on NONE. Otherwise it builds an AccidentReport whose losses grow with severity:
 * random losses for MINOR, random losses plus a ship-and-cargo loss for MAJOR, and a larger
 * ship-and-cargo loss plus random losses for CRITICAL.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class FleetSizeAccident extends CargoFleetAccident {

	public FleetSizeAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}
	
	/**
	 * Rates severity inline from the same inputs computeSeverity uses, instead of calling it.
	 */
	public AccidentReport createAccident(AccidentContext context) {
		float prc = fleet.getFleetPointsUsed();
		float max = 500f;
		
		AccidentSeverity severity = getRiskLevel(prc, max);
		
		if (severity == AccidentSeverity.NONE) return null;
		
		String cause = buildCauseText(severity);
		
		AccidentReport report = new AccidentReport(severity, cause, getTitle(context), getDescription(context));
		
		if (severity == AccidentSeverity.MINOR) {
			applyRandomLosses(report, true, true, true, 0.25f, 0.5f);
			// MINOR applies the random losses twice.
			applyRandomLosses(report, true, true, true, 0.25f, 0.5f);
		} else if (severity == AccidentSeverity.MAJOR) {
			applyRandomLosses(report, true, true, true, 0.25f, 0.5f);
			applyShipAndCargoLoss(report, 0.25f);
		} else {
			// The ship loss doubles when used points exceed twice the limit; 1200 points against
			// 500 give 1 instead of 0.5.
			float shipLost = 0.5f;
			if (prc > max * 2) shipLost = 1f;
			applyShipAndCargoLoss(report, shipLost);
			applyRandomLosses(report, true, true, true, 0.25f, 0.5f);
		}
		
		return report;
	}
	
	/**
	 * MINOR returns a complete sentence on its own. MAJOR and CRITICAL append one randomly chosen
	 * consequence to a cause ending in a space. With a single cause entry the first draw always
	 * picks index 0, but it still advances the Random.
	 */
	private String buildCauseText(AccidentSeverity severity) {
		String[] causes = null;
		String[] lossex = null;
		
		if (severity == AccidentSeverity.MINOR) {
			causes = new String[] {
					"您的人员安排不正确使得后勤不能有效支持, 导致一些常规的维护任务将被撤销"
			};
			return causes[(int) (causes.length * random.nextDouble())];
		}
		if (severity == AccidentSeverity.MAJOR) {
			causes = new String[] {
					"重要的维修任务由于安排错误被取消, 造成 "
			};
			lossex = new String[] {
					"一艘舰船的人工重力发生器出现故障, 造成生命维持系统故障",
					"并导致一搜舰船反应堆的安全壳被暂时关闭",
					"导致舰船出现辐射泄漏"
			};
			return causes[(int) (causes.length * random.nextDouble())] + lossex[(int) (lossex.length * random.nextDouble())];
		}
		if (severity == AccidentSeverity.CRITICAL) {
			causes = new String[] {
					"关键维修任务没有及时完成, 造成 "
			};
			lossex = new String[] {
					"船上的人造重力产生的临时故障, 并造成了重大的生命支持系统出现故障",
					"导致舰船的反应堆安全壳关闭",
					"并导致舰船由于严重辐射并切断联系"
			};
			return causes[(int) (causes.length * random.nextDouble())] + lossex[(int) (lossex.length * random.nextDouble())];
		}
		
		return "发生不明事故, 导致";
	}
	
	
	/**
	 * Gives the same rating createAccident computes, without building a report.
	 */
	public AccidentSeverity computeSeverity(AccidentContext context) {
		float numFP = fleet.getFleetPointsUsed();
		float maxFP = 500f;
		if (maxFP < 10) maxFP = 10;
		
		return getRiskLevel(numFP, maxFP);
	}

	public String getTitle(AccidentContext context) {
		return "舰队数量超过指挥能力";
	}

	public String getDescription(AccidentContext context) {
		return "自毁多余舰船, 或提高你的指挥等级才能够有效控制更大的舰队";
	}
	
}
