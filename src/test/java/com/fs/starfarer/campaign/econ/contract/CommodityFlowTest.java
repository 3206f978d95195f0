/*
 * Checks transfer bookkeeping for a commodity's flow. TransferTracker folds together transfers
 * that land within one day, and it survives the save round trip. CommodityFlow sums and ranks
 * imports and exports per other market, and it ages them out as it advances.
 */
package com.fs.starfarer.campaign.econ.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.campaign.econ.TransferTotalAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.EconTestSupport;
import com.fs.starfarer.campaign.econ.contract.CommodityFlow.TransferTotal;
import com.fs.starfarer.campaign.econ.contract.CommodityFlow.TransferTracker;

public class CommodityFlowTest {

	@BeforeClass
	public static void load() throws Exception {
		EconTestSupport.load();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void trackersMergeWithinADayAndSurviveASave() throws Exception {
		TransferTracker tracker = new TransferTracker();
		tracker.add(5, 50);
		tracker.add(2.7f, 20);
		// The 2.7 units arrive before any time passes, so they join the first transfer.
		// getTotalQuantity reports 7 for the 7.7 units.
		assertEquals(1, tracker.getTransfers().size());
		assertEquals(7, tracker.getTotalQuantity());
		// After advance(1f, 10f), the next add no longer merges and opens a second transfer.
		tracker.advance(1f, 10f);
		tracker.add(3, 30);
		assertEquals(2, tracker.getTransfers().size());

		tracker.writeReplace();
		EconTestSupport.dropTransients(tracker);
		tracker.readResolve();
		// Totals after the round trip: quantity 10 and price 50 + 20 + 30 = 100.
		assertEquals(10, tracker.getTotalQuantity());
		assertEquals(100, tracker.getTotalPrice());
		// The first transfer keeps its one day of elapsed time.
		assertEquals(1f, tracker.getTransfers().get(0).getElapsed(), 0f);

		// An empty tracker must also come back with an empty, non-null transfer list.
		TransferTracker empty = new TransferTracker();
		empty.writeReplace();
		EconTestSupport.dropTransients(empty);
		empty.readResolve();
		assertTrue(empty.getTransfers().isEmpty());
	}

	@Test
	public void totalsAndListsRankTheOtherMarketsAndOldTransfersExpire() {
		CommodityFlow flow = new CommodityFlow(EconTestSupport.market("m", "hegemony").getCommodityData("ore"), "m");
		flow.getImportsOpen("a").add(10, 100);
		flow.getImportsSmuggled("b").add(30, 200);
		flow.getImportsOpen("c").add(20, 150);
		flow.getExportsSmuggled("d").add(5, 40);
		// Incoming is 10 + 30 + 20 = 60 units and 100 + 200 + 150 = 450 credits. Smuggling counts
		// both directions: 200 + 40 = 240.
		assertEquals(60f, flow.getTotalIncoming(), 0f);
		assertEquals(450f, flow.getTotalIncomingPrice(), 0f);
		assertEquals(240f, flow.getTotalSmuggling(), 0f);

		List<String> sorted = new ArrayList<String>();
		for (TransferTotal t : flow.getSortedIncoming()) sorted.add(t.getMarketId());
		// b, c, a is descending by both quantity (30, 20, 10) and price (200, 150, 100).
		assertEquals(Arrays.asList("b", "c", "a"), sorted);
		List<String> top = new ArrayList<String>();
		for (TransferTotalAPI t : flow.getTopImports(2)) top.add(((TransferTotal) t).getMarketId());
		assertEquals(Arrays.asList("b", "c"), top);
		// Asking for zero imports gives an empty list.
		assertTrue(flow.getTopImports(0).isEmpty());

		// the economy interval is one day: two days on, nothing is left
		flow.advance(2f);
		assertTrue(flow.getIncoming().isEmpty());
		assertEquals(0f, flow.getTotalOutgoing(), 0f);
	}
}
