/*
 * Tests CampaignClock's date arithmetic on a fresh clock: the start date, the hour and date after
 * given seconds, elapsed days, unit conversions, and a clock copied from a timestamp.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CampaignClockTest {

	@Test
	public void mainPrintsTenDaysAndTheMonth() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// main's output is captured in UTF-8 because the month name is not ASCII. The finally
		// block puts the old stream back even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			CampaignClock.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("10.0\n 1月", out.toString("UTF-8").trim().replace("\r", ""));
	}

	@Test
	public void datesFollowTheGameTimeAdvanced() {
		CampaignClock clock = new CampaignClock();
		long start = clock.getTimestamp();
		assertEquals(" 1月 1, c206", clock.getDateString());
		// Hour 12 after 5 seconds implies a 10-second day, which convertToSeconds(3f) giving 30
		// agrees with. The 455 further seconds bring the total to 460 seconds, which is 46 days.
		clock.advance(5f);
		assertEquals(12, clock.getHour());
		clock.advance(10f * 45.5f);
		assertEquals("206.2.16", clock.getShortDate());
		assertEquals("c206", clock.getCycleString());
		assertEquals(46f, clock.getElapsedDaysSince(start), 0.001f);
		// A timestamp of 0 gives Float.MAX_VALUE elapsed days rather than a real count.
		assertEquals(Float.MAX_VALUE, clock.getElapsedDaysSince(0), 0f);
		assertEquals(1.5f, clock.convertToMonths(450f), 0.001f);
		assertEquals(30f, clock.convertToSeconds(3f), 0f);

		CampaignClock copy = clock.createClock(clock.getTimestamp());
		assertEquals(clock.getDateString(), copy.getDateString());
		assertEquals(0f, copy.getElapsedDaysSince(clock.getTimestamp()), 0f);
	}
}
