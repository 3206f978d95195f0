/*
 * Checks hull variant specs taken from the loaded store: OP costs, a JSON round trip through
 * toJSONObject and the JSON constructor, built-in and permanent mods with suppression, wing bays,
 * built-in weapons, automatic weapon groups and the refit cost between two fits. Each test edits
 * the result of the helper's clone rather than the object the store returns.
 */
package com.fs.starfarer.loading.specs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponGroupType;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;

public class HullVariantSpecTest {

	@BeforeClass
	public static void load() throws Exception {
		// Variant, hull and weapon specs all come from this one load before any test runs.
		ResourceLoaderState.loadAll();
	}

	private static HullVariantSpec variant(String id) {
		// Every test goes through this helper, so it changes a clone and not the object SpecStore
		// hands out.
		return SpecStore.getSpec(HullVariantSpec.class, id).clone();
	}

	@Test
	public void variantSavesAndLoadsBackTheSameFit() throws Exception {
		HullVariantSpec wolf = variant("wolf_Strike");
		// weapons 4 + 4 + 4 + 5, reinforced frame 3, 5 vents and 3 capacitors
		assertEquals(28, wolf.computeOPCost(null));
		// With 28 OP used and 12 unused, the wolf hull has 40 OP in all.
		assertEquals(12, wolf.getUnusedOP(null));

		// Going through toString parses fresh JSON text, so the copy is built from parsed data
		// rather than from the same JSONObject.
		HullVariantSpec copy = new HullVariantSpec(new JSONObject(wolf.toJSONObject().toString()));
		assertEquals(wolf.getWeapons(), copy.getWeapons());
		assertEquals(wolf.getHullMods(), copy.getHullMods());
		assertEquals(3, copy.getWeaponGroups().size());
		// The third group keeps its alternating type across the round trip, and the copy's OP cost
		// matches the original's 28.
		assertEquals(WeaponGroupType.ALTERNATING, copy.getWeaponGroups().get(2).getType());
		assertEquals(28, copy.computeOPCost(null));

		// the built-in mod is not written, and comes back from the hull; wings and modules do too
		HullVariantSpec condor = variant("condor_Support");
		JSONObject json = condor.toJSONObject();
		// The condor's only mod is built in, so the written hullMods array is empty.
		assertEquals(0, json.getJSONArray("hullMods").length());
		HullVariantSpec condorCopy = new HullVariantSpec(json);
		assertTrue(condorCopy.hasHullMod("combat_drills"));
		assertEquals(Arrays.asList("talon_wing", "talon_wing"), condorCopy.getWings());
		// and a suppressed built-in stays suppressed
		condor.addSuppressedMod("combat_drills");
		assertFalse(new HullVariantSpec(condor.toJSONObject()).hasHullMod("combat_drills"));
		HullVariantSpec outpost = new HullVariantSpec(variant("outpost_Standard").toJSONObject());
		// The outpost's two module slots, and the variant fitted on MS0002, survive the round
		// trip.
		assertEquals(Arrays.asList("MS0001", "MS0002"), outpost.getModuleSlots());
		assertEquals("outpost_battery_Standard", outpost.getModuleVariant("MS0002").getHullVariantId());
	}

	@Test
	public void builtInsAndPermaModsAreFreeAndStayUnlessSuppressed() {
		HullVariantSpec condor = variant("condor_Support");
		// heavy autocannon 10, swarmer 4, two wings of 8; the built-in mod is free
		assertEquals(30, condor.computeWeaponOPCost(null));
		assertEquals(0, condor.computeHullModOPCost());
		// removeMod cannot take away a built-in mod; only the suppressed set hides it, and while
		// suppressed even addMod does not bring it back until removeSuppressedMod is called.
		condor.removeMod("combat_drills");
		assertTrue(condor.hasHullMod("combat_drills"));
		condor.addSuppressedMod("combat_drills");
		assertFalse(condor.hasHullMod("combat_drills"));
		condor.addMod("combat_drills");
		assertFalse(condor.hasHullMod("combat_drills"));
		condor.removeSuppressedMod("combat_drills");
		assertTrue(condor.hasHullMod("combat_drills"));

		// A permanent mod costs no OP and ignores removeMod; once removePermaMod drops it, adding
		// it as an ordinary mod costs 6 on this hull.
		condor.addPermaMod("reinforced_frame");
		assertEquals(0, condor.computeHullModOPCost());
		condor.removeMod("reinforced_frame");
		assertTrue(condor.hasHullMod("reinforced_frame"));
		condor.removePermaMod("reinforced_frame");
		assertFalse(condor.hasHullMod("reinforced_frame"));
		condor.addMod("reinforced_frame");
		assertEquals(6, condor.computeHullModOPCost());

		// a wing set past the end pads the bays with empty ones
		condor.setWingId(3, "talon_wing");
		assertEquals(Arrays.asList("talon_wing", "talon_wing", "", "talon_wing"), condor.getWings());
		// The padded bay at index 2 reads as null rather than an empty string, and getFittedWings
		// counts only the 3 filled bays.
		assertNull(condor.getWingId(2));
		assertEquals(3, condor.getFittedWings().size());

		// a built-in weapon is free and can't be replaced
		HullVariantSpec battery = variant("outpost_battery_Standard");
		assertEquals(0, battery.computeWeaponOPCost(null));
		// Adding a weapon to a built-in slot is ignored, and the slot keeps its light autocannon.
		battery.addWeapon("WS0001", "heavyac");
		assertEquals("lightac", battery.getWeaponId("WS0001"));
	}

	@Test
	public void weaponsAreGroupedByRoleWithMissilesSecondAndPointDefenceLast() {
		HullVariantSpec wolf = variant("wolf_Strike");
		// Guns come first, missiles second and point defence last, and only the missile group
		// starts with autofire off.
		wolf.autoGenerateWeaponGroups();
		assertEquals(3, wolf.getWeaponGroups().size());
		WeaponGroupSpec guns = wolf.getWeaponGroups().get(0);
		WeaponGroupSpec missiles = wolf.getWeaponGroups().get(1);
		WeaponGroupSpec pd = wolf.getWeaponGroups().get(2);
		assertEquals(Arrays.asList("WS0003"), guns.getSlots());
		assertEquals(Arrays.asList("WS0004"), missiles.getSlots());
		assertEquals(2, pd.getSlots().size());
		assertTrue(guns.isAutofireOnByDefault());
		assertFalse(missiles.isAutofireOnByDefault());
		assertTrue(pd.isAutofireOnByDefault());
		assertEquals(WeaponGroupType.LINKED, pd.getType());

		// a group whose weapon is taken off goes; a new weapon gets a group of its own
		wolf = variant("wolf_Strike");
		// Clearing the only gun slot and reassigning drops its now empty group, leaving 2 groups.
		wolf.clearSlot("WS0003");
		wolf.assignUnassignedWeapons();
		assertEquals(2, wolf.getWeaponGroups().size());
		wolf.addWeapon("WS0003", "lightac");
		// A weapon added after grouping stays unassigned until assignUnassignedWeapons puts it in
		// a new group appended third.
		assertTrue(wolf.hasUnassignedWeapons());
		wolf.assignUnassignedWeapons();
		assertEquals(Arrays.asList("WS0003"), wolf.getWeaponGroups().get(2).getSlots());
	}

	@Test
	public void refitCostCountsRemovedPartsAndWithoutFullPenaltiesAddedOnes() {
		HullVariantSpec current = variant("wolf_Strike");
		HullVariantSpec target = variant("wolf_Strike");
		// The target loses its WS0003 weapon, goes from the wolf's 5 vents to 3 and gains the
		// drills; the removed parts make up the 4 and the added drills the extra 1.
		target.clearSlot("WS0003");
		target.setNumFluxVents(3);
		target.addMod("combat_drills");
		// light autocannon 4 x 0.5 and two vents
		assertEquals(4f, HullVariantSpec.computeVariantDiff(null, current, target, true), 1e-4f);
		// and the drills added, 2 x 0.5
		assertEquals(5f, HullVariantSpec.computeVariantDiff(null, current, target, false), 1e-4f);

		// the same wings read back from a save are no change
		HullVariantSpec condor = variant("condor_Support");
		// The condor read back from saved JSON text has equal wings, so the diff is 0 and no wing
		// refit is charged.
		HullVariantSpec saved = new HullVariantSpec(new JSONObject(condor.toJSONObject().toString()));
		assertEquals(0f, HullVariantSpec.computeVariantDiff(null, condor, saved, false), 1e-4f);
	}
}
