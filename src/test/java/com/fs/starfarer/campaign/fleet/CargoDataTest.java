/*
 * Exercises CargoData's slot-based storage: stacks keep fixed indices, removals leave null holes
 * for the next item, and sort compacts them. Other tests cover space accounting, transfers that
 * leave a preserved amount behind, fractional amounts that build up into whole units, and the
 * output of main. Each test uses a fresh cargo, so only the loaded specs are shared between them.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CargoDataTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@Test
	public void addAndRemoveKeepTheOtherStacksInTheirSlotsAndCountSpace() {
		CargoData cargo = new CargoData(false);
		assertEquals(0f, cargo.getSpaceUsed(), 0f);
		cargo.addSupplies(30);
		cargo.addFuel(20);
		cargo.addCrew(10);
		cargo.addWeapons("heavyac", 2);
		// fuel and crew have capacities of their own; a medium weapon takes 4
		assertEquals(38f, cargo.getSpaceUsed(), 0f);
		// 38 used plus 962 left means a total capacity of 1000.
		assertEquals(962f, cargo.getSpaceLeft(), 0f);

		cargo.removeSupplies(30);
		// Removing all supplies empties slot 0 rather than shifting fuel down, so fuel stays at
		// index 1.
		assertNull(cargo.getStackAtIndex(0));
		assertEquals(20f, cargo.getStackAtIndex(1).getSize(), 0f);
		cargo.addCommodity("food", 5);
		// The next item added takes the first hole, which is slot 0.
		assertEquals("food", cargo.getStackAtIndex(0).getData());
		// 13 comes from 5 food plus the 8 of the weapons.
		assertEquals(13f, cargo.getSpaceUsed(), 0f);
		// Removing something that is not held returns false and leaves the other stacks as they
		// were.
		assertFalse(cargo.removeItems(CargoItemType.RESOURCES, "ore", 1));
		assertEquals(2, cargo.getNumWeapons("heavyac"));
	}

	@Test
	public void transferLeavesThePreservedAmountBehind() {
		CargoData from = new CargoData(false);
		CargoData to = new CargoData(false);
		from.addSupplies(10);
		// 8 is asked for, but 3 must stay behind, so only 7 of the 10 move.
		from.transfer(CargoItemType.RESOURCES, "supplies", 8, 3, to);
		assertEquals(3f, from.getSupplies(), 0f);
		assertEquals(7f, to.getSupplies(), 0f);

		from.addCrew(5);
		// 10 crew are asked for with none kept, but only the 5 held are moved.
		from.transferCrew(10, 0, to);
		assertEquals(0, from.getCrew());
		assertEquals(5, to.getCrew());
	}

	@Test
	public void partialAmountsAddUpToWholeUnits() {
		CargoData cargo = new CargoData(false);
		// Partials are set up before the fractional adds that rely on them.
		cargo.initPartialsIfNeeded();
		cargo.addSupplies(0.5f);
		assertEquals(0f, cargo.getSupplies(), 0f);
		cargo.addSupplies(0.7f);
		assertEquals(1f, cargo.getSupplies(), 0f);
		// 0.5 plus 0.7 gives 1.2: one whole unit counts as supplies and 0.2 remains as a partial,
		// keyed by the type name joined to the id.
		assertEquals(0.2f, cargo.getPartial("RESOURCESsupplies"), 0.001f);
	}

	@Test
	public void sortDropsHolesAndOrdersByTypeThenIdThenSize() {
		CargoData cargo = new CargoData(false);
		cargo.setUnlimitedStacks(false);
		cargo.addWeapons("lightac", 1);
		cargo.addSupplies(5);
		cargo.addCommodity("ore", 5);
		cargo.addCommodity("food", 150);
		cargo.removeCommodity("ore", 5);
		// The five slots are the weapon, supplies, the emptied ore slot, food 100 and food 50; the
		// hole is still counted.
		assertEquals(5, cargo.getStacks().size());

		// Sorting drops the hole, leaving 4 stacks.
		cargo.sort();
		List<CargoItemStack> stacks = cargo.getStacks();
		assertEquals(4, stacks.size());
		assertEquals("food", stacks.get(0).getData());
		assertEquals(100f, stacks.get(0).getSize(), 0f);
		assertEquals(50f, stacks.get(1).getSize(), 0f);
		assertEquals("supplies", stacks.get(2).getData());
		assertEquals(CargoItemType.WEAPONS, stacks.get(3).getType());
	}

	@Test
	public void mainPrintsMinusOne() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// main's output is captured by swapping System.out, and the finally block restores the
		// real stream even if main throws.
		System.setOut(new PrintStream(bytes));
		try {
			CargoData.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("-1", bytes.toString().trim());
	}
}
