/*
 * Checks MarketConnection's static main and its price arithmetic. main's printed output is
 * captured by swapping System.out and restoring it in a finally block, so a failing call cannot
 * leave the output redirected.
 */
package com.fs.starfarer.campaign.econ;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MarketConnectionTest {

	@Test
	public void mainPrintsTheSecondHalfOfAPipedId() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			MarketConnection.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("fwefew", buffer.toString().trim());
	}

	/** Setting a mult or a flat replaces whatever was there, on trade and smuggling alike. */
	@Test
	public void pricesAndSmugglePricesFollowTheConnectionsMods() {
		MarketConnection conn = new MarketConnection("a|b");
		assertEquals("b", conn.getMarketIdTwo());
		conn.getPriceMod().modifyMult("other", 3f);
		conn.setPriceMult(1.5f);
		conn.setPriceFlat(10f);
		// 165 matches (100 + 10) * 1.5, so the x3 added through getPriceMod no longer counts once
		// setPriceMult is called.
		assertEquals(165f, conn.getModifiedPrice(100f), 0.001f);
		conn.getSmugglingMod().modifyPercent("risk", 100f);
		assertEquals(315f, conn.getSmugglePrice(100f), 0.001f);
	}
}
