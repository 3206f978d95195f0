/*
 * Runs one demand class's contract cycle as a state machine that takes one step per doNextBatch
 * call. It processes existing contracts once, then repeats rounds of contract generation,
 * per-market bidding and bid-result processing. The rounds stop when the results call for a size
 * check and every contract is at or below the minimum size, or after MAX_ITER rounds. It then
 * moves computed incoming amounts, adds them to stockpiles scaled by the constructor's fraction,
 * and reports done.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.contract.Contract;
import com.fs.starfarer.campaign.econ.contract.ContractEconomy;
import com.fs.util.DoNotObfuscate;

import java.util.List;

public class ContractsAndBidsTask extends MultiFrameTask implements DoNotObfuscate {
	public static enum State implements DoNotObfuscate {
		INITIAL_PREP,
		EXISTING,
		GEN_CONTRACTS,
		MAKE_BIDS,
		PROCESS_BID_RESULTS,
		MOVE_TO_PROJECTED,
		ADD_TO_STOCKPILES,
		DONE
	}
	
	/**
	 * Caps the number of generate/bid/process rounds.
	 */
	public static final int MAX_ITER = 200;
	
	private ContractEconomy econ;
	private String demandClass;
	private State state = State.INITIAL_PREP;
	private int iter = 0;
	/**
	 * Used only in the final stockpile step.
	 */
	private float fraction;
	
	private boolean done = false;
	
	private List<Market> markets = null;
	private int marketIndex = 0;
	
	public ContractsAndBidsTask(ContractEconomy econ, String demandClass, float fraction) {
		this.econ = econ;
		this.demandClass = demandClass;
		this.fraction = fraction;
	}
	
	@Override
	public void doNextBatch() {
		// Calls after DONE do nothing.
		if (isDone()) return;
		
		if (state == State.INITIAL_PREP) {
			if (ContractEconomy.DEBUG) {
				System.out.println("");
				System.out.println("-----------------------------------------------------");
				System.out.println("--COMMODITY: " + demandClass + "----------------------");
				System.out.println("-----------------------------------------------------");
			}
			// This state only prints the debug header, but it still uses one call.
			state = State.EXISTING;
			return;
		}
		
		if (state == State.EXISTING) {
			// Existing contracts use a factor of 1, not the fraction.
			econ.processExistingContracts(demandClass, 1f);
			state = State.GEN_CONTRACTS;
			return;
		}
		
		if (state == State.GEN_CONTRACTS) {
			if (ContractEconomy.DEBUG) {
				System.out.println("");
				System.out.println("-----------------------------------");
				System.out.println("---NEW ROUND OF BIDS & CONTRACTS---");
				System.out.println("-----------------------------------");
			}
			
			econ.generateContracts(demandClass);
			state = State.MAKE_BIDS;
			return;
		}
		
		if (state == State.MAKE_BIDS) {
			// The market list is read again at the start of each round and dropped when the round
			// ends. With 10 markets, a round takes 11 calls: ten bid calls and one transition.
			if (markets == null) {
				marketIndex = 0;
				markets = (List<Market>) (List<?>) econ.getEconomy().getMarkets();
			}
			if (marketIndex >= markets.size()) {
				state = State.PROCESS_BID_RESULTS;
				markets = null;
				return;
			}
			
			econ.doRoundOfBids(demandClass, markets.get(marketIndex));
			marketIndex++;
			return;
		}
		
		if (state == State.PROCESS_BID_RESULTS) {
			// A true result skips the size check, so the rounds go on until the cap.
			boolean noAmountLessThanCount = econ.processBidResults(econ.getContracts(), false);
			boolean finish = false;
			
			if (!noAmountLessThanCount) {
				boolean allContractsAreSmall = true;
				float minContractSize = econ.getMinContractSize(demandClass);
				// With no contracts, the loop finds none above the minimum, so the rounds end.
				for (Contract contract : econ.getContracts()) {
					if (contract.quantity > minContractSize) {
						allContractsAreSmall = false;
						break;
					}
				}
				if (allContractsAreSmall) {
					if (ContractEconomy.DEBUG) {
						System.out.println(demandClass + ": ENDING ON ITERATION " + (iter + 1) + " OUT OF " + MAX_ITER);
					}
					finish = true;
				}
			}
			
			iter++;
			// The 200th round ends the loop even if large contracts remain.
			if (iter >= MAX_ITER) finish = true;
			if (finish) {
				state = State.MOVE_TO_PROJECTED;
			} else {
				state = State.GEN_CONTRACTS;
			}
			return;
		}
		
		if (state == State.MOVE_TO_PROJECTED) {
			// Incoming amounts must be moved before stockpiles are filled from the projected
			// values.
			econ.moveComputedIncomingToCOM(demandClass);
			state = State.ADD_TO_STOCKPILES;
			return;
		}
		
		if (state == State.ADD_TO_STOCKPILES) {
			econ.addToStockpilesFromProjectedIncoming(demandClass, fraction);
			state = State.DONE;
			done = true;
			return;
		}
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public String getLoggingIdentifier() {
		// The identifier shows the current state, so log lines follow the task's progress.
		return "Contracts and bids: " + state.name();
	}
}
