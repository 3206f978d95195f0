/*
 * Checks how a cargo stack is sized and the per-item figures read from loaded specs. All specs are
 * loaded once for the class, because the stacks look up weapon, wing, resource and special-item
 * data by id. The first test covers the clamping in setSize and the optional rounding; the second
 * covers cargo space per unit, the cap, and base values.
 */
package com.fs.starfarer.campaign.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.loading.ResourceLoaderState;

import org.junit.BeforeClass;
import org.junit.Test;

public class CargoItemStackTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@Test
	public void sizeStaysBetweenZeroAndTheCap() {
		CargoItemStack stack = new CargoItemStack(CargoItemType.RESOURCES, "food", new CargoData(false));
		assertEquals(100f, stack.getMaxSize(), 0f);
		// setSize clamps into the range 0 to the cap: 150 becomes 100 and fills the stack, while
		// -3 and NaN both become 0.
		stack.setSize(150f);
		assertEquals(100f, stack.getSize(), 0f);
		assertTrue(stack.isFull());
		stack.setSize(-3f);
		assertEquals(0f, stack.getSize(), 0f);
		stack.setSize(Float.NaN);
		assertEquals(0f, stack.getSize(), 0f);
		// With rounding on, 12.9 becomes 12, so the value is truncated and not rounded to the
		// nearest whole number.
		stack.setRoundSize(true);
		stack.setSize(12.9f);
		assertEquals(12f, stack.getSize(), 0f);
	}

	@Test
	public void spacePerUnitAndCapComeFromTheItemsSpec() {
		CargoItemStack small = new CargoItemStack(CargoItemType.WEAPONS, "lightac", null);
		CargoItemStack medium = new CargoItemStack(CargoItemType.WEAPONS, "heavyac", null);
		CargoItemStack wing = new CargoItemStack(CargoItemType.FIGHTER_CHIP, "talon_wing", null);
		CargoItemStack fuel = new CargoItemStack(CargoItemType.RESOURCES, "fuel", null);
		CargoItemStack modspec = new CargoItemStack(CargoItemType.SPECIAL, new SpecialItemData("modspec", "combat_drills"), null);
		assertEquals(2f, small.getCargoSpacePerUnit(), 0f);
		// The weapon caps fall as space per unit rises: 2 per unit gives 40 and 4 per unit gives
		// 20, so both caps come to 80 of space.
		assertEquals(40f, small.getMaxSize(), 0f);
		assertEquals(4f, medium.getCargoSpacePerUnit(), 0f);
		assertEquals(20f, medium.getMaxSize(), 0f);
		assertEquals(1f, wing.getCargoSpacePerUnit(), 0f);
		assertEquals(10000f, wing.getMaxSize(), 0f);
		assertEquals(0f, fuel.getCargoSpacePerUnit(), 0f);
		medium.setSize(3f);
		// The cargo space of the stack is its size times its space per unit: 3 × 4 = 12.
		assertEquals(12f, medium.getCargoSpace(), 0f);
		assertEquals(6000, medium.getBaseValue());
		assertTrue(modspec.isModSpecStack());
		assertEquals(2000, modspec.getBaseValuePerUnit());
	}
}
