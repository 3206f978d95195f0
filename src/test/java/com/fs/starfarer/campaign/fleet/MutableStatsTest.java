/*
 * Checks the timed modifiers of the mutable stat holders and how fleet stats are saved. A
 * temporary mod is keyed by its source, changes one stat until its time runs out, and is then
 * undone; reusing the source on the same stat replaces the value and restarts the timer.
 * MutableFleetStats writes out only stats that carry a modifier, and readResolve rebuilds the
 * rest.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;

public class MutableStatsTest {

	/** A timed mod runs out and is undone; using its source again restarts the timer. */
	@Test
	public void temporaryModsExpireAndOneSourceModifiesOneStat() {
		MutableMarketStats stats = new MutableMarketStats();
		MutableStat stability = new MutableStat(5f);
		// -3 for 2 seconds brings 5 down to 2.
		stats.addTemporaryModFlat(2f, "riots", -3f, stability);
		stats.advance(1.5f);
		assertEquals(2f, stability.getModifiedValue(), 0f);
		// The same source with -4 replaces the earlier value and restarts the timer.
		stats.addTemporaryModFlat(2f, "riots", -4f, stability);
		stats.advance(1.5f);
		// At 3 seconds the first timer would have run out, but the restarted one is still running:
		// 5 - 4 = 1.
		assertEquals(1f, stability.getModifiedValue(), 0f);
		stats.advance(0.5f);
		// Two seconds after the restart the mod is gone, the value is back to 5 and the source is
		// no longer known.
		assertEquals(5f, stability.getModifiedValue(), 0f);
		assertFalse(stats.hasMod("riots"));

		StatBonus price = new StatBonus();
		stats.addTemporaryModPercent(1f, "shortage", 50f, price);
		try {
			// The same source on a different stat throws a RuntimeException.
			stats.addTemporaryModPercent(1f, "shortage", 50f, new StatBonus());
			fail();
		} catch (RuntimeException e) {
		}
		stats.removeTemporaryMod("shortage");
		// Removing the mod by hand restores the effective value of 100 on 100.
		assertEquals(100f, price.computeEffective(100f), 0f);
	}

	/** Only the stats that carry a modifier are written; the others come back as new ones. */
	@Test
	public void fleetStatsSaveOnlyModifiedStats() {
		MutableFleetStats stats = new MutableFleetStats();
		stats.addTemporaryModMult(1f, "burst", "Burst", 2f, stats.getAccelerationMult());
		// The unmodified stats are null in the saved form, while the modified one is the same
		// instance.
		MutableFleetStats saved = (MutableFleetStats) stats.writeReplace();
		assertSame(stats.getAccelerationMult(), saved.getAccelerationMult());
		assertNull(saved.getFuelUseHyperMult());
		assertNull(saved.getSensorRangeMod());

		// readResolve fills the nulls with new stats: the hyperspace fuel mult reads 1 and the
		// normal one 0, while the kept mod still doubles acceleration.
		saved.readResolve();
		assertEquals(1f, saved.getFuelUseHyperMult().getModifiedValue(), 0f);
		assertEquals(0f, saved.getFuelUseNormalMult().getModifiedValue(), 0f);
		assertEquals(2f, saved.getAccelerationMult().getModifiedValue(), 0f);
	}
}
