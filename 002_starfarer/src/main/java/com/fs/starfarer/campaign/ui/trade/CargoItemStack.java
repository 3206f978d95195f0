/*
 * Holds one stack of cargo: an item type, its data (a commodity, weapon or wing id string, or
 * SpecialItemData for special items) and an amount, plus the CargoData that owns it. readResolve
 * looks up the item's spec and derives the cargo space per unit, the stack cap and, for special
 * items, a plugin; the constructor that takes data calls it straight away. Every change to the
 * amount goes through setSize, which clamps the value and has the owning cargo recompute its used
 * space. Name, sound and value lookups branch on the type and read the matching spec from
 * SpecStore.
 */
package com.fs.starfarer.campaign.ui.trade;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.api.impl.campaign.graid.ShipWeaponsGroundRaidObjectivePluginImpl;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.SpecialItemSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullModSpec;
import com.fs.util.DoNotObfuscate;

public class CargoItemStack implements Cloneable, DoNotObfuscate, CargoStackAPI {
	
	private boolean roundSize = false;
	private float size;
	private float maxSize = 100;
	/**
	 * Derived in readResolve and stays 0 for stacks built with the two-argument constructor, so
	 * getCargoSpace then returns 0.
	 */
	private float cargoSpacePerUnit = 0; // cargo space per unit
	
	private CargoAPI.CargoItemType type;
	private java.lang.Object data;
	
	private CargoData cargo;
	
	/**
	 * Transient and cleared by writeReplace, so getPlugin recreates it when it is missing.
	 */
	private transient SpecialItemPlugin plugin = null;
	private transient boolean isPickedUp = false;
	
	/**
	 * super.clone is a shallow copy, so the clone shares its data, its owning cargo and its plugin
	 * reference with this stack.
	 */
	public CargoItemStack clone() {
		try {
			return (CargoItemStack) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	public boolean isPickedUp() {
		return isPickedUp;
	}

	public void setPickedUp(boolean isPickedUp) {
		this.isPickedUp = isPickedUp;
	}
	
	@Override
	public String getSoundId() {
		// Checks commodity spec, then special item spec, then item kind, and falls back to a
		// generic cargo sound.
		CommoditySpec res = getResourceIfResource();
		if (res != null) {
			return res.getSoundId();
		}
		SpecialItemSpec spec = getSpecialItemSpecIfSpecial();
		if (spec != null) {
			return spec.getSoundId();
		}
		if (isFighterWingStack()) return "ui_chip_pickup";
		if (isModSpecStack()) return "ui_chip_pickup";

		return "ui_cargo_default";
	}

	@Override
	public String getSoundIdDrop() {
		CommoditySpec res = getResourceIfResource();
		if (res != null) {
			return res.getSoundIdDrop();
		}
		SpecialItemSpec spec = getSpecialItemSpecIfSpecial();
		if (spec != null) {
			return spec.getSoundIdDrop();
		}
		if (isFighterWingStack()) return "ui_fighter_drop";
		if (isModSpecStack()) return "ui_modspec_drop";

		return "ui_cargo_default_drop";
	}


	public CargoItemStack(CargoAPI.CargoItemType type, java.lang.Object data, CargoData cargo) {
		this.type = type;
		this.data = data;
		this.cargo = cargo;
		this.readResolve();
	}
	
	/**
	 * Drops the plugin before the stack is written out; it is rebuilt from the spec by readResolve
	 * or getPlugin.
	 */
	public java.lang.Object writeReplace() {
		plugin = null;
		return this;
	}
	
	public java.lang.Object readResolve() {
		// A maxSize already at or above 100000 is kept, so a cap raised through setMaxSize
		// survives; otherwise the spec default replaces it, e.g. the initial 100 becomes the
		// commodity's stack size.
		switch (type) {
		case RESOURCES:
			CommoditySpec cs = SpecStore.getSpec(CommoditySpec.class, (String) data);
			cargoSpacePerUnit = cs.getCargoSpace();
			if (maxSize < 100000) maxSize = cs.getStackSize();
			
			break;
		case WEAPONS:
			BaseWeaponSpec spec = SpecStore.getSpec(BaseWeaponSpec.class, (String) data);
			// Weapon caps shrink with mount size (40, 20, 10), and cargo space per unit comes from
			// the ground-raid constants for that size.
			switch (spec.getSize()) {
			case SMALL:
				if (maxSize < 100000) maxSize = 40;
				cargoSpacePerUnit = ShipWeaponsGroundRaidObjectivePluginImpl.CARGO_SPACE_PER_SMALL;
				break;
			case MEDIUM:
				if (maxSize < 100000) maxSize = 20;
				cargoSpacePerUnit = ShipWeaponsGroundRaidObjectivePluginImpl.CARGO_SPACE_PER_MEDIUM;
				break;
			case LARGE:
				if (maxSize < 100000) maxSize = 10;
				cargoSpacePerUnit = ShipWeaponsGroundRaidObjectivePluginImpl.CARGO_SPACE_PER_LARGE;
				break;
			default:
				break;
			}
			break;
		case FIGHTER_CHIP:
			FighterWingSpec fwspec = SpecStore.getSpec(FighterWingSpec.class, (String) data);
			if (maxSize < 100000) maxSize = 10000;
			cargoSpacePerUnit = 1;
			break;
		case SPECIAL:
			SpecialItemSpec sis = getSpecialItemSpecIfSpecial();
			cargoSpacePerUnit = sis.getCargoSpace();
			if (maxSize < 100000) maxSize = sis.getStackSize();
			
			plugin = sis.getNewPluginInstance(this);
			
			
			break;
		default:
			if (maxSize < 100000) maxSize = 100;
			cargoSpacePerUnit = 1;
			break;
		}
		return this;
	}
	
	public SpecialItemPlugin getPlugin() {
		if (!isSpecialStack()) return null;
		if (plugin == null) {
			
			// Created lazily because the transient field is null after writeReplace or when the
			// stack was never resolved.
			plugin = getSpecialItemSpecIfSpecial().getNewPluginInstance(this);
		}
		return plugin;
	}
	
	public boolean isWeaponStack() {
		if (type == CargoAPI.CargoItemType.WEAPONS) return true;
		return false;
	}
	
	public boolean isModSpecStack() {
		// A hull mod spec is a special item with id "modspec" whose data string holds the hull mod
		// id, as getHullModSpecIfHullMod reads it.
		SpecialItemData spd = getSpecialDataIfSpecial();
		if (spd == null) return false;
		return "modspec".equals(spd.getId());
	}
	
	public boolean isFighterWingStack() {
		if (type == CargoAPI.CargoItemType.FIGHTER_CHIP) return true;
		return false;
	}
	
	public boolean isResourceStack() {
		if (type == CargoAPI.CargoItemType.RESOURCES) return true;
		return false;
	}	
	
	public boolean isPersonnelStack() {
		if (isCrewStack() || isMarineStack()) return true;
		return false;
	}
	
	public boolean isCommodityStack() {
		if (type == CargoAPI.CargoItemType.RESOURCES) return true;
		return false;
	}

	public String getCommodityId() {
		if (!isCommodityStack()) return null;
		return (String) getData();
	}
	
	public boolean isMarineStack() {
		if (isResourceStack() &&
				(data instanceof String) &&
					((String) data).equals("marines")) return true;
		return false;
	}	
	
	public boolean isFuelStack() {
		if (isResourceStack() &&
				(data instanceof String) &&
					((String) data).equals("fuel")) return true;
		return false;
	}	
	
	public boolean isSupplyStack() {
		if (isResourceStack() &&
				(data instanceof String) &&
					((String) data).equals("supplies")) return true;
		return false;
	}
	
	public boolean isCrewStack() {
		if (isResourceStack() &&
				(data instanceof String) &&
					((String) data).equals("crew")) return true;
		return false;
	}	
	
	public WeaponSpecAPI getWeaponSpecIfWeapon() {
		if (type != CargoAPI.CargoItemType.WEAPONS) return null;
		return SpecStore.getSpec(BaseWeaponSpec.class, (String) data);
	}
	
	public HullModSpec getHullModSpecIfHullMod() {
		if (!isModSpecStack()) return null;
		return SpecStore.getSpec(HullModSpec.class, ((SpecialItemData)data).getData());
	}
	
	public FighterWingSpec getFighterWingSpecIfWing() {
		if (type != CargoAPI.CargoItemType.FIGHTER_CHIP) return null;
		return SpecStore.getSpec(FighterWingSpec.class, (String) data);
	}
	
	public BaseWeaponSpec getWeaponIfWeapon() {
		if (type != CargoAPI.CargoItemType.WEAPONS) return null;
		return  SpecStore.getSpec(BaseWeaponSpec.class, (String) data);
	}
	
	public CommoditySpec getResourceIfResource() {
		if (type != CargoAPI.CargoItemType.RESOURCES) return null;
		return SpecStore.getSpec(CommoditySpec.class, (String) data);
	}

	public SpecialItemSpec getSpecialItemSpecIfSpecial() {
		if (type != CargoAPI.CargoItemType.SPECIAL) return null;
		return SpecStore.getSpec(SpecialItemSpec.class, 
								((SpecialItemData) data).getId());
	}
	
	public SpecialItemData getSpecialDataIfSpecial() {
		if (type != CargoAPI.CargoItemType.SPECIAL) return null;
		return (SpecialItemData) data;
	}
	
	/**
	 * Skips readResolve, so maxSize stays 100 and no spec, per-unit space or plugin is set up
	 * until readResolve is called.
	 */
	public CargoItemStack(CargoAPI.CargoItemType type, CargoData cargo) {
		this.type = type;
		this.cargo = cargo;
	}
	
	public float getCargoSpace() {
		return cargoSpacePerUnit * size;
	}
	
	public float getCargoSpacePerUnit() {
		return cargoSpacePerUnit;
	}
	
	public void add(float amt) {
		// setSize already notifies the cargo, so the cargo recomputes its used space after add and
		// subtract as well.
		setSize(size + amt);
		if (cargo != null) {
			cargo.updateSpaceUsed();
		}
	}
	
	public void subtract(float amt) {
		setSize(size - amt);
		if (cargo != null) {
			cargo.updateSpaceUsed();
		}
	}
	public void setRoundSize(boolean roundSize) {
		this.roundSize = roundSize;
	}
	public float getFree() {
		// Free room left under the cap, e.g. max 100 with size 60 gives 40.
		return maxSize - getSize();
	}
	public boolean isNull() {
		if (type == CargoAPI.CargoItemType.NULL) return true;
		return false;
	}
	public boolean isEmpty() {
		if (getSize() <= 0) {
			return true;
		}
		return false;
	}
	public boolean isFull() {
		if (getSize() >= maxSize) {
			return true;
		}
		return false;
	}
	public float getSize() {
		// A NaN size is the only value not equal to itself; it is reset to 0 so it cannot spread
		// into cargo totals.
		if (size != size) { // check for NaN
			size = 0;
		}
		return size;
	}
	public void setSize(float size) {
		// NaN is cleared first because the clamps below would let it through, as every comparison
		// with NaN is false.
		if (size != size) { // check for NaN
			size = 0;
		}
		// Rounding truncates toward zero before clamping, e.g. 7.9 becomes 7; then -3 becomes 0
		// and 150 with a cap of 100 becomes 100.
		if (roundSize) {
			size = (int) size;
		}
		
		if (size < 0) {
			size = 0;
		}
		if (size > maxSize) {
			size = maxSize;
		}
		this.size = size;
		if (cargo != null) {
			cargo.updateSpaceUsed();
		}
	}
	public float getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public CargoAPI.CargoItemType getType() {
		return type;
	}
	public void setType(CargoAPI.CargoItemType type) {
		this.type = type;
	}
	public java.lang.Object getData() {
		return data;
	}
	public void setData(java.lang.Object data) {
		this.data = data;
	}	
	
	public int getBaseValue() {
		// Truncates the total, e.g. size 2.5 at 30 per unit gives 75, and 2.5 at 25 gives 62.
		return (int) (getSize() * getBaseValuePerUnit());
	}
	
	public int getBaseValuePerUnit() {
		if (isSpecialStack()) {
			// Special items price through their plugin, called here with no market or submarket.
			return getPlugin().getPrice(null, null);
		}
		switch (type) {
		case RESOURCES:
			return (int) SpecStore.getSpec(CommoditySpec.class, (String) data).getBasePrice();
			
		case WEAPONS:
			return (int) SpecStore.getSpec(BaseWeaponSpec.class, (String) data).getBaseValue();
		case FIGHTER_CHIP:
			return (int) SpecStore.getSpec(FighterWingSpec.class, (String) data).getBaseValue();
		}
		// Types other than commodities, weapons and fighter chips are valued at a flat 10 per
		// unit.
		return 10;
	}

	@Override
	public boolean isSpecialStack() {
		if (type == CargoAPI.CargoItemType.SPECIAL) {
			return true;
		}
		return false;
	}
	@Override
	public String getDisplayName() {
		if (isResourceStack()) return getResourceIfResource().getName();
		if (isWeaponStack()) return getWeaponIfWeapon().getWeaponName();
		if (isFighterWingStack()) {
			return getFighterWingSpecIfWing().getVariant().getHullSpec().getHullName() + " LPC";
		}
		// Mod spec stacks are special stacks too, so this check must come before the generic
		// special item name.
		if (isModSpecStack()) return getHullModSpecIfHullMod().getDisplayName() + " 舰船插件";
		if (isSpecialStack()) {
			return getPlugin().getName();
		}
		return "货物堆";
	}
	public CargoAPI getCargo() {
		return cargo;
	}
	public void setCargo(CargoAPI cargo) {
		// A NULL-type stack never keeps an owner; any other cargo must be a CargoData or the cast
		// throws.
		if (isNull()) cargo = null;
		this.cargo = (CargoData) cargo;
	}
	@Override
	public boolean isInPlayerCargo() {
		CargoAPI playerCargo = Global.getSector().getPlayerFleet().getCargo();
		// Compares by reference with the player fleet's cargo object.
		if (getCargo() == playerCargo) return true;
		return false;
	}
	
}
