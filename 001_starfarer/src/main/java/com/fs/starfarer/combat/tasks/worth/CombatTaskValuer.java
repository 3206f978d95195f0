/*
 * Rates how well one deployed ship or fighter wing suits each combat task type and returns the
 * results as TaskScores. evaluateTasks first computes a single strength figure with combatValue,
 * then asks taskWeight for a suitability factor per task, which dispatches on the task type to a
 * helper. Helpers either gate on role, hull size or speed and return 0 or 1, or call scaledWeight,
 * which sums size-weighted WeaponScorer scores over the weapons, applies the ship system's AI hint
 * for that task and divides by a hull-size factor. Each stored task weight is strength times
 * suitability.
 */
package com.fs.starfarer.combat.tasks.worth;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponfx.ShipWeapon;
import com.fs.starfarer.combat.systems.CombatWeapon;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.FleetOrder;
import com.fs.starfarer.combat.tasks.assign.TaskAssignment;
import com.fs.starfarer.combat.tasks.assign.TaskScores;
import com.fs.starfarer.combat.tasks.assign.WeaponScorer;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.SystemSpec;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

public class CombatTaskValuer {
    /**
     * Strength is computed once and shared by every task. A task is stored only when its
     * suitability is above zero, so the returned TaskScores omits tasks the member cannot do, and
     * versatility is the sum of getVersatilityWorth over the stored tasks only.
     */
    public static TaskScores evaluateTasks(CombatFleetManager.DeployedMember deployedMember, List<CombatTask.CombatTaskType> combatTaskTypeList) {
        TaskScores taskValuation = new TaskScores(deployedMember);

        float combatValue = combatValue(deployedMember);
        taskValuation.setStrength(combatValue);
        int totalVersatility = 0;

        for (CombatTask.CombatTaskType taskType : combatTaskTypeList) {
            float weight = taskWeight(deployedMember, taskType);
            // Helpers can go negative through a system hint offset in scaledWeight; the clamp
            // turns that into "not eligible" rather than a negative score.
            if (weight < 0) weight = 0;
            if (weight > 0) {
                // The cast requires the member to be a DeployedFleetMember whenever any task
                // scores above zero; another DeployedMember subtype would throw ClassCastException
                // here.
                TaskAssignment taskWeight = new TaskAssignment(taskType, (CombatFleetManager.DeployedFleetMember) deployedMember, weight);
                // Example: strength 40 and suitability 0.5 give an assignment weight of 20.
                taskWeight.setWeight(combatValue * weight);
                taskValuation.put(taskType, taskWeight);
                totalVersatility += taskType.getVersatilityWorth();
            }
        }

        taskValuation.setVersatility(totalVersatility);

        return taskValuation;
    }

    /**
     * Convenience wrapper that scores a single task type through the same path as evaluateTasks.
     */
    public static TaskScores evaluateTask(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        List<CombatTask.CombatTaskType> taskTypes = new ArrayList<CombatTask.CombatTaskType>();
        taskTypes.add(combatTaskType);
        return evaluateTasks(deployedMember, taskTypes);
    }


    private static float taskWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
		// Depleted wings are barred from every task except rallying and strike forces, so they can
		// still regroup or join a strike.
		if (deployedMember.isFighterWing() && combatTaskType != CombatTask.CombatTaskType.RALLY_FIGHTERS && combatTaskType != CombatTask.CombatTaskType.STRIKE_FORCE) {
            if (isWingDepleted(deployedMember)) {
                return 0;
            }
        }

        switch (combatTaskType) {
            case RECON:
            case CAPTURE:
                return reconWeight(deployedMember, combatTaskType);
            case STRIKE:
                return carrierWeight(deployedMember, combatTaskType);
            case STRIKE_FORCE:
                return strikeForceWeight(deployedMember, combatTaskType);
            case CARRIER_GROUP:
                return carrierGroupWeight(deployedMember, combatTaskType);
            case LIGHT_ESCORT:
                return lightEscortWeight(deployedMember, combatTaskType);
            case DESTROYER_ESCORT:
                return destroyerWeight(deployedMember, combatTaskType);
            case FULL_ESCORT:
                // A member qualifies for a full escort through whichever of the destroyer or light
                // escort checks rates it higher; a destroyer gets 0 from the light check and a
                // frigate gets 0 from the destroyer check.
                return Math.max(destroyerWeight(deployedMember, combatTaskType), lightEscortWeight(deployedMember, combatTaskType));
            case INTERCEPT:
            case ASSAULT:
            case ENGAGE:
                return engagementWeight(deployedMember, combatTaskType);
            case DEFEND:
                return defendWeight(deployedMember, combatTaskType);
            case HARASS:
                return harassWeight(deployedMember, combatTaskType);
            case RALLY_TASK_FORCE:
                return assaultWeight(deployedMember, combatTaskType);
            case RALLY_FIGHTERS:
                return rallyWeight(deployedMember, combatTaskType);
            case CIVILIAN_CRAFT:
				return civilianWeight(deployedMember, combatTaskType);
            case PATROL:
                return boardingWeight(deployedMember, combatTaskType);
            // These task types are never assigned through this valuation.
            case CONTROL:
            case AVOID:
				return 0;
            default:
                return 0;
        }
    }

    private static float harassWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        ShipAPI.HullSize hullSize = deployedMember.getMember().getHullSpec().getHullSize();
        // Hulls whose HullSize ordinal is at or above CRUISER are excluded outright.
        if (hullSize.ordinal() >= ShipAPI.HullSize.CRUISER.ordinal()) return 0;
        // reconWeight returns only 0 or 1, so it acts as a gate: harassment is scored only for
        // members fast enough for recon.
        return scaledWeight(deployedMember, new WeaponScorer.HarassScorer(), combatTaskType) * reconWeight(deployedMember, CombatTask.CombatTaskType.CAPTURE);
    }

    /**
     * Only bomber or support wings qualify; every ship returns 0.
     */
    private static float strikeForceWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (deployedMember.isFighterWing() && deployedMember.getWingIfFighter().getSpec().isBomber()) {
            return 1;
        }
        if (deployedMember.isFighterWing() && deployedMember.getWingIfFighter().getSpec().isSupport()) {
            return 1;
        }
        return 0;
    }

    private static float rallyWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        // Looks up the member's current order from its owner's fleet manager, on the ally or
        // non-ally task manager side; the order may be null.
        FleetOrder orders = CombatEngine.getInstance().getFleetManager(deployedMember.getOwner()).getTaskManager(deployedMember.isAlly()).getOrdersForFleetMember(deployedMember);

        // A wing scores 1 if it is depleted, or if it is still scattered while already carrying
        // out a RALLY_FIGHTERS task, which keeps a rallying wing on that task until it has
        // reassembled.
        if (deployedMember.isFighterWing() && (isWingDepleted(deployedMember) || (!isWingAssembled(deployedMember) && orders != null && orders.getType() == FleetOrder.OrderType.CARRY_OUT_COMBAT_TASK && orders.getTask().getType() == CombatTask.CombatTaskType.RALLY_FIGHTERS))) {
            return 1;
        }
        return 0;
    }

    /**
     * Uses the ship's own isCarrier check, whereas carrierGroupWeight asks the loadout variant.
     */
    private static float carrierWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (deployedMember.isFighterWing()) return 0;
        if (deployedMember.getShip().isCarrier()) {
            return 1;
        }
        return 0;
    }

    /**
     * A wing counts as assembled only if it has a leader, every non-returning member is within 750
     * units of that leader, and the number of non-returning members equals the spec's fighter
     * count.
     */
    public static boolean isWingAssembled(CombatFleetManager.DeployedMember wing) {
        if (!wing.isFighterWing()) return false;
        if (wing.getWingIfFighter() == null) return false;

        int totalShips = wing.getWingIfFighter().getSpec().getNumFighters();
        // Members still attached to the wing minus those flagged as returning.
        int numDeployed = wing.getWingIfFighter().getMembers().size() - wing.getWingIfFighter().getReturning().size();

        FighterWing fighterWing = wing.getWingIfFighter();
        float maxDistanceFromLeader = 0;

        Ship wingLeader = fighterWing.getLeader();
        if (wingLeader == null) {
            return false;
        }
        // The leader and returning fighters are left out of the spread measurement.
        for (Ship member : fighterWing.getMembers()) {
            if (member == wingLeader) continue;
            if (fighterWing.isReturning(member)) continue;
            float len = Utils.getDistance(wingLeader.getLocation(), member.getLocation());
            if (len > maxDistanceFromLeader) {
                maxDistanceFromLeader = len;
            }
        }

        float distTest = 750;
        if (maxDistanceFromLeader > distTest) {
            return false;
        }

        // Example: a 4-fighter spec with 4 members and 1 returning gives 3 deployed, so the wing
        // is not assembled even if tightly grouped.
        if (numDeployed == totalShips) {
            return true;
        }

        return false;
    }

    // true when every member of the wing is returning
    public static boolean allMembersDeployed(CombatFleetManager.DeployedMember wing) {
        // A wing with no members also yields true, since the loop finds no counterexample.
        if (!wing.isFighterWing()) return false;
        FighterWing fw = wing.getWingIfFighter();
        if (fw == null) return false;

        for (Ship member : fw.getMembers()) {
            if (!fw.isReturning(member)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false for ships and for members with no wing object.
     */
    public static boolean isWingDepleted(CombatFleetManager.DeployedMember wing) {
        if (!wing.isFighterWing()) return false;

        if (wing.getWingIfFighter() == null) {
            return false;
        }
		// highest number of active fighters at which the wing still counts as depleted
		int total = 3;
        // The spec's fighter count sets the threshold: 1 fighter gives 0, 2 or 3 give 1, 4 or 5
        // give 2, and any other count keeps 3.
        switch (wing.getWingIfFighter().getSpec().getNumFighters()) {
            case 1:
                total = 0;
                break;
			case 2:
			case 3:
				total = 1;
				break;
			case 4:
			case 5:
				total = 2;
				break;
        }

        // Example: a 4-fighter wing with 4 members of which 2 are returning has 2 active, and 2 is
        // at or below the threshold of 2, so it is depleted.
        int alive = wing.getWingIfFighter().getMembers().size() - wing.getWingIfFighter().getReturning().size();

        if (alive <= total) {
            return true;
        }
        return false;
    }

    /**
     * Patrol suitability is the general weapon score, gated by the same speed and size check as
     * recon.
     */
    private static float boardingWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        return scaledWeight(deployedMember, new WeaponScorer.GeneralScorer(), combatTaskType) * reconWeight(deployedMember, CombatTask.CombatTaskType.CAPTURE);
    }

    /**
     * Rallying a task force is rated on warship weapons, but the member is withheld whenever its
     * assault score, discounted by 10 percent, still exceeds that rating.
     */
    private static float assaultWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        float fighterWeight = scaledWeight(deployedMember, new WeaponScorer.WarshipScorer(), combatTaskType);
        float shipWeight = scaledWeight(deployedMember, new WeaponScorer.AssaultScorer(), CombatTask.CombatTaskType.ASSAULT);

        // Example: warship score 1.0 and assault score 1.2 give 1.08 > 1.0, so 0; an assault score
        // of 1.1 gives 0.99 and returns 1.0.
        if (shipWeight * 0.90f > fighterWeight) {
            return 0;
        }

        return fighterWeight;
    }

    private static float defendWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        return scaledWeight(deployedMember, new WeaponScorer.DefendScorer(), combatTaskType);
    }

	private static float civilianWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
		boolean civilian = deployedMember.getMember().isCivilian();
		if (civilian) return 1;
		return 0;
	}

    /**
     * Any member whose variant reports itself as a carrier qualifies with weight 1.
     */
    private static float carrierGroupWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (deployedMember.getShip().getVariant().isCarrier()) {
            return 1;
        }
        return 0;
    }

    private static float destroyerWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (!deployedMember.getShip().isDestroyer()) {
            return 0;
        }
        // Only destroyers pass; their weight is the escort weapon score, already normalised by
        // hull size.
        return scaledWeight(deployedMember, new WeaponScorer.EscortScorer(), combatTaskType) * 1f;
    }

    /**
     * The checks run in order: interceptor wings always qualify, bomber wings never do, and
     * otherwise only fighter or frigate ships are scored on escort weapons.
     */
    private static float lightEscortWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (deployedMember.isFighterWing() && deployedMember.getWingIfFighter().getSpec().isInterceptor()) {
            return 1;
        }

        if (deployedMember.isFighterWing() && deployedMember.getWingIfFighter().getSpec().isBomber()) {
            return 0;
        }

        if (!deployedMember.getShip().isFighter() && !deployedMember.getShip().isFrigate()) {
            return 0;
        }
        return scaledWeight(deployedMember, new WeaponScorer.EscortScorer(), combatTaskType);
    }

    /**
     * Assault-role wings get a flat 1; everything else is rated on assault weapons.
     */
    private static float engagementWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (deployedMember.isFighterWing() && deployedMember.getWingIfFighter().getSpec().isAssault()) {
            return 1;
        }

        return scaledWeight(deployedMember, new WeaponScorer.AssaultScorer(), combatTaskType);
    }

    /**
     * Interceptor wings always qualify. Otherwise only hulls whose ordinal is not above FRIGATE
     * are considered, and the result depends solely on effective cruise speed.
     */
    private static float reconWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (deployedMember.isFighterWing() && deployedMember.getWingIfFighter().getSpec().isInterceptor()) {
            return 1;
        }

        ShipAPI.HullSize hullSize = deployedMember.getMember().getHullSpec().getHullSize();
        if (hullSize.ordinal() > ShipAPI.HullSize.FRIGATE.ordinal()) return 0;

        float cruiseSpeed = effectiveCruiseSpeed(deployedMember);

        if (cruiseSpeed > 250) {
            cruiseSpeed = 250;
        }

        float val = 120;
        float base = 20;
        float value = (cruiseSpeed - val + base) / (250 - val + base);
        // Example: a frigate cruising at 150 returns 1, while one at 100 returns 0.
        return cruiseSpeed < val ? 0 : 1f;
    }

    /**
     * Speed-weighted frigate support score: bomber wings and hulls larger than frigates get 0, and
     * speeds from 100 up to the 250 cap map linearly to a 0 to 1 multiplier.
     */
    private static float bomberWeight(CombatFleetManager.DeployedMember deployedMember, CombatTask.CombatTaskType combatTaskType) {
        if (deployedMember.isFighterWing() && deployedMember.getWingIfFighter().getSpec().isBomber()) {
            return 0;
        }

        ShipAPI.HullSize hullSize = deployedMember.getMember().getHullSpec().getHullSize();
        if (hullSize.ordinal() > ShipAPI.HullSize.FRIGATE.ordinal()) return 0;
        float cruiseSpeed = effectiveCruiseSpeed(deployedMember);

        if (cruiseSpeed > 250) {
            cruiseSpeed = 250;
        }

        float val = 100;
        float base = 0;
        float value = (cruiseSpeed - val + base) / (250 - val + base);
        // Example: a cruise speed of 175 gives (175 - 100) / 150 = 0.5 times the support weapon
        // score.
        return cruiseSpeed < val ? 0 : scaledWeight(deployedMember, new WeaponScorer.FrigateSupportScorer(), combatTaskType) * value;
    }

    /**
     * A wing's strength is the sum of its members' values scaled down to 75 percent, so a wing
     * with no members has strength 0.
     */
    private static float combatValue(CombatFleetManager.DeployedMember deployedMember) {
        if (deployedMember.isFighterWing()) {
            float total = 0;
            FighterWing wing = deployedMember.getWingIfFighter();

            for (Ship member : wing.getMembers()) {
                total += shipValue(member, deployedMember);
            }
            return total * 0.75f;
        } else {
            return shipValue(deployedMember.getShip(), deployedMember);
        }
    }

    /**
     * Combines normalised stats into one figure. Armor, hull, flux and bays add fixed-weight
     * terms, while shield efficiency, shield upkeep, speed and maneuverability each add a multiple
     * of the weapon term, so an unarmed ship gains nothing from them.
     */
    private static float shipValue(Ship ship, CombatFleetManager.DeployedMember deployedMember) {
        float offenseModulesWorth = moduleValue(ship, new WeaponScorer.GeneralScorer());
        offenseModulesWorth /= 60;

        float armorWorth = ship.getArmorGrid().getArmorRating();
        armorWorth /= 1500;

        float hitpointWorth = ship.getHitpoints();
        hitpointWorth /= 15000;

        float shieldWorth = 0;
        float shieldUpkeepValue = 0;
        if (ship.getShield() != null) {
            // Lower flux per point of damage means a better shield; a ship without a shield scores
            // 0 for both shield terms.
            shieldWorth = 1 - ship.getShield().getFluxPerPointOfDamage();
            // Example: upkeep 100 against dissipation 400 gives 1 - 0.25 = 0.75.
            shieldUpkeepValue = 1 - (ship.getShield().getUpkeep() / ship.getFluxTracker().getDissipationRate());
        }

        float fluxCapacity = ship.getFluxTracker().getMaxFlux();
        fluxCapacity /= 7500;

        float fluxDissipation = ship.getFluxTracker().getDissipationRate();
        fluxDissipation /= 1000;

        float baseSpeed = effectiveCruiseSpeed(deployedMember);
        baseSpeed /= 200;

        // Acceleration plus deceleration over twice the top speed, capped at 1 and weighted by
        // half; turn rate plus turn acceleration over 150 fills the other half, so maneuverValue
        // tops out at 1.
        float accelValue = ship.getEngineController().getStats().getAcceleration().getBaseValue() + ship.getEngineController().getStats().getDeceleration().getBaseValue();
        float maxSpeed = ship.getEngineController().getStats().getMaxSpeed().getBaseValue() * 2f;

        float maneuverValue = Math.min(accelValue / maxSpeed, 1f) * 0.50f;

        float turnRate = ship.getEngineController().getStats().getMaxTurnRate().getBaseValue() + ship.getEngineController().getStats().getTurnAcceleration().getBaseValue();
        turnRate /= 150;

        maneuverValue += Math.min(turnRate, 1f) * 0.50f;

        // Example: three launch bays give 1, which then adds 2 to the total.
        float bayWorth = ship.getLaunchBays().size();
        bayWorth /= 3f;

        float factor1 = 3;
        float factor2 = 2;
        float factor3 = 0.75f;
        float factor4 = 1;

        // shields, speed and maneuverability are scaled by the weapon worth they support
        float offenseValue = offenseModulesWorth * factor1;

        float combatValue = 0;
        combatValue += offenseValue;
        combatValue += armorWorth * factor2;
        combatValue += hitpointWorth * factor3;

        combatValue += shieldWorth * offenseValue;
        combatValue += shieldUpkeepValue * offenseValue;

        combatValue += fluxCapacity * factor3;
        combatValue += fluxDissipation * factor4;

        combatValue += (baseSpeed) * offenseValue;
        combatValue += maneuverValue * offenseValue;

        combatValue += bayWorth * factor2;

        // Scales the whole sum; the ratio between members is unchanged.
        combatValue *= 4;
        return combatValue;
    }

    /**
     * Cruise speed drops by 600 while the travel drive is on, then the ship system's AI hints
     * apply an offset and then a scale, in that order.
     */
    public static float effectiveCruiseSpeed(CombatFleetManager.DeployedMember deployedMember) {
        float cruiseSpeed = deployedMember.getShip().getEngineController().getCruiseSpeed();
        if (deployedMember.getShip().isTravelDriveOn()) {
            cruiseSpeed -= 600;
        }

        // Example: speed 100 with offset 50 and scale 1.2 gives (100 + 50) * 1.2 = 180.
        if (deployedMember.getShip().getSystem() != null) {
            cruiseSpeed = (cruiseSpeed + deployedMember.getShip().getSystem().getSpec().getAIHints().getSpeedOffset()) * deployedMember.getShip().getSystem().getSpec().getAIHints().getSpeedScale();
        }

        return cruiseSpeed;
    }

    /**
     * The raw weapon score is adjusted by the ship system's hint for this task type, if any, as
     * score * scale + offset, then divided by the hull-size factor, and for wings also by the
     * spec's fighter count, so results are comparable across hull sizes.
     */
    public static float scaledWeight(CombatFleetManager.DeployedMember deployedMember, WeaponScorer weightFactor, CombatTask.CombatTaskType combatTaskType) {
        float weight = wingModuleValue(deployedMember, weightFactor);

        if (deployedMember.getShip().getSystem() != null) {
            SystemSpec.AIHints.AIHintEntry hint = deployedMember.getShip().getSystem().getSpec().getAIHints().getEntry(combatTaskType);
            if (hint != null) {
                weight = (weight * hint.scale) + hint.offset;
            }
        }

        // Example: a frigate with two medium weapons scoring 1 each has 6, and 6 / 7 gives about
        // 0.86.
        if (deployedMember.isFighterWing()) {
            return weight / (deployedMember.getWingIfFighter().getSpec().getNumFighters() * hullSizeFactor(deployedMember.getMember().getHullSpec()));
        } else {
            return weight / hullSizeFactor(deployedMember.getMember().getHullSpec());
        }
    }

    public static float hullFactor(CombatFleetManager.DeployedMember deployedMember) {
        return hullSizeFactor(deployedMember.getMember().getHullSpec());
    }


    /**
     * Hull sizes not listed keep a factor of 1.
     */
    public static float hullSizeFactor(HullSpec hullSpec) {
        ShipAPI.HullSize hullSize = hullSpec.getHullSize();

        float factor = 1;

        switch (hullSize) {
			case FIGHTER:
				factor = 1.5f;
				break;
			case FRIGATE:
				factor = 7f;
				break;
			case DESTROYER:
				factor = 19f;
				break;
			case CRUISER:
				factor = 28f;
				break;
			case CAPITAL_SHIP:
				factor = 52f;
				break;
        }
        return factor;
    }

    /**
     * A null scorer falls back to GeneralScorer; a wing's score is the plain sum over its current
     * members.
     */
    public static float wingModuleValue(CombatFleetManager.DeployedMember deployedMember, WeaponScorer weightFactor) {
        if (weightFactor == null) {
            weightFactor = new WeaponScorer.GeneralScorer();
        }
        if (deployedMember.isFighterWing()) {
            float total = 0;
            FighterWing wing = deployedMember.getWingIfFighter();

            for (Ship member : wing.getMembers()) {
                total += moduleValue(member, weightFactor);
            }

            return total;
        } else {
            return moduleValue(deployedMember.getShip(), weightFactor);
        }
    }

    /**
     * Only CombatWeapon modules count. Each weapon contributes its size weight times the scorer's
     * score for it.
     */
    public static float moduleValue(Ship ship, WeaponScorer weightFactor) {
        float total = 0;
        for (ShipWeapon module : (List<ShipWeapon>) ship.getModules()) {
            if (!(module instanceof CombatWeapon)) continue;
            CombatWeapon weapon = (CombatWeapon) module;

            // Example: a weapon with max ammo 20 and 2 rounds left is skipped, since 2 is at or
            // below 10 percent of 20.
            if (weapon.usesAmmo() && weapon.getAmmo() <= weapon.getMaxAmmo() * 0.10f) {
                continue;
            }

            float size = 0;
            // Sizes other than small, medium and large keep a weight of 0 and add nothing.
            switch (weapon.getSize()) {
                case SMALL:
                    size = 1;
                    break;
                case MEDIUM:
                    size = 3;
                    break;
                case LARGE:
                    size = 7;
                    break;
            }

            float value = size;
            total += value * weightFactor.score(weapon);
        }
        return total;
    }
}
