/*
 * Runs a periodic economy recalculation spread over many frames. Time builds up while waiting, and
 * once at least 1 has passed, an ordered task list is built. One task is advanced per frame until
 * the list empties, and then the stepper waits again. The list opens with a connection-weight
 * update and a demand/stability/price pass, then has six tasks for each primary economic commodity
 * in tier order, and closes with the demand/stability/price pass again. The time gap at the
 * trigger sets the fraction that the contract tasks receive.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.profiler.Profiler;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.contract.ContractEconomy;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContractEconomyStepper implements DoNotObfuscate {
	public static enum State implements DoNotObfuscate {
		WAITING,
		DOING_TASKS,
	}
	
	protected List<MultiFrameTask> tasks = null;
	private ContractEconomy contractEconomy;
	private State state = State.WAITING;
	/**
	 * Starting at 1 makes the first nextFrame call with a non-negative delta start a pass at once.
	 */
	private float elapsed = 1f;
	private float timeForLastCalc = 1f;
	private int steps = 0;
	
	public ContractEconomyStepper(ContractEconomy contractEconomy) {
		this.contractEconomy = contractEconomy;
	}
	
	public ContractEconomy getContractEconomy() {
		return contractEconomy;
	}

	public void setContractEconomy(ContractEconomy contractEconomy) {
		this.contractEconomy = contractEconomy;
	}

	/**
	 * Accumulates elapsed time; once at least 1 has passed, builds a new task list
	 * and then advances the first pending task on each call until all are done.
	 */
	public void nextFrame(float delta) {
		// Time also builds up during a pass, so a pass lasting 1.2 leaves elapsed at or above 1
		// and the next pass starts on the first frame after it ends.
		elapsed += delta;
		ContractEconomy.DEBUG = false;
		
		if (state == State.WAITING) {
			Profiler.begin("Waiting");
			if (elapsed >= 1f) {
				state = State.DOING_TASKS;
				tasks = null;
				
				// Keeps the real gap so createTasks can scale the fraction, for example 1.5 rather
				// than 1.
				timeForLastCalc = elapsed;
				elapsed = 0f;
			}
			Profiler.end();
		}
		
		// This is not an else branch, so the frame that leaves WAITING also builds the list and
		// advances its first task.
		if (state == State.DOING_TASKS) {
			if (tasks == null) {
				createTasks();
			}
			
			if (isDone()) {
				return;
			}
			
			Profiler.begin("Stepping economy");
			
			MultiFrameTask task = tasks.get(0);
			Profiler.begin("Task: " + task.getClass().getSimpleName());
			task.advance(delta);
			Profiler.end();
			if (task.isDone()) {
				// A task stays at the head across frames until it reports done, so one task may
				// take many frames.
				tasks.remove(0);
			}
			
			if (tasks.isEmpty()) {
				// The empty list is kept, so isDone stays true until the next trigger sets tasks
				// to null.
				state = State.WAITING;
			}
			Profiler.end();
		}
	}
	
	private void createTasks() {
		tasks = new ArrayList<MultiFrameTask>();
		
		tasks.add(new UpdateConnectionWeightsTask(contractEconomy.getEconomy()));
		tasks.add(new UpdateDemandMetConditionsStabilityPriceMult(contractEconomy));
		
		
		// Keeps primary commodities without the "nonecon" tag.
		List<CommoditySpec> demandClasses = new ArrayList<CommoditySpec>();
		for (String id : contractEconomy.getEconomy().getAllCommodityIds()) {
			CommoditySpec spec = (CommoditySpec) contractEconomy.getEconomy().getCommoditySpec(id); 
			if (!spec.isPrimary()) continue;
			if (spec.hasTag("nonecon")) continue;
			demandClasses.add(spec);
		}
		// Sorts by ascending economy tier. Collections.sort is stable, so commodities with equal
		// tiers keep the order of getAllCommodityIds.
		Collections.sort(demandClasses, new Comparator<CommoditySpec>() {
			public int compare(CommoditySpec arg0, CommoditySpec arg1) {
				return (int) Math.signum(arg0.getEconomyTier() - arg1.getEconomyTier());
			}
		});
		
		// For a gap of 2, the fraction is 2 / ECONOMY_INTERVAL_IN_GAME_DAYS, which is twice the
		// value for a gap of 1.
		float fraction = Math.max(timeForLastCalc, 1f) / Economy.ECONOMY_INTERVAL_IN_GAME_DAYS;
		steps++;
		
		for (CommoditySpec spec : demandClasses) {
			// Tasks are keyed by demand class rather than spec id, so specs that share a class
			// each add a group for that class.
			String commodityId = spec.getDemandClass();
			tasks.add(new ReapplyConditionsTask(contractEconomy.getEconomy()));
			tasks.add(new UpdateOutpostRelatedDemandTask(contractEconomy, commodityId));
			tasks.add(new UpdateGreedTask(contractEconomy, commodityId));
			tasks.add(new UpdatePricesTask(contractEconomy.getEconomy(), commodityId));
			tasks.add(new PrepStockpilesTask(contractEconomy, commodityId));
			tasks.add(new ContractsAndBidsTask(contractEconomy, commodityId, fraction));
		}
		
		tasks.add(new UpdateDemandMetConditionsStabilityPriceMult(contractEconomy));
		
		// Temp data is cleared when the list is built, before any task in it runs.
		contractEconomy.getTempData().clear();
	}

	/**
	 * Stays false before the first list exists, while tasks is null.
	 */
	public boolean isDone() {
		if (tasks != null && tasks.isEmpty()) return true;
		return false;
	}
}
