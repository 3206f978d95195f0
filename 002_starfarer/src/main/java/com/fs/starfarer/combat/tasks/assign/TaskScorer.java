/*
 * Rates how well one deployed fleet member or fighter wing suits each combat task type, for use
 * when tasks are handed out. Most task scores come from summing each weapon's score from a
 * WeaponScorer, weighted by weapon size, then adjusting it by the ship system's AI hints for that
 * task and dividing by a hull size factor. Other task scores are simple 0 or 1 checks on hull
 * size, wing role, carrier status or cruise speed. scoreTasks also computes an overall strength
 * figure from weapons, armor, flux, shields and mobility. It stores that strength with the result
 * and multiplies it into each assignment's cooldown.
 */
package com.fs.starfarer.combat.tasks.assign;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.DeployedFleetMember;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.FleetOrder;
import com.fs.starfarer.combat.tasks.FleetOrder.OrderType;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.SystemSpec;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskScorer {
		
	/**
	 * Only tasks with a positive score get a TaskAssignment, so negative and zero results are both
	 * dropped. Versatility is the sum of getVersatilityWorth over just those kept tasks.
	 */
	public static TaskScores scoreTasks(DeployedFleetMember member, List<CombatTaskType> tasksToScore) {
		TaskScores scores = new TaskScores(member);
		float strength = getMemberStrength(member);
		scores.setStrength(strength);
		
		int versatilityWorth = 0;
		for (CombatTaskType task : tasksToScore) {
			float rawScore = getTaskScore(member, task);
			float score = rawScore;
			if (score < 0) score = 0;
			if (score > 0) {
				TaskAssignment assignment = new TaskAssignment(task, member, score);
				// The cooldown is strength times the raw score. Because score > 0 here, the raw
				// score is also positive and equals the kept score.
				assignment.setCooldown(strength * rawScore);
				scores.put(task, assignment);
				versatilityWorth += task.getVersatilityWorth();
			}
		}
		scores.setVersatility(versatilityWorth);
		return scores;
	}
	
	/**
	 * Wraps one task in a list, so the result holds at most one assignment.
	 */
	public static TaskScores scoreSingleTask(DeployedFleetMember member, CombatTaskType task) {
		List<CombatTaskType> list = new ArrayList<CombatTaskType>();
		list.add(task);
		return scoreTasks(member, list);
	}
	
	/**
	 * Any task type not handled by the switch, including CONTROL and AVOID, scores 0.
	 */
	private static float getTaskScore(DeployedFleetMember member, CombatTaskType task) {
		// depleted wings are only good for regrouping or strike forces
		if (member.isFighterWing() && task != CombatTaskType.RALLY_FIGHTERS && task != CombatTaskType.STRIKE_FORCE && isWingDepleted(member)) return 0;
		
		switch (task) {
		case RECON:
		case CAPTURE: return scoreRecon(member, task);
		case STRIKE_FORCE: return scoreStrikeForce(member, task);
		case STRIKE: return scoreStrike(member, task);
		case RALLY_FIGHTERS: return scoreRallyFighters(member, task);
		case CARRIER_GROUP: return scoreCarrierGroup(member, task);
		case CONTROL: return 0;
		case PATROL: return scorePatrol(member, task);
		case ASSAULT:
		case ENGAGE: return scoreAssault(member, task);
		case DEFEND: return scoreDefend(member, task);
		case AVOID: return 0;
		case RALLY_TASK_FORCE: return scoreRallyTaskForce(member, task);
		case CIVILIAN_CRAFT: return scoreCivilianCraft(member, task);
		case INTERCEPT: return scoreAssault(member, task);
		case HARASS: return scoreHarass(member, task);
		case LIGHT_ESCORT: return scoreLightEscort(member, task);
		case DESTROYER_ESCORT: return scoreDestroyerEscort(member, task);
		// A full escort takes the better of the destroyer and light escort scores. For example, a
		// frigate gets 0 from the destroyer check, so it keeps its light escort score.
		case FULL_ESCORT: return Math.max(scoreDestroyerEscort(member, task), scoreLightEscort(member, task));
		}
		return 0;
	}
	
	private static float scoreHarass(DeployedFleetMember member, CombatTaskType task) {
		// Cruisers and larger hulls are excluded by ordinal comparison, so harassment is open only
		// to smaller sizes.
		if (member.getMember().getHullSpec().getHullSize().ordinal() >= HullSize.CRUISER.ordinal()) return 0;
		// scoreRecon returns only 0 or 1, so multiplying by it acts as a gate on speed and size
		// rather than a scale.
		return getWeightedScore(member, 
				new WeaponScorer.HarassScorer(), 
				task) * scoreRecon(member, CombatTaskType.CAPTURE);
	}
	
	
	private static float scoreStrikeForce(DeployedFleetMember member, CombatTaskType task) {
		if (member.isFighterWing() && member.getWingIfFighter().getSpec().isBomber()) return 1f;
		if (member.isFighterWing() && member.getWingIfFighter().getSpec().isSupport()) return 1f;
		return 0f;
	}
	
	private static float scoreRallyFighters(DeployedFleetMember member, CombatTaskType task) {
		// The fleet manager and the order are looked up before the fighter wing check. This means
		// non-wing members also go through this lookup.
		CombatFleetManager manager = CombatEngine.getInstance().getFleetManager(member.getOwner());
		
		FleetOrder order = manager.getTaskManager(member.isAlly()).getOrdersForFleetMember(member);
		// A depleted wing always scores 1. A wing that is not cohesive also scores 1 if its
		// current order is already a RALLY_FIGHTERS task, so it keeps rallying until it regroups.
		if (member.isFighterWing() && (isWingDepleted(member) || (!isWingCohesive(member) && 
				order != null && order.getType() == OrderType.CARRY_OUT_COMBAT_TASK &&
				order.getTask().getType() == CombatTaskType.RALLY_FIGHTERS))) return 1f;
		return 0f;
	}
	
	private static float scoreStrike(DeployedFleetMember member, CombatTaskType task) {
		if (member.isFighterWing()) return 0;
		if (member.getShip().isCarrier()) return 1f;
		return 0f;
	}
	
	// a wing is cohesive when it is at full strength and no active fighter strays too far from the leader
	public static boolean isWingCohesive(DeployedFleetMember member) {
		if (!member.isFighterWing()) return false;
		
		// maxAvailable is the wing's full size from its spec. available counts members minus those
		// returning.
		if (member.getWingIfFighter() == null) return false;
		int maxAvailable = member.getWingIfFighter().getSpec().getNumFighters();
		int available = member.getWingIfFighter().getMembers().size() - member.getWingIfFighter().getReturning().size();
		
		FighterWing wing = member.getWingIfFighter();
		float furthestDist = 0;
		Ship thisShip = wing.getLeader();
		// A wing without a leader is never cohesive.
		if (thisShip == null) return false;
		for (Ship curr : wing.getMembers()) {
			if (curr == thisShip) continue;
			if (wing.isReturning(curr)) continue;
			
			float distance = Utils.getDistance(thisShip.getLocation(), curr.getLocation());
			if (distance > furthestDist) {
				furthestDist = distance;
			}
		}
		
		// The distance is measured from the leader to each non-returning member. A single fighter
		// more than 750 away from the leader makes the whole wing non-cohesive.
		if (furthestDist > 750f) return false;
		
		// Even a tight formation fails if any fighter is missing or returning. For example, 3
		// present and 1 returning out of 4 gives 3, which does not equal 4.
		if (available != maxAvailable) return false;
		
		return true;
	}
	
	public static boolean isWingFullyActive(DeployedFleetMember member) {
		if (!member.isFighterWing()) return false;
		FighterWing wing = member.getWingIfFighter();
		if (wing == null) return false;
		// Returns false as soon as any member is returning. A wing with no members counts as fully
		// active.
		for (Ship curr : wing.getMembers()) {
			if (wing.isReturning(curr)) return false;
		}
		return true;
	}
	
	// a wing is depleted when too few of its fighters are still active for its size
	public static boolean isWingDepleted(DeployedFleetMember member) {
		if (!member.isFighterWing()) return false;
		
		if (member.getWingIfFighter() == null) return false;
		int maxAvailable = 0;
		// maxAvailable here is the highest active count that still counts as depleted. For
		// example, a 4-fighter wing is depleted with 2 or fewer active, and a 1-fighter wing only
		// at 0. Sizes above 6 use the same threshold of 3 as a 6-fighter wing.
		switch (member.getWingIfFighter().getSpec().getNumFighters()) {
		case 1: maxAvailable = 0; break;
		case 2:
		case 3: maxAvailable = 1; break;
		case 4:
		case 5: maxAvailable = 2; break;
		case 6: 
		default: maxAvailable = 3;
		}
		int available = member.getWingIfFighter().getMembers().size() - member.getWingIfFighter().getReturning().size();
		if (available > maxAvailable) return false;
		
		return true;
	}
	
	private static float scorePatrol(DeployedFleetMember member, CombatTaskType task) {
		// Uses the general weapon score, gated by the same recon speed and size check used for
		// harassment.
		return getWeightedScore(member, 
				new WeaponScorer.GeneralScorer(), 
				task) * scoreRecon(member, CombatTaskType.CAPTURE);
	}
	
	private static float scoreRallyTaskForce(DeployedFleetMember member, CombatTaskType task) {
		float warship = getWeightedScore(member, 
				new WeaponScorer.WarshipScorer(), 
				task);
		
		// The assault comparison is scored as an ASSAULT task, so any ship system hints for
		// ASSAULT apply to it.
		float antiFraagittilery = getWeightedScore(member, 
				new WeaponScorer.AssaultScorer(), 
				CombatTaskType.ASSAULT) * 0.9f;
		// A ship whose assault score, after the 0.9 factor, beats its warship score is kept out of
		// the rally task force. For example, warship 10 and assault 12 give 10.8 > 10, so the
		// result is 0.
		if (antiFraagittilery > warship) return 0f;
		
		return warship;
	}
	
	private static float scoreDefend(DeployedFleetMember member, CombatTaskType task) {
		return getWeightedScore(member, 
				new WeaponScorer.DefendScorer(), 
				task);
	}
	
	private static float scoreCivilianCraft(DeployedFleetMember member, CombatTaskType task) {
		return member.getMember().isCivilian() ? 1f : 0f;
	}
	
	private static float scoreCarrierGroup(DeployedFleetMember member, CombatTaskType task) {
		if (member.getShip().getVariant().isCarrier()) return 1f;
		return 0f;
	}
	
	private static float scoreDestroyerEscort(DeployedFleetMember member, CombatTaskType task) {
		if (!member.getShip().isDestroyer()) return 0f;
		return getWeightedScore(member, 
				new WeaponScorer.EscortScorer(), 
				task) * 1f;
	}
	

	private static float scoreLightEscort(DeployedFleetMember member, CombatTaskType task) {
		if (member.isFighterWing() && member.getWingIfFighter().getSpec().isInterceptor()) return 1f;
		if (member.isFighterWing() && member.getWingIfFighter().getSpec().isBomber()) return 0;
		// Only fighter or frigate hulls reach the escort weapon score.
		if (!member.getShip().isFighter() && !member.getShip().isFrigate()) return 0f;
		return getWeightedScore(member, 
								new WeaponScorer.EscortScorer(), 
								task);
	}
	
	private static float scoreAssault(DeployedFleetMember member, CombatTaskType task) {
		// Assault wings score a flat 1 instead of a weapon-based score.
		if (member.isFighterWing() && member.getWingIfFighter().getSpec().isAssault()) return 1f;
		return getWeightedScore(member, 
								new WeaponScorer.AssaultScorer(), 
								task);
	}
	
	private static float scoreRecon(DeployedFleetMember member, CombatTaskType task) {
		if (member.isFighterWing() && member.getWingIfFighter().getSpec().isInterceptor()) return 1f;
		// Any hull larger than a frigate fails, unless it is an interceptor wing.
		if (member.getMember().getHullSpec().getHullSize().ordinal() > HullSize.FRIGATE.ordinal()) return 0;
		
		float speed = getEffectiveCruiseSpeed(member);
		float maxSpeed = 250f;
		if (speed > maxSpeed) speed = maxSpeed;
		float minSpeed = 120f;
		float scale = (speed - minSpeed + 20f) / (maxSpeed - minSpeed + 20f);
		// The result is 1 at a cruise speed of 120 or more and 0 below that. Clamping at 250 does
		// not change this outcome.
		if (speed < minSpeed) return 0f;
		return 1f;
	}
	
	private static float scoreFrigateSupport(DeployedFleetMember member, CombatTaskType task) {
		if (member.isFighterWing() && member.getWingIfFighter().getSpec().isBomber()) return 0;
		if (member.getMember().getHullSpec().getHullSize().ordinal() > HullSize.FRIGATE.ordinal()) return 0;
		
		float speed = getEffectiveCruiseSpeed(member);
		float maxSpeed = 250f;
		if (speed > maxSpeed) speed = maxSpeed;
		float minSpeed = 100f;
		// Speed is mapped linearly from 100 up to 250 onto 0 to 1. For example, 175 gives 75/150 =
		// 0.5, which halves the weapon score.
		float scale = (speed - minSpeed) / (maxSpeed - minSpeed);
		if (speed < minSpeed) return 0f;
		return getWeightedScore(member, 
				new WeaponScorer.FrigateSupportScorer(), 
				task) * scale;
	}
	
	private static float getMemberStrength(DeployedFleetMember member) {
		if (member.isFighterWing()) {
			float total = 0;
			for (Ship ship : member.getWingIfFighter().getMembers()) {
				total += getShipStrength(ship, member);
			}
			// A wing's strength is the sum of its fighters' strengths, reduced by a factor of
			// 0.75.
			return total * 0.75f;
		}
		return getShipStrength(member.getShip(), member);
	}
	
	private static float getShipStrength(Ship ship, DeployedFleetMember member) {
		// Each stat is divided by a fixed constant before weighting. For example, an armor rating
		// of 750 becomes 0.5, and then 1.0 after the ×2 weight.
		float weapons = getWeaponScore(ship, new WeaponScorer.GeneralScorer()) / 60f;;
		float armor = ship.getArmorGrid().getArmorRating() / 1500f;;
		float hp = ship.getHitpoints() / 15000f;;
		float shieldEff = 0f;
		float shieldUpkeep = 0f;
		// A ship without a shield contributes 0 for both shield terms.
		if (ship.getShield() != null) {
			shieldEff = 1f - ship.getShield().getFluxPerPointOfDamage();
			shieldUpkeep = 1f - ship.getShield().getUpkeep() / ship.getFluxTracker().getDissipationRate(); 
		}
		
		float fluxCapacity = ship.getFluxTracker().getMaxFlux() / 7500f;;
		float dissipation = ship.getFluxTracker().getDissipationRate() / 1000f;;
		float speed = getEffectiveCruiseSpeed(member) / 200f;;
		// Each half of the engine term is capped at 1, so the term stays between 0 and 1. For
		// example, accel 100 + decel 100 over max speed 200 × 2 gives 0.5 × 0.5 = 0.25. Turn 30 +
		// turn accel 120 over 150 gives 1 × 0.5 = 0.5. Together that makes 0.75.
		float engines = Math.min((ship.getEngineController().getStats().getAcceleration().getBaseValue() + ship.getEngineController().getStats().getDeceleration().getBaseValue()) /
				(ship.getEngineController().getStats().getMaxSpeed().getBaseValue() * 2f), 1f) * 0.5f +
					Math.min((ship.getEngineController().getStats().getMaxTurnRate().getBaseValue() + ship.getEngineController().getStats().getTurnAcceleration().getBaseValue()) / 
							(150f), 1f) * 0.5f;
		
		float launchBays = ship.getLaunchBays().size() / 3f;;
		
		weapons *= 3f;
		armor *= 2f;
		hp *= 0.75f;
		// defensive and mobility terms are weighted by the ship's firepower
		shieldEff *= weapons;
		shieldUpkeep *= weapons;
		fluxCapacity *= 0.75f;
		dissipation *= 1f;
		// Like the shield terms, speed and engine terms count only in proportion to firepower, so
		// an unarmed ship gains nothing from them.
		speed *= weapons;
		engines *= weapons;
		launchBays *= 2f;
		
		return (weapons + armor + hp + shieldEff + shieldUpkeep + fluxCapacity + dissipation + speed + engines + launchBays) * 4f;
	}
	
	public static float getEffectiveCruiseSpeed(DeployedFleetMember member) {
		float speed = member.getShip().getEngineController().getCruiseSpeed();
		if (member.getShip().isTravelDriveOn()) {
			// An active travel drive lowers the speed by 600, which can push it negative.
			speed -= 600;
		}
		if (member.getShip().getSystem() != null) {
			// The system's AI hint offset is added before the scale is applied. For example,
			// cruise 150, offset 20 and scale 0.5 give (150 + 20) × 0.5 = 85.
			speed = (speed + member.getShip().getSystem().getSpec().getAIHints().getSpeedOffset())
			* member.getShip().getSystem().getSpec().getAIHints().getSpeedScale();
		}
		return speed;
	}

	public static float getWeightedScore(DeployedFleetMember member, WeaponScorer scorer, CombatTaskType task) {
		float score = getBaseScore(member, scorer);
		if (member.getShip().getSystem() != null) {
			SystemSpec.AIHints.AIHintEntry modifier = member.getShip().getSystem().getSpec().getAIHints().getEntry(task);
			if (modifier != null) {
				// The hint for this specific task scales the score and then adds an offset. Tasks
				// with no hint entry keep the plain weapon score.
				score = score * modifier.scale + modifier.offset;
			}
		}
		// Normalizing by hull size keeps scores comparable across sizes. For example, a frigate
		// with a base score of 21 gets 21 / 7 = 3. A wing is also divided by its spec fighter
		// count, which uses the full size even when fighters are lost.
		if (member.isFighterWing()) {
			return score / (member.getWingIfFighter().getSpec().getNumFighters() * 
					getHullSizeFactor(member.getMember().getHullSpec()));
		}
		return score / getHullSizeFactor(member.getMember().getHullSpec());
	}
	
	public static float getHullSizeWeight(DeployedFleetMember member) {
		return getHullSizeFactor(member.getMember().getHullSpec());
	}
	
	// relative weight of a hull size, used to normalize weapon scores
	public static float getHullSizeFactor(HullSpec spec) {
		HullSize size = spec.getHullSize();
		float value = 1f;
		// Sizes not listed in the switch keep a factor of 1.
		switch (size) {
		case FIGHTER: value = 1.5f; break;
		case FRIGATE: value = 7f; break;
		case DESTROYER: value = 19f; break;
		case CRUISER: value = 28f; break;
		case CAPITAL_SHIP: value = 52f; break;
		}
		return value;
	}
	
	public static float getBaseScore(DeployedFleetMember member, WeaponScorer scorer) {
		// A null scorer falls back to the general scorer.
		if (scorer == null) scorer = new WeaponScorer.GeneralScorer();
		if (member.isFighterWing()) {
			float total = 0;
			for (Ship ship : member.getWingIfFighter().getMembers()) {
				total += getWeaponScore(ship, scorer);
			}
			return total;
		}
		return getWeaponScore(member.getShip(), scorer);
	}
	
	public static float getWeaponScore(Ship ship, WeaponScorer scorer) {
		float score = 0f;
		// Only modules that are CombatWeapons count toward the score.
		for (ShipWeapon weapon : (List<ShipWeapon>) ship.getModules()) {
			if (weapon instanceof CombatWeapon) {
				CombatWeapon combatWeapon = (CombatWeapon) weapon;
				// weapons that are nearly out of ammo don't count
				if (combatWeapon.usesAmmo()) {
					// With a max ammo of 20, a weapon at 2 or fewer rounds is skipped.
					if (combatWeapon.getAmmo() <= combatWeapon.getMaxAmmo() * 0.1f) continue;
				}
				float sizeWeight = 0f;
				// Small, medium and large weapons weigh 1, 3 and 7. Any other size weighs 0 and
				// adds nothing.
				switch (combatWeapon.getSize()) {
				case SMALL: sizeWeight = 1f; break;
				case MEDIUM: sizeWeight = 3f; break;
				case LARGE: sizeWeight = 7f; break;
				}
				score += sizeWeight * scorer.score(combatWeapon);
			}
		}
		
		return score;
	}
}
