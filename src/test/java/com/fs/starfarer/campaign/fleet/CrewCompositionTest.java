/*
 * Checks how CrewComposition rounds and clamps crew in transfers, in scaling and when moving to
 * and from cargo.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;

import com.fs.starfarer.loading.ResourceLoaderState;

import org.junit.BeforeClass;
import org.junit.Test;

public class CrewCompositionTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@Test
	public void transferRoundsTheRequestButNeverMovesMoreThanHeld() {
		CrewComposition from = new CrewComposition();
		CrewComposition to = new CrewComposition();
		from.addCrew(10f);
		// 3.4 is rounded to 3, leaving 7 behind.
		from.transfer(3.4f, to);
		assertEquals(7f, from.getCrew(), 0f);
		assertEquals(3f, to.getCrew(), 0f);

		from.setCrew(2.5f);
		// 3 are asked for but only 2.5 are held, so all 2.5 move and the target holds 3 + 2.5 =
		// 5.5.
		from.transfer(3f, to);
		assertEquals(0f, from.getCrew(), 0f);
		assertEquals(5.5f, to.getCrew(), 0f);

		// A negative add that exceeds the crew held leaves 0, not a negative count.
		to.addCrew(-100f);
		assertEquals(0f, to.getCrew(), 0f);
	}

	@Test
	public void scalingRoundsUpAndCargoTakesWholePeople() {
		CrewComposition crew = new CrewComposition();
		crew.setCrew(3f);
		crew.setMarines(5f);
		// Halving rounds up: 3 crew gives 1.5, then 2, and 5 marines gives 2.5, then 3.
		crew.multiplyBy(0.5f);
		assertEquals(2f, crew.getCrew(), 0f);
		assertEquals(3f, crew.getMarines(), 0f);

		CargoData cargo = new CargoData(false);
		crew.setCrew(3.7f);
		// 3.7 crew put into cargo become 3 whole people.
		crew.addToCargo(cargo);
		assertEquals(3, cargo.getCrew());
		assertEquals(3, cargo.getMarines());
		crew.removeFromCargo(cargo);
		// removeFromCargo takes both the crew and the marines back out, leaving no personnel.
		assertEquals(0, cargo.getTotalPersonnel());
	}
}
