/*
 * Sorts a capped-stack cargo for an open-market submarket and checks the order of the result:
 * commodities first in spec order, then weapons, then the fighter wing.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;

import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.loading.ResourceLoaderState;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CargoDataClosureTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	/** Sorted for a submarket, commodities follow their spec order (supplies before fuel), not their ids. */
	@Test
	public void onASubmarketCargoSortsByTypeThenSpecOrderThenBiggerFirst() {
		CargoData cargo = new CargoData(false);
		// Limited stacks cap each stack, so the 130 food splits into stacks of 100 and 30, the
		// bigger one first.
		cargo.setUnlimitedStacks(false);
		cargo.addWeapons("lightac", 1);
		cargo.addWeapons("heavyac", 1);
		cargo.addFuel(5);
		cargo.addSupplies(5);
		cargo.addCommodity("food", 130);
		cargo.addFighters("talon_wing", 1);
		// The market exists only to give the Submarket an owner, and its arguments play no part in
		// the order checked.
		Market market = new Market("m", "m", 3, CampaignEngine.getInstance().getEconomy());
		// Passing a submarket and a transfer action selects the spec-order sort, unlike the plain
		// sort in CargoDataTest, where the order goes by id.
		cargo.sort(new Submarket(market, "open_market"), SubmarketPlugin.TransferAction.PLAYER_BUY);

		List<CargoItemStack> stacks = cargo.getStacks();
		assertEquals("food", stacks.get(0).getData());
		assertEquals(100f, stacks.get(0).getSize(), 0f);
		assertEquals("food", stacks.get(1).getData());
		assertEquals(30f, stacks.get(1).getSize(), 0f);
		assertEquals("supplies", stacks.get(2).getData());
		assertEquals("fuel", stacks.get(3).getData());
		assertEquals("heavyac", stacks.get(4).getData());
		assertEquals("lightac", stacks.get(5).getData());
		assertEquals("talon_wing", stacks.get(6).getData());
	}
}
