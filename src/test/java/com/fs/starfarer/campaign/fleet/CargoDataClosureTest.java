package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;

import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CargoDataClosureTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@Test
	public void displayOrderIsTypeThenSpecOrderThenBiggerFirst() {
		CargoData cargo = new CargoData(false);
		cargo.setUnlimitedStacks(false);
		cargo.addWeapons("lightac", 1);
		cargo.addWeapons("heavyac", 1);
		cargo.addSupplies(5);
		cargo.addCommodity("food", 130);
		cargo.addFighters("talon_wing", 1);

		List<CargoItemStack> stacks = new ArrayList<CargoItemStack>(cargo.getStacks());
		Collections.sort(stacks, new CargoDataClosure(cargo, null, SubmarketPlugin.TransferAction.PLAYER_BUY));
		assertEquals("food", stacks.get(0).getData());
		assertEquals(100f, stacks.get(0).getSize(), 0f);
		assertEquals("food", stacks.get(1).getData());
		assertEquals(30f, stacks.get(1).getSize(), 0f);
		assertEquals("supplies", stacks.get(2).getData());
		assertEquals("heavyac", stacks.get(3).getData());
		assertEquals("lightac", stacks.get(4).getData());
		assertEquals("talon_wing", stacks.get(5).getData());
	}
}
