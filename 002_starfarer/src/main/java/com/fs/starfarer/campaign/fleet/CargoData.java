/*
 * Keeps a cargo hold as an ordered list of typed item stacks, plus credits, capacity limits and an
 * optional fleet of mothballed ships. Adds and removals go through addItems and removeItems. These
 * merge into existing stacks, open new stacks in the first unused slot, and swap emptied slots for
 * one shared placeholder stack so other stacks keep their index. Each change then calls
 * updateSpaceUsed to recompute the cached space total. Fractional resource amounts are carried in
 * a per-item map, but only after initPartialsIfNeeded is called. Transient "extra" amounts are
 * added on top of real stack counts until resetExtra clears them.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.util.MutableValue;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.FactionManager;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CargoData implements CargoAPI, DoNotObfuscate {

	public static final String FUEL_ID = "fuel";
	public static final String SUPPLIES_ID = "supplies";
	public static final String MARINES_ID = "marines";

	/**
	 * For a CargoData source, every stack is re-added through addItems, which skips placeholders
	 * and merges equal items, and unlimitedStacks is copied. For any other CargoAPI, only weapons
	 * and fighter chips are copied, so resources and special items are dropped. Credits, limits
	 * and ships are never copied.
	 */
	public static CargoData createCopyWithSameStacks(CargoAPI cargo) {
		CargoData cd = new CargoData(false);
		if (cargo instanceof CargoData) {
			CargoData cp = (CargoData) cargo;
			cd.setUnlimitedStacks(cp.isUnlimitedStacks());
			for (CargoItemStack stack : cp.getStacks()) {
				cd.addItems(stack.getType(), stack.getData(), stack.getSize());
			}
			return cd;
		}

		for (CargoItemQuantity<String> q : cargo.getWeapons()) {
			cd.addItems(CargoAPI.CargoItemType.WEAPONS, q.getItem(), q.getCount());
		}

		for (CargoItemQuantity<String> q : cargo.getFighters()) {
			cd.addItems(CargoAPI.CargoItemType.FIGHTER_CHIP, q.getItem(), q.getCount());
		}

		return cd;
	}

	/**
	 * Copies stacks only, re-added through addItems so partial stacks of one item merge; credits,
	 * limits, mothballed ships, partials and the carrying fleet are not carried over.
	 */
	public CargoAPI createCopy() {
		CargoData cd = new CargoData(false);
		cd.setUnlimitedStacks(isUnlimitedStacks());
		for (CargoItemStack stack : getStacks()) {
			cd.addItems(stack.getType(), stack.getData(), stack.getSize());
		}
		return cd;
	}

	/**
	 * Every new instance starts with unlimited stacks, whatever the argument.
	 */
	public CargoData(boolean generate) {
		unlimitedStacks = true;
	}

	/**
	 * May hold NULL_STACK placeholders between real stacks; a stack's index is its slot position,
	 * so removals normally replace rather than shift.
	 */
	private ArrayList<CargoItemStack> stacks = new ArrayList<CargoItemStack>();
	private MutableValue credits = new MutableValue();
	private boolean unlimitedStacks;

	private float maxCapacity = 1000;
	/**
	 * Cached total, valid only as of the last updateSpaceUsed call.
	 */
	private float spaceUsed = 0;
	private float maxFuel = 500;
	private float maxPersonnel = 750;

	private FleetData carryingFleet = null;
	private FleetData mothballedShips = null;

	private boolean freeTransfer = false;
	/**
	 * When set, every stack is pointed at this cargo instead of the one holding it.
	 */
	private CargoAPI origSource = null;


	public boolean isUnlimitedStacks() {
		return unlimitedStacks;
	}


	public void setUnlimitedStacks(boolean unlimitedStacks) {
		this.unlimitedStacks = unlimitedStacks;
	}

	public FleetData getMothballedShips() {
		return mothballedShips;
	}

	public void setMothballedShips(FleetData mothballedShips) {
		this.mothballedShips = mothballedShips;
	}

	/**
	 * Creates the fleet only once; a later call with another faction id keeps the first fleet.
	 */
	public void initMothballedShips(String factionId) {
		if (mothballedShips == null) {
			Faction faction = FactionManager.getInstance().getFaction(factionId);
			mothballedShips = new FleetData(faction.getShipNamePrefix(), faction.getId());
		}
	}

	/**
	 * Always uses the "independent" faction if no fleet exists yet; a null variantId picks the
	 * constructor without a variant.
	 */
	public void addMothballedShip(FleetMemberType type, String shipId, String variantId) {
		initMothballedShips("independent");
		if (variantId == null) {
			FleetMember member = new FleetMember(0, shipId, type);
			member.getRepairTracker().setMothballed(true);
			mothballedShips.addFleetMember(member);
		} else {
			FleetMember member = new FleetMember(0, shipId, type, variantId);
			member.getRepairTracker().setMothballed(true);
			mothballedShips.addFleetMember(member);
		}
	}


	public void addAll(CargoAPI cargo) {
		addAll(cargo, false);
	}
	/**
	 * Stacks are re-added one by one, so they merge with matching stacks here, and placeholder
	 * stacks are ignored because addItems rejects the NULL type.
	 */
	public void addAll(CargoAPI cargo, boolean includeMothballedShips) {
		for (CargoStackAPI stack : cargo.getStacksCopy()) {
			addFromStack(stack);
		}

		if (includeMothballedShips) {
			if (cargo.getMothballedShips() != null && !cargo.getMothballedShips().getMembersListCopy().isEmpty()) {
				if (getMothballedShips() == null) {
					initMothballedShips("independent");
				}
				for (FleetMemberAPI member : cargo.getMothballedShips().getMembersListCopy()) {
					getMothballedShips().addFleetMember(member);
				}
			}

		}
	}

	/**
	 * Each stack's removal result is ignored, so items missing here are skipped while matching
	 * amounts already taken stay removed.
	 */
	public void removeAll(CargoAPI cargo) {
		for (CargoStackAPI stack : cargo.getStacksCopy()) {
			removeItems(stack.getType(), stack.getData(), stack.getSize());
		}
	}

	public void setFleetData(FleetData carryingFleet) {
		this.carryingFleet = carryingFleet;
	}

	public FleetData getFleetData() {
		return carryingFleet;
	}

	/**
	 * A list holding only placeholders counts as empty.
	 */
	public boolean isEmpty() {
		if (stacks.isEmpty()) return true;

		for (CargoItemStack stack : stacks) {
			if (!stack.isNull()) return false;
		}
		return true;
	}

	public float getSupplies() {
		// The extra supplies are truncated before adding: 10 in stacks plus 2.7 extra gives 12.
		return getItemQuantity(CargoItemType.RESOURCES, SUPPLIES_ID) + (int) extraSuppliesUsed;
	}
	
	public float getFuel() {
		return getItemQuantity(CargoItemType.RESOURCES, FUEL_ID) + extraFuelUsed;
	}
	
	public int getTotalCrew() {
		// Extra crew is truncated; marines are not included here but in getTotalPersonnel.
		return getCrew() + (int) extraCrewUsed;
	}
	public int getTotalPersonnel() {
		return getTotalCrew() + getMarines();
	}

	public int getFreeCrewSpace() {
		// Uses the truncated limit minus crew and marines with extras, and can go negative when
		// over capacity.
		return (int) (getMaxPersonnel() - getTotalPersonnel());
	}

	public int getFreeFuelSpace() {
		return (int) (getMaxFuel() - getFuel());
	}

	public void addCrew(int personnel) {
		addItems(CargoItemType.RESOURCES, "crew", personnel);
	}
	
	public void removeCrew(int personnel) {
		removeItems(CargoItemType.RESOURCES, "crew", personnel);
	}

	public int getCrew() {
		return (int) getItemQuantity(CargoItemType.RESOURCES, "crew");
	}
	public int getMarines() {
		// Both the stacked count and the extra marines are truncated separately.
		return (int) getItemQuantity(CargoItemType.RESOURCES, MARINES_ID) + (int) extraMarinesUsed;
	}

	public void addMarines(int marines) {
		addItems(CargoItemType.RESOURCES, MARINES_ID, marines);
	}
	
	public void removeMarines(int marines) {
		removeItems(CargoItemType.RESOURCES, MARINES_ID, marines);
	}

	public void addFuel(float fuel) {
		addItems(CargoItemType.RESOURCES, FUEL_ID, fuel);
	}

	public void removeFuel(float fuel) {
		removeItems(CargoItemType.RESOURCES, FUEL_ID, fuel);
	}

	public void addSupplies(float supplies) {
		addItems(CargoItemType.RESOURCES, SUPPLIES_ID, supplies);
	}
	public void removeSupplies(float supplies) {
		removeItems(CargoItemType.RESOURCES, SUPPLIES_ID, supplies);
	}

	public void addWeapons(String id, int quantity) {
		addItems(CargoItemType.WEAPONS, id, quantity);
	}

	public void addFighters(String id, int quantity) {
		addItems(CargoItemType.FIGHTER_CHIP, id, quantity);
	}

	public void removeFighters(String id, int quantity) {
		removeItems(CargoItemType.FIGHTER_CHIP, id, quantity);
	}

	public void addHullmods(String id, int quantity) {
		addItems(CargoItemType.SPECIAL, new SpecialItemData("modspec", id), quantity);
	}

	public void removeWeapons(String id, int quantity) {
		removeItems(CargoItemType.WEAPONS, id, quantity);
	}

	public int getNumWeapons(String id) {
		return (int) getItemQuantity(CargoItemType.WEAPONS, id);
	}
	public int getNumFighters(String id) {
		return (int) getItemQuantity(CargoItemType.FIGHTER_CHIP, id);
	}

	
	/**
	 * Unlike removeStackAtIndex, this shifts every later stack to a lower index.
	 */
	public void removeEmptyStacks() {
		for (Iterator<CargoItemStack> iter = stacks.iterator(); iter.hasNext();) {
			CargoItemStack stack = iter.next();
			if (stack.isNull()) {
				iter.remove();
			} else if (stack.isEmpty()) {
				iter.remove();
			}
		}
	}
	
	public CargoAPI getOrigSource() {
		return origSource;
	}


	public void setOrigSource(CargoAPI origSource) {
		this.origSource = origSource;
	}


	public void sort() {
		sort(null, SubmarketPlugin.TransferAction.PLAYER_BUY);
	}
	/**
	 * Rebuilds the list: drops placeholders, merges equal items by re-adding them, re-points
	 * stacks at origSource, orders them, then sorts the mothballed fleet.
	 */
	public void sort(Submarket submarket, SubmarketPlugin.TransferAction action) {
		for (Iterator<CargoItemStack> iter = stacks.iterator(); iter.hasNext();) {
			if (iter.next().isNull()) iter.remove();
		}
		// re-adding everything merges partial stacks of the same item
		List<CargoItemStack> copy = new ArrayList<CargoItemStack>(stacks);
		stacks.clear();
		for (CargoItemStack stack : copy) {
			addItems(stack.getType(), stack.getData(), stack.getSize());
		}
		
		// New stacks made by addItems start out pointed at this cargo, so this pass makes sure
		// they point at origSource when it is set.
		for (CargoStackAPI stack : stacks) {
			stack.setCargo(origSource != null ? origSource : this);
		}
		// Order on a submarket: CargoDataClosure's display order. Otherwise: item type, then a text
		// key, then size or cost (larger first, only when both are non-zero), then stack size
		// (larger first).
		Collections.sort(stacks, submarket != null ? new CargoDataClosure(this, submarket, action) : new Comparator<CargoItemStack>() {
			public int compare(CargoItemStack arg0, CargoItemStack arg1) {
				if (arg0.getType() != arg1.getType()) {
					return arg0.getType().ordinal() - arg1.getType().ordinal();
				}
				
				// Empty strings and zero sizes are left for items whose type or spec gives no key,
				// so these items compare equal on that step.
				String data1 = "";
				String data2 = "";
				int hullSize1 = 0;
				int hullSize2 = 0;
				if (arg0.getData() instanceof String) {
					switch (arg0.getType()) {
					case FIGHTER_CHIP:
						FighterWingSpecAPI spec = Global.getSettings().getFighterWingSpec((String) arg0.getData());
						if (spec != null) {
							data1 = spec.getVariantId();
							// Operation point cost is scaled by 100 so fractions survive the int
							// cast: 7.5 becomes 750.
							hullSize1 = (int) (spec.getOpCost(null) * 100);
						}
						break;
					case RESOURCES:
						data1 = (String) arg0.getData();
						break;
					case WEAPONS:
						WeaponSpecAPI wi = Global.getSettings().getWeaponSpec((String) arg0.getData());
						if (wi != null) {
							data1 = String.valueOf(wi.getTier());
							// The size ordinal serves as the second key; a weapon whose size
							// ordinal is 0 always falls through to the stack-size step.
							hullSize1 = wi.getSize().ordinal();
						}
						break;
					default:
						break;
					}
				}
				if (arg1.getData() instanceof String) {
					switch (arg1.getType()) {
					case FIGHTER_CHIP:
						FighterWingSpecAPI spec = Global.getSettings().getFighterWingSpec((String) arg1.getData());
						if (spec != null) {
							data2 = spec.getVariantId();
							hullSize2 = (int) (spec.getOpCost(null) * 100);
						}
						break;
					case RESOURCES:
						data2 = (String) arg1.getData();
						break;
					case WEAPONS:
						WeaponSpecAPI wi = Global.getSettings().getWeaponSpec((String) arg1.getData());
						if (wi != null) {
							data2 = String.valueOf(wi.getTier());
							hullSize2 = wi.getSize().ordinal();
						}
						break;
					default:
						break;
					}
				}

				int comp1 = data1.compareToIgnoreCase(data2);
				if (comp1 != 0) return comp1;
				
				// The zero check skips this step whenever either side has no value. Example:
				// ordinals 2 and 1 give comp2 = 1 and a return of -1, so the larger item sorts
				// first.
				if (hullSize1 != 0 && hullSize2 != 0) {
					int comp2 = hullSize1 - hullSize2;
					if (comp2 != 0) return -comp2;
				}
				
				// Differences below one unit truncate to 0: sizes 3.5 and 3 compare as equal.
				return -(int) (arg0.getSize() - arg1.getSize());
			}
		});		
		
		if (mothballedShips != null) {
			mothballedShips.sort();
		}
	}

	/**
	 * Limits are returned truncated: a capacity of 1000.7 reads as 1000, while getSpaceLeft uses
	 * the untruncated value.
	 */
	public float getMaxCapacity() {
		return (int) maxCapacity;
	}

	public float getMaxFuel() {
		return (int) maxFuel;
	}
	
	public void setMaxFuel(float maxFuel) {
		this.maxFuel = maxFuel;
	}

	public float getMaxPersonnel() {
		return (int) maxPersonnel;
	}
	
	public void setMaxPersonnel(float maxPersonnel) {
		this.maxPersonnel = maxPersonnel;
	}

	public void setMaxCapacity(float totalSpace) {
		this.maxCapacity = totalSpace;
	}

	public float getSpaceUsed() {
		return spaceUsed;
	}

	public float getSpaceLeft() {
		return Math.max(0, maxCapacity - spaceUsed);
	}
	
	/**
	 * Extra cargo is included, so any change to extraCargoUsed shows up only after this runs.
	 */
	public void updateSpaceUsed() {
		float space = 0;
		for (CargoItemStack stack : stacks) {
			space += stack.getCargoSpace();
		}
		spaceUsed = space + extraCargoUsed;
	}

	/**
	 * Only stacks go; credits, partial amounts, mothballed ships and extras remain.
	 */
	public void clear() {
		stacks.clear();
		updateSpaceUsed();
	}

	// returns the smallest matching stack
	public CargoItemStack findStack(CargoItemType type, Object data) {
		// A null data matches any item of the type; on equal sizes the earlier stack wins. Picking
		// the smallest stack fills partly used stacks first and drains them first on removal.
		CargoItemStack found = null;
		for (CargoItemStack stack : stacks) {
			if (stack.getType() != type) continue;
			if (data != null && !data.equals(stack.getData())) continue;
			if (found == null || found.getSize() > stack.getSize()) {
				found = stack;
			}
		}
		return found;
	}
	public List<CargoItemStack> findAllStacks(CargoItemType type, Object data) {
		List<CargoItemStack> result = new ArrayList<CargoItemStack>();
		for (CargoItemStack stack : stacks) {
			if (stack.getType() != type) continue;
			if (data != null && !data.equals(stack.getData())) continue;
			result.add(stack);
		}
		return result;
	}
	
	/**
	 * Sums whole stack sizes only; fractions held in partials are not counted.
	 */
	public float getItemQuantity(CargoAPI.CargoItemType type, Object data) {
		float total = 0;
		for (CargoItemStack stack : stacks) {
			if (stack.getType() != type) continue;
			if (data != null && !data.equals(stack.getData())) continue;
			total += stack.getSize();
		}
		return total;
	}

	/**
	 * Out-of-range indexes and placeholder slots both give null.
	 */
	public CargoItemStack getStackAtIndex(int index) {
		if (index >= 0 && index < stacks.size()) {
			CargoItemStack stack = stacks.get(index);
			
			if (stack == NULL_STACK) return null;
			return stack;
		}
		return null;
	}
	
	public void setStackAtIndex(CargoItemStack stack, int index) {
		// Pads with placeholders up to the index: with 2 stacks and index 4, slots 2, 3 and 4 are
		// added before slot 4 is set. Any stack already there is replaced without merging.
		for (int i = 0; i < index + 1; i++) {
			if (i >= stacks.size()) {
				stacks.add(NULL_STACK);
			}
		}
		stacks.set(index, stack);
		stack.setCargo(origSource != null ? origSource : this);
		updateSpaceUsed();
	}

	/**
	 * One shared instance is used by every cargo, and slots are tested against it by identity.
	 */
	private static final CargoItemStack NULL_STACK = new CargoItemStack(CargoItemType.NULL, null);
	public void removeStackAtIndex(int index) {
		if (index >= stacks.size()) return;
		if (index < 0) return;
		// Keeps the list length so later stacks keep their index.
		stacks.set(index, NULL_STACK);
		updateSpaceUsed();
	}

	public void removeStack(CargoStackAPI stack) {
		// Shifts later stacks down, unlike removeStackAtIndex.
		stacks.remove(stack);
		updateSpaceUsed();
	}

	public int getIndexOfStack(CargoItemStack stack) {
		return stacks.indexOf(stack);
	}


	public void addFromStack(CargoStackAPI stackParam) {
		addItems(stackParam.getType(), stackParam.getData(), stackParam.getSize());
	}

	public void addStack(CargoItemStack stack) {
	    // The slot may be a placeholder, a null or an empty stack, which is overwritten.
	    int index = findFirstUnusedIndex();
	    stacks.set(index, stack);
	    stack.setCargo(origSource != null ? origSource : this);
	    // With partials active, the fraction of a resource stack's size is added to the stored
	    // partial. Example: size 2.6 with partial 0.5 gives 1.1, so the stack grows by 1 to 3.6
	    // and 0.1 is kept.
	    if (partials != null && stack.getType() == CargoItemType.RESOURCES) {
	    	String key = stack.getType().name() + stack.getData().toString();
	    	float leftOver = stack.getSize() - (int) stack.getSize();
	    	float partial = getPartial(key) + leftOver;
	    	
	    	if (partial >= 1) {
	    		stack.setSize(stack.getSize() + (int) partial);
	    		setPartial(key, partial - (int) partial);
	    	} else {
	    		setPartial(key, partial);
	    	}
	    }
		updateSpaceUsed();
	}
	
	/**
	 * A slot counts as free if it is the placeholder, null or has a size of zero or less;
	 * otherwise a placeholder is appended and its index returned.
	 */
	public int findFirstUnusedIndex() {
	    for (int i = 0; i < stacks.size(); i++) {
			if (stacks.get(i) == NULL_STACK || stacks.get(i) == null || stacks.get(i).getSize() <= 0) {
				return i;
			}
		}
		stacks.add(NULL_STACK);
		return stacks.size() - 1;
	}
	
	// fractional resource amounts, kept per type and id until they add up to a whole unit
	private Map<String, Float> partials = null;
	public void initPartialsIfNeeded() {
		if (partials == null) {
			partials = new HashMap<String, Float>();
		}
	}
	public float getPartial(String key) {
		if (partials == null) return 0;
		Float f = partials.get(key);
		if (f == null) return 0;
		return f;
	}
	private void setPartial(String key, float amount) {
		if (partials == null) return;
		// Zero removes the key, so the map holds only items with a live fraction.
		if (amount == 0) {
			partials.remove(key);
		} else {
			partials.put(key, amount);
		}
	}
	
	public void addCommodity(String commodityId, float quantity) {
		addItems(CargoItemType.RESOURCES, commodityId, quantity);
	}
	public void addSpecial(SpecialItemData data, float quantity) {
		addItems(CargoItemType.SPECIAL, data, quantity);
	}
	public void addItems(CargoItemType type, Object data, float quantity) {
		// Zero, negative and NULL-type amounts are ignored.
		if (quantity <= 0) return;
		if (type == CargoItemType.NULL) return;
		
		// Splits off the fraction and carries it. Example: stored 0.4 plus an add of 2.7 gives
		// leftover 0.7 and partial 1.1, so 3 whole units are added and 0.1 is stored. Adding 0.3
		// with nothing stored adds no units and returns before space is recomputed.
		if (partials != null && type == CargoItemType.RESOURCES) {
			String key = type.name() + data.toString();
			
			float leftOver = quantity - (int) quantity;
			float partial = getPartial(key) + leftOver;
			quantity = (int) quantity;
			if (partial >= 1) {
				quantity += (int) partial;
				setPartial(key, partial - (int) partial);
			} else {
				setPartial(key, partial);
			}
			
			if (quantity <= 0) return;
		}
		
		// A crew change marks the carrying fleet for a sync.
		if (carryingFleet != null && data instanceof String) {
			if (quantity > 0 && ((String)data).equals("crew")) {
				carryingFleet.setSyncNeeded();
			}
		}
		
		// The do-while runs at least once, so a fraction below 1 can still top up an existing
		// stack that has room; if there is no room, the fraction is dropped.
		do {
			CargoItemStack stack = findStack(type, data);
			if (stack == null || stack.isFull()) {
				if (quantity >= 1) {
					stack = new CargoItemStack(type, data, this);
					if (unlimitedStacks) {
						// New stacks get the 1,000,000 cap only when unlimited stacks are on.
						stack.setMaxSize(1000000);
					}
					// Weapons, special items and fighter chips are discrete, so their stacks round
					// sizes.
					if (type == CargoItemType.WEAPONS ||
							type == CargoItemType.SPECIAL ||
							type == CargoItemType.FIGHTER_CHIP) 
						stack.setRoundSize(true);
					addStack(stack);
				} else {
					break;
				}
			} 
			
			float toAdd = Math.min(stack.getFree(), quantity);
			stack.setSize(Math.min(stack.getMaxSize(), stack.getSize() + toAdd));
			
			quantity -= toAdd;
		} while (quantity >= 1);
		
		updateSpaceUsed();
	}
	
	public float getQuantity(CargoAPI.CargoItemType type, Object data) {
		float total = 0;
		for (CargoItemStack stack : stacks) {
			if (stack.getType() != type) continue;
			if (data != null && !data.equals(stack.getData())) continue;
			total += stack.getSize();
		}
		return total;
	}
	
	public float getCommodityQuantity(String commodityId) {
		return getQuantity(CargoItemType.RESOURCES, commodityId);
	}
	
	public void removeCommodity(String commodityId, float quantity) {
		removeItems(CargoItemType.RESOURCES, commodityId, quantity);
	}
	
	public boolean removeItems(CargoItemType type, Object data, float quantity) {
		// Non-positive amounts count as success; a NULL type fails.
		if (quantity <= 0) return true;
		if (type == CargoItemType.NULL) return false;
		
		// Takes the stored fraction first. Example: stored 0.2, removing 1.5 gives partial 0.3, so
		// 1 unit is removed and -0.3 is stored. Stored -0.6, removing 0.5 gives 1.1, so 1 unit is
		// removed and -0.1 is stored.
		if (partials != null && type == CargoItemType.RESOURCES) {
			String key = type.name() + data.toString();
			
			float leftOver = quantity - (int) quantity;
			float partial = leftOver - getPartial(key);
			quantity = (int) quantity;
			if (partial >= 1) {
				quantity += (int) partial;
				setPartial(key, -(partial - (int) partial));
			} else {
				setPartial(key, -partial);
			}
			
			if (quantity <= 0) return true;
		}
		
		if (carryingFleet != null && data instanceof String) {
			if (quantity > 0 && ((String)data).equals("crew")) {
				carryingFleet.setSyncNeeded();
			}
		}
		
		// Drains the smallest matching stack first. If no stack remains, it returns false with
		// earlier removals kept and space not recomputed.
		while (quantity > 0) {
			CargoItemStack stack = findStack(type, data);
			if (stack == null || stack.isNull()) {
				return false;
			}
			
			float toRemove = Math.min(stack.getSize(), quantity);
			stack.setSize(Math.max(0, stack.getSize() - toRemove));
			
			// A stack left below one unit becomes a placeholder, discarding its fraction.
			if (stack.getSize() < 1) {
				stacks.set(stacks.indexOf(stack), NULL_STACK);
			}
			quantity -= toRemove;
		}
		
		updateSpaceUsed();
		return true;
	}

	/**
	 * One entry for each distinct id, with the total across stacks truncated to an int; HashSet
	 * order means list order is unspecified.
	 */
	public List<CargoAPI.CargoItemQuantity<String>> getWeapons() {
		List<CargoItemStack> stacks = findAllStacks(CargoItemType.WEAPONS, null);
		Set<String> ids = new HashSet<String>();
		for (CargoItemStack stack : stacks) {
			ids.add((String) stack.getData());
		}
		
		List<CargoItemQuantity<String>> list = new ArrayList<CargoItemQuantity<String>>();
		for (String id : ids) {
			int quantity = (int) getItemQuantity(CargoItemType.WEAPONS, id);
			
			CargoItemQuantity<String> ciq = new CargoItemQuantity<String>(id, quantity);
			list.add(ciq);
		}
		return list;
	}

	/**
	 * Same scheme as getWeapons, for fighter chips.
	 */
	public List<CargoItemQuantity<String>> getFighters() {
		List<CargoItemStack> stacks = findAllStacks(CargoItemType.FIGHTER_CHIP, null);
		Set<String> ids = new HashSet<String>();
		for (CargoItemStack stack : stacks) {
			ids.add((String) stack.getData());
		}
		
		List<CargoItemQuantity<String>> list = new ArrayList<CargoItemQuantity<String>>();
		for (String id : ids) {
			int quantity = (int) getItemQuantity(CargoItemType.FIGHTER_CHIP, id);
			
			CargoItemQuantity<String> ciq = new CargoItemQuantity<String>(id, quantity);
			list.add(ciq);
		}
		return list;
	}

	
	/**
	 * The live list, placeholders included; changes through it skip updateSpaceUsed.
	 */
	public List<CargoItemStack> getStacks() {
		return stacks;
	}


	/**
	 * A new list holding the same stack objects, so changing a stack still changes this cargo.
	 */
	public List<CargoStackAPI> getStacksCopy() {
		List<CargoStackAPI> copy = new ArrayList<CargoStackAPI>(getStacks());
		return copy;
	}

	/**
	 * A mutable holder shared with callers, not copied by the copy methods.
	 */
	public MutableValue getCredits() {
		return credits;
	}

	public void transfer(CargoAPI.CargoItemType type, Object id, float quantity, float quantityToPreserve, CargoAPI to) {
		// Clamps to what is held minus what must stay: holding 10, keeping 3 and asking for 9
		// moves 7. If the kept amount exceeds the amount held, the negative quantity makes both
		// calls return without change.
		float maxToTransfer = getItemQuantity(type, id);
		if (maxToTransfer - quantityToPreserve < quantity) {
			quantity = maxToTransfer - quantityToPreserve;
		}
		
		// The removal result is not checked before adding to the target.
		removeItems(type, id, quantity);
		to.addItems(type, id, quantity);		
	}

	/**
	 * Moves only crew stacks through transfer; extra crew is not available to move.
	 */
	public void transferCrew(float quantity, float quantityToPreserve, CargoAPI to) {
		float maxToTransfer = getTotalCrew();
		transfer(CargoItemType.RESOURCES, "crew", quantity, quantityToPreserve, to);
	}
	
	public static void main(String[] args) {
		
		System.out.println(0xFFFFFFFF);
	}


	public void gainCrewXP(float amount) {
		if (amount <= 0) return;
	}

	public void setFreeTransfer(boolean freeTransfer) {
		this.freeTransfer = freeTransfer;
	}


	public boolean isFreeTransfer() {
		return freeTransfer;
	}
	
	/**
	 * Space is recomputed because extraCargoUsed is part of spaceUsed.
	 */
	public void resetExtra() {
		extraCargoUsed = 0f;
		extraFuelUsed = 0f;
		extraCrewUsed = 0f;
		extraMarinesUsed = 0f;
		extraSuppliesUsed = 0f;
		updateSpaceUsed();
	}
	
	/**
	 * Excluded from serialization, so after loading they start at zero.
	 */
	private transient float extraCargoUsed = 0f;
	private transient float extraFuelUsed = 0f;
	private transient float extraCrewUsed = 0f;
	private transient float extraMarinesUsed = 0f;
	private transient float extraSuppliesUsed = 0f;
	
	
	public float getExtraSuppliesUsed() {
		return extraSuppliesUsed;
	}

	public void setExtraSuppliesUsed(float extraSuppliesUsed) {
		this.extraSuppliesUsed = extraSuppliesUsed;
	}

	public float getExtraCargoUsed() {
		return extraCargoUsed;
	}

	/**
	 * Does not recompute spaceUsed; call updateSpaceUsed or resetExtra afterwards.
	 */
	public void setExtraCargoUsed(float extraCargoUsed) {
		this.extraCargoUsed = extraCargoUsed;
	}

	public float getExtraFuelUsed() {
		return extraFuelUsed;
	}

	public void setExtraFuelUsed(float extraFuelUsed) {
		this.extraFuelUsed = extraFuelUsed;
	}

	public float getExtraCrewUsed() {
		return extraCrewUsed;
	}

	public void setExtraCrewUsed(float extraCrewUsed) {
		this.extraCrewUsed = extraCrewUsed;
	}

	public float getExtraMarinesUsed() {
		return extraMarinesUsed;
	}

	public void setExtraMarinesUsed(float extraMarinesUsed) {
		this.extraMarinesUsed = extraMarinesUsed;
	}

	/**
	 * A Java serialization hook: before writing, every stack is pointed back at origSource or
	 * this, and then this same object is written.
	 */
	protected Object writeReplace() {
		for (CargoItemStack stack : getStacks()) {
			stack.setCargo(origSource != null ? origSource : this);
		}
		return this;
	}
}
