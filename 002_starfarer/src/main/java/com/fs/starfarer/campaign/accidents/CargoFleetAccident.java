/*
 * Turns an accident on one fleet into concrete losses: each loss helper clamps the requested
 * amount to what the cargo or fleet holds, removes it, and appends a CargoLoss or ShipLoss entry
 * to the AccidentReport it is given. Subclasses rate severity with getRiskLevel and then call
 * these helpers. applyRandomLosses sizes fuel, cargo and crew losses from how far each stock
 * exceeds its capacity, reading ShipLoss entries already in the report, so a ship destroyed
 * earlier changes the amounts that follow. Ship damage and destruction choose a ship through
 * pickShip or a weighted picker and pass their crew losses to loseMarinesAndCrew.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.battle.AutoresolveData;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Base for accidents that take cargo, fuel, crew and ships from one fleet; every loss is removed
 * from cargo or fleet and recorded as an entry on the passed AccidentReport.
 */
public abstract class CargoFleetAccident implements AccidentRisk {

	
	/**
	 * Every resource loss is removed from this cargo; the report only records it.
	 */
	protected CargoData cargo;
	protected FleetData fleet;
	/**
	 * Drives every roll except those inside loseRandomShip, which picks and rolls with its own
	 * Random argument but still uses this field in the destroy or damage it hands off to.
	 */
	protected final Random random;
	
	public CargoFleetAccident(CargoData cargo, FleetData fleet, Random rand) {
		super();
		this.cargo = cargo;
		this.fleet = fleet;
		this.random = rand;
	}
	
	/**
	 * The amount is cut to the supplies carried, so asking for 50 with 30 aboard removes and
	 * records 30; nothing is recorded if less than 1 remains. CargoLoss takes the long title
	 * first.
	 */
	public void lootSupplies(AccidentReport a, int pos, String lossShort, String lossLong) {
		pos = (int) Math.min(pos, cargo.getSupplies());
		if (pos < 1) return;
		
		CargoLoss suLoss = new CargoLoss(lossLong, lossShort, pos,
										 CargoAPI.CargoItemType.RESOURCES, "supplies");
		cargo.removeSupplies(pos);
		a.addLoss(suLoss);

	}

	/**
	 * Each enabled kind is applied once, with its own fraction drawn between minLoss and maxLoss.
	 */
	public void applyRandomLosses(AccidentReport accident, boolean canCargoLoss,
									boolean canFuelLoss, boolean canCrewLoss, 
									float minLoss, float maxLoss) {
		// apply the enabled losses in a random order
		switch ((int)(6 * random.nextFloat())) {
		// nextFloat is below 1, so the cast gives 0 to 5 with even odds, and the six cases are the
		// six orderings of the three kinds.
		case 0:
			if (canCargoLoss) applyCargoLoss(accident, minLoss, maxLoss);
			if (canFuelLoss) applyFuelLoss(accident, minLoss, maxLoss);
			if (canCrewLoss) applyCrewLoss(accident, minLoss, maxLoss);
			break;
		case 1:
			if (canCargoLoss) applyCargoLoss(accident, minLoss, maxLoss);
			if (canCrewLoss) applyCrewLoss(accident, minLoss, maxLoss);
			if (canFuelLoss) applyFuelLoss(accident, minLoss, maxLoss);
			break;
		case 2:
			if (canFuelLoss) applyFuelLoss(accident, minLoss, maxLoss);
			if (canCargoLoss) applyCargoLoss(accident, minLoss, maxLoss);
			if (canCrewLoss) applyCrewLoss(accident, minLoss, maxLoss);
			break;
		case 3:
			if (canFuelLoss) applyFuelLoss(accident, minLoss, maxLoss);
			if (canCrewLoss) applyCrewLoss(accident, minLoss, maxLoss);
			if (canCargoLoss) applyCargoLoss(accident, minLoss, maxLoss);
			break;
		case 4:
			if (canCrewLoss) applyCrewLoss(accident, minLoss, maxLoss);
			if (canCargoLoss) applyCargoLoss(accident, minLoss, maxLoss);
			if (canFuelLoss) applyFuelLoss(accident, minLoss, maxLoss);
			break;
		case 5:
			if (canCrewLoss) applyCrewLoss(accident, minLoss, maxLoss);
			if (canFuelLoss) applyFuelLoss(accident, minLoss, maxLoss);
			if (canCargoLoss) applyCargoLoss(accident, minLoss, maxLoss);
			
			break;
		}
	}
	/**
	 * Only fuel beyond capacity is at risk, and capacity is first reduced by the fuel capacity of
	 * a ship the report already marks as destroyed.
	 */
	protected void applyFuelLoss(AccidentReport a, float minLoss, float maxLoss) {
		float destroyedFuel = 0;
		// The loop stops at the first DESTROYED ShipLoss, so at most one ship's capacity is
		// subtracted; the cargo and crew versions below do the same.
		for (AccidentEffect entry : a.getLosses()) {
			if (entry instanceof ShipLoss) {
				ShipLoss shipLoss = (ShipLoss) entry;
				if (shipLoss.getType() == ShipLoss.ShipLossType.DESTROYED) {
					destroyedFuel += shipLoss.getMember().getFuelCapacity();
					break;
				}
			}
		}
		// Example: 500 fuel, a maximum of 520 and a destroyed ship holding 100 give 500 - 420 = 80
		// at risk; with fractions of 0.25 to 0.5 that loses 20 to 40 after truncation.
		float fuelUsed = Math.max(0, cargo.getFuel() - (cargo.getMaxFuel() - destroyedFuel));
		float fuelLoss = (int) (fuelUsed * (minLoss + (maxLoss - minLoss) * random.nextFloat()));
		if (fuelLoss > 0) {
			loseFuel(a, (int) fuelLoss);
		}
	}
	protected void applyCargoLoss(AccidentReport a, float minLoss, float maxLoss) {
		float destroyedCargo = 0;
		for (AccidentEffect entry : a.getLosses()) {
			if (entry instanceof ShipLoss) {
				ShipLoss shipLoss = (ShipLoss) entry;
				if (shipLoss.getType() == ShipLoss.ShipLossType.DESTROYED) {
					destroyedCargo += shipLoss.getMember().getCargoCapacity();
					break;
				}
			}
		}
		// Same rule for cargo space; the result is a space amount passed to loseCargo, not a unit
		// count.
		float cargoUsed = Math.max(0, cargo.getSpaceUsed() - (cargo.getMaxCapacity() - destroyedCargo));
		float cargoLoss = (int) (cargoUsed * (minLoss + (maxLoss - minLoss) * random.nextFloat()));
		if (cargoLoss > 0) {
			loseCargo(a, (int) cargoLoss);
		}
	}
	protected void applyCrewLoss(AccidentReport a, float minLoss, float maxLoss) {
		float destroyedCrew = 0;
		for (AccidentEffect entry : a.getLosses()) {
			if (entry instanceof ShipLoss) {
				ShipLoss shipLoss = (ShipLoss) entry;
				if (shipLoss.getType() == ShipLoss.ShipLossType.DESTROYED) {
					destroyedCrew += shipLoss.getMember().getMaxCrew();
					break;
				}
			}
		}
		// Crew and marines count together against personnel capacity, less a destroyed ship's max
		// crew; loseMarinesAndCrew then splits the loss between them.
		float crewUsed = Math.max(0, cargo.getTotalCrew() + cargo.getMarines() - (cargo.getMaxPersonnel() - destroyedCrew));
		float crewLoss = (int) (crewUsed * (minLoss + (maxLoss - minLoss) * random.nextFloat()));
		if (crewLoss > 0) {
			loseMarinesAndCrew(a, (int) crewLoss);
		}
	}
	
	public void loseCargo(AccidentReport accident, float cargoSpaceToLose) {
		// Overflow measured before anything is removed; it is used below to let a single unit go
		// even when that unit is larger than the space still to lose.
		float spaceUsedBonus = cargo.getSpaceUsed() - cargo.getMaxCapacity();
		
		if (cargoSpaceToLose < 1) return;
		
		CargoData lossCast = new CargoData(false);
		
		// Collects losable items in a separate CargoData, so the real cargo is untouched until a
		// stack is chosen.
		for (CargoItemStack i : cargo.getStacks()) {
			if (i == null || i.isNull()) continue;
			if (i.getSize() < 1) continue;
			if (i.getCargoSpacePerUnit() <= 0) continue;
			if (i.isWeaponStack() && i.getWeaponSpecIfWeapon() == null) continue;
			if (i.isCommodityStack() && i.getResourceIfResource() == null) continue;
			
			// Losable items are weapons without the omega tag, fighter wings, and commodities with
			// none of the four protecting tags; special stacks are excluded even if they match.
			boolean canLose = i.isWeaponStack() && !i.getWeaponSpecIfWeapon().hasTag("omega");
			canLose |= i.isFighterWingStack();
			canLose |= i.isCommodityStack() && 
					!i.getResourceIfResource().hasTag("nonecon") && 
					!i.getResourceIfResource().hasTag("ai_core") &&
					!i.getResourceIfResource().hasTag("mission_item") &&
					!i.getResourceIfResource().hasTag("no_loss_from_combat") ;
			if (i.isSpecialStack()) canLose = false;

			
			if (canLose) {
				lossCast.addItems(i.getType(), i.getData(), i.getSize());
			}
		}

		// Copied into a list so each chosen stack can be removed, which means each stack is drawn
		// at most once.
		List<CargoItemStack> arr = new ArrayList<CargoItemStack>(lossCast.getStacks());
		
		// Draws stacks uniformly until less than 1 space remains to lose or no stacks are left, so
		// the target can end unmet.
		while (cargoSpaceToLose >= 1 && arr.size() > 0) {
			int index = (int)(random.nextDouble() * arr.size());
			CargoItemStack i = arr.get(index);
			int qty;
			if (i.getCargoSpacePerUnit() > 0) {
				// Whole units that fit in the remaining space, capped at the stack size: 10 space
				// at 4 per unit from a stack of 5 gives 2 units and leaves 2 space.
				qty = (int) Math.min(cargoSpaceToLose / i.getCargoSpacePerUnit(), i.getSize());
			} else {
				qty = 1;
			}
			// When not even one whole unit fits, one unit is still taken if its space per unit is
			// no more than the overflow measured at entry; otherwise the stack is dropped and
			// nothing is lost from it.
			if (qty <= 1 && i.getCargoSpacePerUnit() <= spaceUsedBonus) {
				qty = 1;
			}
			
			arr.remove(index);
			if (qty > 0) {
				
				String lossTitleShort = "失去货物";
				String lossTitleLong = "损失货物";
				if (i.getType() == CargoAPI.CargoItemType.WEAPONS) {
					lossTitleShort = "失去货物";
					lossTitleLong = "损失货物";
				} else if (i.isSupplyStack()) {
					lossTitleShort = "失去补给";
					lossTitleLong = "损失补给";
				}
				CargoLoss loss = new CargoLoss(lossTitleLong, lossTitleShort, qty,
						 i.getType(), i.getData());
				cargo.removeItems(i.getType(), i.getData(), qty);
				accident.addLoss(loss);
				// Subtracts the space actually freed, which can exceed what was left when a forced
				// single unit is taken, and that ends the loop.
				cargoSpaceToLose -= qty * i.getCargoSpacePerUnit();
			}
		}
	}
	/**
	 * pos is a head count shared by marines and crew; with even odds marines take a share first.
	 */
	public void loseMarinesAndCrew(AccidentReport accident, int pos) {
		if (pos < 1) return;
		
		boolean marinesFirst = random.nextFloat() > 0.5f;
		String lossTitleShort;
		String lossTitleLong;
		if (marinesFirst) {
			lossTitleShort = "失去陆战队";
			lossTitleLong = "损失陆战队";
			
			// Marines take 10% to 50% of pos, capped at the marines carried; for example pos 20
			// with a 0.3 draw loses 6 marines and leaves 14 for crew.
			int marineLoss = (int) Math.min(pos * (0.1f + (0.4f * random.nextFloat())), cargo.getMarines());
			if (marineLoss > 0) {
				CargoLoss marineLossEntry = new CargoLoss(lossTitleLong, lossTitleShort, marineLoss,
														 CargoAPI.CargoItemType.RESOURCES, "marines");
				cargo.removeMarines(marineLoss);
				accident.addLoss(marineLossEntry);
				pos -= marineLoss;
			}
		}
		
		lossTitleShort = "失去船员";
		lossTitleLong = "损失船员";
		// The rest falls on crew, never more than pos nor than the crew carried.
		if (pos > 0) {
			float crewLoss = pos;
			if (cargo.getCrew() < pos) {
				if (cargo.getCrew() < crewLoss) {
					crewLoss = cargo.getCrew();
				}
			}
			crewLoss = Math.min(pos, crewLoss);
			
			if (crewLoss > 0) {
				CargoLoss crewLossEntry = new CargoLoss(lossTitleLong, lossTitleShort, (int) crewLoss,
						 CargoAPI.CargoItemType.RESOURCES, "crew");
				cargo.removeCrew((int) crewLoss);
				accident.addLoss(crewLossEntry);
			}
		}
	}

	/**
	 * Loses the given fraction of the crew, crew only, capped at the crew carried.
	 */
	public void loseCrewFraction(AccidentReport accident, float fraction) {
		// The fraction is taken of total crew but only regular crew is removed; a result below 1
		// records nothing.
		int crewLoss = Math.min((int) (cargo.getTotalCrew() * fraction), cargo.getCrew());
		if (crewLoss < 1) return;
		
		CargoLoss crewLossEntry = new CargoLoss("损失船员", "失去船员", crewLoss,
				 CargoAPI.CargoItemType.RESOURCES, "crew");
		cargo.removeCrew(crewLoss);
		accident.addLoss(crewLossEntry);
	}

	/**
	 * Adds the default fuel titles and hands off to loseFuelAmount, which caps the loss at the
	 * fuel carried.
	 */
	public void loseFuel(AccidentReport accident, int pos) {
		if (pos < 1) return;
		
		String lossTitleShort = "失去燃料";
		String lossTitleLong = "损失燃料";
		loseFuelAmount(accident, pos, lossTitleShort, lossTitleLong);
	}
	public void loseFuelAmount(AccidentReport accident, int pos, String lossTitleShort, String lossTitleLong) {
		// Fuel aboard is truncated to an int, so 12.7 fuel caps the loss at 12.
		if (pos > cargo.getFuel()) pos = (int)cargo.getFuel();
		if (pos < 1) return;

		CargoLoss lossEntry = new CargoLoss(lossTitleLong, lossTitleShort, pos,
								 CargoAPI.CargoItemType.RESOURCES, "fuel");
		cargo.removeFuel(pos);
		accident.addLoss(lossEntry);

	}

	
	/**
	 * Candidates are ships that are not mothballed, weighted by fleet point cost so costlier ships
	 * are hit more often; returns null if there is none.
	 */
	public FleetMember loseRandomShip(AccidentReport accident, Random random, float minCRLoss, float maxCRLoss) {
		
		WeightedRandomPicker<FleetMember> picker = new WeightedRandomPicker<FleetMember>(random);
		for (FleetMember member : fleet.getMembers()) {
			if (member.isMothballed()) continue;
			picker.add(member, member.getFleetPointCost());
		}
		if (picker.isEmpty()) {
			return null;
		}
		
		FleetMember selected = picker.pick();
		if (selected == null) return null;
		
		// Low CR decides the outcome: below 0.05 a coin flip destroys the ship; below 0.20, or
		// when that flip fails, the ship is damaged; otherwise it only loses CR.
		if (selected.getCR() < 0.05f && random.nextFloat() > 0.5f) {
			return destroyMember(accident, selected, 0, true, true, true);
		}
		if (selected.getCR() < 0.20f) {
			return damageMember(accident, selected, true, true, true);
		}
		
		ShipLoss shipLoss = new ShipLoss(ShipLoss.ShipLossType.CR_LOST, selected);

		// The CR loss is drawn between the bounds and capped at base CR, so a base of 0.3 with a
		// draw of 0.4 loses 0.3; the fraction stored on the ShipLoss equals the loss applied.
		float crLost = minCRLoss + (maxCRLoss - minCRLoss) * random.nextFloat();
		if (crLost > selected.getBaseCR()) crLost = selected.getBaseCR();
		shipLoss.setFraction(crLost);
		selected.getRepairTracker().applyCREvent(-crLost, "accident");
		
		accident.addLoss(shipLoss);
		
		return selected;
	}

	public FleetMember destroyShip(AccidentReport accident, int fpLimit, boolean doCargoUnlimited,
								   boolean doFighters, boolean doCrew) {
		return destroyMember(accident, null, fpLimit, doCargoUnlimited, doFighters, doCrew);
	}
	
	/**
	 * A null selected means one is picked through pickShip, with doCargoUnlimited and doFighters
	 * passed as its two filter flags; returns null when no ship qualifies.
	 */
	public FleetMember destroyMember(AccidentReport accident, FleetMember selected, int fpLimit, boolean doCargoUnlimited,
									 boolean doFighters, boolean doCrew) {
		if (selected == null) {
			selected = pickShip(9999, doCargoUnlimited, doFighters);
		}
		if (selected == null) return null;
		
		ShipLoss shipLoss = new ShipLoss(ShipLoss.ShipLossType.DESTROYED, selected);
		
		// Autoresolve data at full strength and full damage is applied to the member's status
		// before it is removed from the fleet and recorded.
		AutoresolveData data = new AutoresolveData();
		data.setMember(selected);
		data.setStrength(1f);
		data.getDamage().set(1f);	
		selected.getStatus().updateFromAutoresolveData(data);
		fleet.removeFleetMemberAndCollapseSlot(selected);
		
		accident.addLoss(shipLoss);

		if (doCrew) {
			// Crew loss is 50% to 75% of the ship's minimum crew, truncated, and goes through
			// loseMarinesAndCrew so marines can take part of it.
			int crewLoss = (int) (selected.getMinCrew() * (0.50f + (0.25f * random.nextFloat())));
			loseMarinesAndCrew(accident, crewLoss);
		}
		
		return selected;
	}
	
	/**
	 * chance is the probability of destroying a ship rather than damaging one; a destruction
	 * doubles the later loss fraction from 0.025 to 0.05.
	 */
	public void applyShipAndCargoLoss(AccidentReport accident, float chance) {
		float cargoLoss = 0.025f;
		if (random.nextFloat() < chance) {
			// When isFlagshipOnlyShip holds, a ship is destroyed only if the fleet has more than
			// one member, and with its first flag false pickShip accepts only fighter-wing
			// members.
			if (fleet.isFlagshipOnlyShip()) {
				if (fleet.getMembers().size() > 1) {
					destroyShip(accident, 9999, false, true, true);
					cargoLoss *= 2f;
				} else {
					damageShip(accident, true, true, true);
				}
			} else {
				destroyShip(accident, 9999, true, true, true);
				cargoLoss *= 2f;
			}
		} else {
			damageShip(accident, true, true, true);
		}
		
		if (random.nextFloat() > 0.5f) {
			// The later loss is one to two times the fraction of max cargo capacity, at least 1:
			// after a destruction, capacity 1000 gives 50 to 100. Half the time it is taken as
			// cargo space, otherwise the same number is taken as fuel.
			int loss = (int) (cargo.getMaxCapacity() * (cargoLoss + random.nextFloat() * cargoLoss));
			if (loss < 1) loss = 1;
			loseCargo(accident, loss);
		} else {
			int loss = (int) (cargo.getMaxCapacity() * (cargoLoss + random.nextFloat() * cargoLoss));
			if (loss < 1) loss = 1;
			loseFuel(accident, loss);
		}
	}
	
	/**
	 * @return the selected ship, if any
	 */
	public FleetMember damageShip(AccidentReport accident, boolean nonCarriersOnly, boolean canDestroy, boolean cargoLoss) {
		return damageMember(accident, null, nonCarriersOnly, canDestroy, cargoLoss);
	}
	/**
	 * With a null selected, a ship is picked through pickShip using nonCarriersOnly and canDestroy
	 * as its filters.
	 */
	public FleetMember damageMember(AccidentReport a, FleetMember selected, boolean nonCarriersOnly, boolean canDestroy, boolean cargoLoss) {
		if (selected == null) {
			selected = pickShip(9999, nonCarriersOnly, canDestroy);
		}
		if (selected == null) return null;
		
		ShipLoss shipLoss = new ShipLoss(ShipLoss.ShipLossType.DAMAGED, selected);
		AutoresolveData data = new AutoresolveData();
		data.setMember(selected);
		// Damage adds 0.25 to 0.5 to the hull already missing, so a ship at 0.8 hull gets 0.45 to
		// 0.7.
		float damage = (1f - selected.getStatus().getHullFraction()) + 0.25f + 0.25f * random.nextFloat();
		data.setStrength(1f);
		data.getDamage().set(damage);	
		selected.getStatus().updateFromAutoresolveData(data);
		
		// If the hull reaches zero the ship is destroyed instead and only the DESTROYED entry is
		// recorded; cargoLoss then controls destroyMember's crew loss.
		if (selected.getStatus().getHullFraction() <= 0) {
			return destroyMember(a, selected, 9999, nonCarriersOnly, canDestroy, cargoLoss);
		} else {
			a.addLoss(shipLoss);
		}

		if (cargoLoss) {
			// Crew loss is 12.5% to 25% of minimum crew, capped by the crew in the cargo of the
			// member's own fleet when it has one.
			int crewLoss = (int) (selected.getMinCrew() * (0.125f + (0.125f * random.nextFloat())));
			
			if (selected.getFleetData() != null && selected.getFleetData().getFleet() != null) {
				crewLoss = Math.min(((CampaignFleetAPI) selected.getFleetData().getFleet()).getCargo().getCrew(), crewLoss);
			}
			loseMarinesAndCrew(a, (int) crewLoss);
		}
		
		return selected;
	}
	
	/**
	 * Mothballed ships count only when every ship is mothballed; only ships with CR above zero are
	 * candidates.
	 */
	private FleetMember pickShip(int maxPPCost, boolean nonCarriersOnly, boolean canDestroy) {
		List<FleetMember> pAllMembers = new ArrayList<FleetMember>();
		// Stays true only if every member is mothballed, which includes an empty fleet.
		boolean includeMothballed = true;
		for (FleetMember member2 : fleet.getMembers()) {
			if (!member2.isMothballed()) {
				includeMothballed = false;
				break;
			}
		}
		
		for (FleetMember member2 : fleet.getMembers()) {
			if (member2.getCR() <= 0) continue;
			if (member2.isMothballed() && !includeMothballed) continue;
			// With nonCarriersOnly false only fighter wings pass, and with canDestroy false
			// fighter wings are dropped, so both false leave no candidate.
			if (!nonCarriersOnly && !member2.isFighterWing()) continue;
			if (!canDestroy && member2.isFighterWing()) continue;
			if (member2.getFleetPointCost() <= maxPPCost) {
				pAllMembers.add(member2);
			}
		}
		if (pAllMembers.size() == 0) {
			return null;
		}
		// Uniform choice among the remaining members, unlike the weighted pick in loseRandomShip.
		FleetMember selected = pAllMembers.get((int)(random.nextDouble() * pAllMembers.size()));
		return selected;
	}

	/**
	 * Severity comes from the load ratio: 150 of 100 is 1.5 and MINOR, 151 is MAJOR, and anything
	 * above 200 is CRITICAL. maxLoad has to be positive for the ratio to make sense.
	 */
	protected AccidentRisk.AccidentSeverity getRiskLevel(float currentLoad, float maxLoad) {
		float burden = currentLoad/maxLoad;
		
		if (burden <= 1) {
			return AccidentRisk.AccidentSeverity.NONE;
		} else if (burden <= 1.5f) {
			return AccidentRisk.AccidentSeverity.MINOR;
		} else if (burden <= 2.0f) {
			return AccidentRisk.AccidentSeverity.MAJOR;
		} else {
			return AccidentRisk.AccidentSeverity.CRITICAL;
		}
	}
	
}
