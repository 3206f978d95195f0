/*
 * Checks the contract economy. One round of bids for a commodity picks a seller for an open
 * contract, and processing the results moves quantity between the markets' per-commodity data. A
 * second test drives ContractEconomyStepper frame by frame until it reports that it is done.
 */
package com.fs.starfarer.campaign.econ.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.EconTestSupport;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.contract.iter.ContractEconomyStepper;

public class ContractEconomyTest {

	@BeforeClass
	public static void load() throws Exception {
		EconTestSupport.load();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/** A market with ore to spare wins the contract of one that has none, and the ore moves. */
	@Test
	public void aRoundOfBidsMovesGoodsToTheContractingMarket() {
		Economy economy = CampaignEngine.getInstance().getEconomy();
		Market seller = EconTestSupport.market("seller", "hegemony");
		Market buyer = EconTestSupport.market("buyer", "hegemony");
		economy.addMarket(seller, false);
		economy.addMarket(buyer, false);
		ContractEconomy ce = new ContractEconomy(economy);
		// DEBUG is static, so this assignment applies to every ContractEconomy for the rest of the
		// JVM run, not just this test.
		ContractEconomy.DEBUG = false;
		// getData returns the per-market, per-commodity record that later calls read back. Seeding
		// availableForSale here is what gives the seller something to bid.
		ce.getData(seller, "ore").availableForSale = 100;
		Contract contract = new Contract();
		contract.market = buyer;
		contract.demandClass = "ore";
		contract.quantity = 20;
		ce.getContracts().add(contract);

		// The seller's 100 covers all 20 the contract asks for, so its bid carries the full
		// quantity.
		ce.doRoundOfBids("ore", seller);
		assertSame(seller, contract.bestBid.market);
		assertEquals(20, contract.bestBid.quantity);

		// Processing moves the 20: the seller goes from 100 to 80, and the buyer goes from 0 to 20
		// and records the seller's id.
		assertTrue(ce.processBidResults(ce.getContracts(), false));
		assertEquals(80f, ce.getData(seller, "ore").availableForSale, 0f);
		assertEquals(20f, ce.getData(buyer, "ore").availableForSale, 0f);
		assertTrue(ce.getData(buyer, "ore").boughtFrom.contains("seller"));
	}

	/** The stepper's pass runs every task, the contracts and bids task over several frames, to the end. */
	@Test
	public void aStepperPassRunsAllItsTasks() {
		Economy economy = CampaignEngine.getInstance().getEconomy();
		economy.addMarket(EconTestSupport.market("a", "hegemony"), false);
		economy.addMarket(EconTestSupport.market("b", "pirates"), false);
		ContractEconomyStepper stepper = new ContractEconomyStepper(new ContractEconomy(economy));
		int frames = 0;
		// The do-while runs at least one frame, and the cap of 1000 frames keeps a stepper that
		// never finishes from hanging the test.
		do {
			stepper.nextFrame(0.1f);
			frames++;
		} while (!stepper.isDone() && frames < 1000);
		assertTrue(stepper.isDone());
		// More than 20 frames shows that the pass is spread across frames rather than done in one.
		assertTrue(frames > 20);
	}
}
