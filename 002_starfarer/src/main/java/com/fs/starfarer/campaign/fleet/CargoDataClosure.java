/*
 * Orders cargo stacks against a submarket and transfer action fixed at construction. Stacks the
 * submarket's plugin marks illegal for that action sort last; the rest are grouped by item type in
 * enum order. Within a type, each case applies its own tie-breaks by spec order, stack size or
 * name.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.SubmarketPlugin.TransferAction;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.SpecialItemSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;

import java.util.Comparator;

class CargoDataClosure implements Comparator<CargoItemStack> {

	final CargoData cargoData;
	private final Submarket submarket;
	private final TransferAction action;
	
	CargoDataClosure(CargoData cargoData, Submarket submarket, TransferAction action) {
		this.cargoData = cargoData;
		this.submarket = submarket;
		this.action = action; 
	}
	
	public int compare(CargoItemStack s1, CargoItemStack s2) {
		
		// Without a submarket or plugin, the legality step is skipped and only the type and
		// per-type rules apply.
		SubmarketPlugin plugin = null;
		if (submarket != null) {
			plugin = submarket.getPlugin();
		}
		// stacks that are illegal on the submarket sort after legal ones
		if (plugin != null) {
			boolean illegal1 = plugin.isIllegalOnSubmarket(s1, action);
			boolean illegal2 = plugin.isIllegalOnSubmarket(s2, action);
			if (illegal1 && !illegal2) return 1;
			if (!illegal1 && illegal2) return -1;
		}
		
		
		CargoItemType type1 = s1.getType();
		CargoItemType type2 = s2.getType();
		
		// Enum ordinals are small non-negative ints, so subtracting them cannot overflow and the
		// sign gives the order.
		int typeDiff = type1.ordinal() - type2.ordinal();
		if (typeDiff != 0) {
			return typeDiff;
		}
		
		switch (type1) {
		case RESOURCES:
			CommoditySpec res1 = s1.getResourceIfResource(); 
			CommoditySpec res2 = s2.getResourceIfResource();
			
			if (res2.getId().equals(res1.getId())) {
				// For the same commodity, the larger stack comes first: sizes 5 and 20 give
				// signum(15) = 1, so the size-5 stack sorts after.
				return (int) Math.signum(s2.getSize() - s1.getSize());
			} else {
				// Different commodities follow each spec's order value, lowest first.
				Float order1 = new Float(res1.getOrder());
				Float order2 = new Float(res2.getOrder());
				return order1.compareTo(order2);
			}
			
		case WEAPONS:
			BaseWeaponSpec weap1 = s1.getWeaponIfWeapon();
			BaseWeaponSpec weap2 = s2.getWeaponIfWeapon();
			
			// The higher weapon-size ordinal sorts first, and then the larger stack.
			int sizeDiff = weap2.getSize().ordinal() - weap1.getSize().ordinal();
			if (sizeDiff != 0) return sizeDiff;
			
			int sizeDiff2 = (int) Math.signum(s2.getSize() - s1.getSize());
			if (sizeDiff2 != 0) return sizeDiff2;
			
			if (weap2.getWeaponId().equals(weap1.getWeaponId())) {
				return (int) Math.signum(s2.getSize() - s1.getSize());
			} else {
				// Remaining weapons sort alphabetically by display name.
				return weap1.getWeaponName().compareTo(weap2.getWeaponName());
			}
		case FIGHTER_CHIP:
			FighterWingSpec wing1 = s1.getFighterWingSpecIfWing();
			FighterWingSpec wing2 = s2.getFighterWingSpecIfWing();
			
			// Each wing is looked up through its variant's hull spec, and wings sort by hull name.
			HullVariantSpec variant1 = SpecStore.getSpec(HullVariantSpec.class, wing1.getVariantId());
			HullVariantSpec variant2 = SpecStore.getSpec(HullVariantSpec.class, wing2.getVariantId());

			return variant1.getHullSpec().getHullName().compareTo(variant2.getHullSpec().getHullName());
			
		case SPECIAL:
			SpecialItemSpec special1 = s1.getSpecialItemSpecIfSpecial();
			SpecialItemSpec special2 = s2.getSpecialItemSpecIfSpecial();
			
			// Special items use the same rule as commodities.
			if (special2.getId().equals(special1.getId())) {
				return (int) Math.signum(s2.getSize() - s1.getSize());
			} else {
				Float order1 = new Float(special1.getOrder());
				Float order2 = new Float(special2.getOrder());
				return order1.compareTo(order2);
			}
		}
		
		// Item types without a case compare equal here, so a stable sort keeps their input order.
		return 0;
	}
	
}
