/*
 * Flies a two-stage missile: it picks a target, briefly steers toward a predicted intercept point,
 * then locks its heading and burns straight ahead with no further guidance. The constructor picks
 * a target from the firing ship's own target, from a target shared by earlier missiles of the same
 * burst (kept in the engine's timed custom data), or from a search around the aim point. Each call
 * to advance runs one step of a stage machine: acquire, then seek, then burn. While seeking, the
 * missile stays on the intercept course, optionally spread sideways across the target, until it
 * lines up or runs out of time.
 */
package com.fs.starfarer.combat.ai.missile;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTrackerMap;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class MissileTwoStageSecondUnguidedAI implements AI, GuidedMissileAI, MissileAIPlugin {

    /**
     * Stages of the state machine; SEEK_TARGET and BURN_PHASE share seekTarget, which branches on
     * the current value.
     */
    private static enum Stage {

        INITIAL_STAGE,
        ACQUIRE_TARGET_AND_PREPARE,
        SEEK_TARGET,
        BURN_PHASE,
        NO_VALID_TARGETS
    }
    /**
     * Stays null until the first advance, which turns it into ACQUIRE_TARGET_AND_PREPARE.
     */
    private Stage task = null;
    private Missile missile;
    private CollisionEntity target;
    /**
     * Heading used only by initialStage, which turns the missile toward it before accelerating.
     */
    private float launchAngle;
    private float timeSpent = 0;
    private float timeAlotted = 0;
    private boolean isPd = false;

    public MissileTwoStageSecondUnguidedAI(Missile missile, Vector2f vtarget, boolean isPd) {
        this.missile = missile;
        this.targetPoint = vtarget;
        this.isPd = isPd;

        // The source ship's own selected target takes priority over the shared burst target.
        Ship shipTarget = missile.getSource() != null ? missile.getSource().getShipTarget() : null;

            // missiles of the same burst share the target picked by the first one
            String key = "burstTarget_" + missile.getWeapon().getId() + "_" + missile.getWeapon().getSlot().getId();
            // Prefixing the source keeps bursts from different ships that use the same weapon and
            // slot ids under separate keys.
            if (missile.getSource() != null) key = missile.getSource() + "_" + key;

            TimeoutTrackerMap customParams = CombatEngine.getInstance().getCustomDataWithTimeout();
            // The stored burst target is read only when the source has no ship target of its own;
            // entries that are not ships are ignored.
            if (customParams.contains(key) && shipTarget == null) {
                Object tscr = customParams.getItem(key);
                if (tscr instanceof Ship) {
                    shipTarget = (Ship) tscr;
                }
            }


        // Point-defence missiles ignore the ship target and always search near the aim point.
        if (!isPd) {
            if (shipTarget != null) {
                target = shipTarget;
            }
        }


        if (target == null) {
            if (vtarget != null) {
                if (isPd) {
                    // Point-defence searches include missiles as well as fighters and ships.
                    target = AIUtils.findTarget(vtarget, missile.getOwner(), CollisionClass.MISSILE_FF, CollisionClass.MISSILE_NO_FF, CollisionClass.FIGHTER, CollisionClass.SHIP);
                } else {
                    target = AIUtils.findTarget(vtarget, missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
                    target = AIUtils.findTarget(vtarget, missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
                }


            } else {
                // Without an aim point, the search centres on the missile's own location.
                target = AIUtils.findTarget(missile.getLocation(), missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
            }
        }

        // The choice is stored only for bursts of more than one missile and only when the target
        // is a ship, so later missiles of the burst converge on it.
        if (target != null && missile.getWeapon().getSpec().getBurstSize() > 1 && target instanceof Ship) {
            customParams.add(key, target, 1f, 1f);
        }

        updateCourseOffset();
    }
    /**
     * Extra slack in distance units, added to the braking distance in updateCourseOffset and
     * seekTarget.
     */
    private float zeroOffsetRange = 100;

    public float getZeroOffsetRange() {
        return zeroOffsetRange;
    }

    public void setZeroOffsetRange(float zeroOffsetRange) {
        this.zeroOffsetRange = zeroOffsetRange;
    }
    private boolean directAim = false;

    public boolean isDirectAim() {
        return directAim;
    }

    public void setDirectAim(boolean directAim) {
        this.directAim = directAim;
    }
    /**
     * Fires at intervals bounded by 1 and 3; each time it fires, advance rolls a new course
     * offset.
     */
    private IntervalTracker pcoTracker = new IntervalTracker(1f, 3f);
    private float pursueCourseOffset;

    private void updateCourseOffset() {
        float courseOffset = 15;
        // Gives a magnitude in [15, 30) with a random sign; for example, a random value of 0.4 and
        // a sign of -1 give -21.
        pursueCourseOffset = courseOffset + courseOffset * (float) Math.random();
        pursueCourseOffset *= Utils.randomSign();

        if (directAim) {
            // With direct aim on, the offset is forced to zero.
            pursueCourseOffset = 0;
        }

        if (target != null) {
            float accel = missile.getAcceleration();
            // Clamping acceleration to at least 10 keeps the braking-distance division from
            // blowing up.
            if (accel < 10) {
                accel = 10;
            }
            float maxSpeed = missile.getMaxSpeed();
            // Braking distance v²/2a plus the slack; with maxSpeed 300, accel 150 and slack 100
            // this gives 300 + 100 = 400.
            float zeroOffsetRange = (maxSpeed * maxSpeed) / accel / 2f;
            zeroOffsetRange = this.zeroOffsetRange + zeroOffsetRange;

            float dist = Utils.getDistance(target.getLocation(), missile.getLocation());
            // Measuring to the target's far edge makes large targets drop the offset sooner.
            dist += target.getCollisionRadius();
            if (dist < zeroOffsetRange) {
                pursueCourseOffset = 0;
            }
        }

    }

    public void advance(float amount) {

        // A fizzling missile gets no commands, and its timers are not advanced either.
        if (missile.isFizzling()) {
            return;
        }

        pcoTracker.advance(amount);
        if (pcoTracker.intervalElapsed()) {
            updateCourseOffset();
        }

        if (task == null) {
            task = Stage.ACQUIRE_TARGET_AND_PREPARE;
        }

        if (task == Stage.INITIAL_STAGE) {
            initialStage();
        } else if (task == Stage.ACQUIRE_TARGET_AND_PREPARE) {
            acquireAndPrepare();
        } else if (task == Stage.SEEK_TARGET || task == Stage.BURN_PHASE) {
            seekTarget(amount);
        } else if (task == Stage.NO_VALID_TARGETS) {
            // A chance of 0.016 per call means a new search about once every 62 calls on average.
            if ((float) Math.random() < 0.016f) {
                task = Stage.ACQUIRE_TARGET_AND_PREPARE;
            }

            // The missile keeps accelerating along its current facing while it has no target.
            missile.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
        }
        timeSpent += amount;

        if (timeSpent >= timeAlotted && task == Stage.INITIAL_STAGE) {
            task = Stage.ACQUIRE_TARGET_AND_PREPARE;
        }
    }
    private boolean pickedSpreadOffset = false;
    private float spreadOffsetMult = 0;

    private float seekElapsed = 0;

    private void seekTarget(float amount) {
        // A phased ship target forces the burn phase at once, with the heading locked to the
        // current facing.
        if (this.target instanceof Ship && ((Ship) (this.target)).isPhased()) {
            missile.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));

            task = Stage.BURN_PHASE;
            bpHeading = missile.getFacing();
        }

        // Once burning, every later call only accelerates along the locked bpHeading and returns;
        // losing the target also enters this branch.
        if (!isTargetValid() || task == Stage.BURN_PHASE) {
            if (task != Stage.BURN_PHASE) {
                task = Stage.BURN_PHASE;
                bpHeading = missile.getFacing();
            }
            missile.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
            AIUtils.steerToward(missile, 0, bpHeading, 0);
            return;

        }

        seekElapsed += amount;

        Vector2f targetLoc = new Vector2f(target.getLocation());
        // The lead factor runs from 1.5 with no guidance bonus down to 1.0 at a bonus of 1 or
        // more; a bonus of 0.4 gives 1.3.
        float burnFrac = Math.min(1f, missile.getGuidanceBonus());
        Vector2f courseTo;
        // A positive override replaces the missile's max speed in the intercept calculation.
        if (projSpeedOverride > 0) {
            courseTo = AIUtils.getInterceptPoint(missile, 1.5f - burnFrac * .5f, target, projSpeedOverride, true);
        } else {
            courseTo = AIUtils.getInterceptPoint(missile, 1.5f - burnFrac * .5f, target, missile.getMaxSpeed(), true);
        }

        if (missile.getWeapon() != null && missile.getWeapon().hasAIHint(WeaponAPI.AIHints.MISSILE_SPREAD)) {
            // Adding 90 to the angle from the target to the missile gives a direction
            // perpendicular to the line of sight.
            float angle = Misc.getAngleInDegrees(target.getLocation(), missile.getLocation()) + 90;
            Vector2f offset = Misc.getUnitVectorAtDegreeAngle(angle);
            offset.scale(target.getCollisionRadius() + 1000);
            Vector2f.add(offset, courseTo, offset);
            // Spread width is measured from a point 1000 units plus the target's radius off to the
            // side, then scaled to two thirds.
            float w = AIUtils.getSpreadWidth(offset, target, false);
            w *= 0.67f;

            if (!pickedSpreadOffset) {
                pickedSpreadOffset = true;
                // Picked once, in [-1, 1), so each missile keeps the same lateral slot for the
                // whole seek.
                spreadOffsetMult = ((float) Math.random() - 0.5f) * 2;
            }

            offset = Misc.getUnitVectorAtDegreeAngle(angle);
            offset.scale(spreadOffsetMult * w);

            // Shifts the aim point sideways by spreadOffsetMult times the width; for example, 0.5
            // × 60 moves it 30 units.
            Vector2f.add(courseTo, offset, courseTo);
        }

        float distToCourseTo = Utils.getAngleDiffToPoint(missile.getFacing(), missile.getLocation(), courseTo);
        // Reads as (aligned within 1 degree after 0.5 s) or (more than 3 s seeking); the recursive
        // call then goes straight into the burn branch.
        if (distToCourseTo < 1 && seekElapsed > 0.5f || seekElapsed > 3) {
            task = Stage.BURN_PHASE;
            bpHeading = missile.getFacing();
            seekTarget(amount);
            return;
        }
        // Flight time is reset on every seeking call, so it only starts counting once the burn
        // begins.
        missile.setFlightTime(0);

        float heading = Utils.getAngleDiffToPoint(missile.getFacing(), new Vector2f(0, 0), missile.getVelocity());

        float dist = Utils.getDistance(target.getLocation(), missile.getLocation());
        float accel = missile.getAcceleration();
        if (accel < 10) {
            accel = 10;
        }
        float maxSpeed = missile.getMaxSpeed();
        float velOtherAlongThis = AIUtils.getSpeedAlong(target, missile.getLocation(), new Vector2f());
        if (velOtherAlongThis > 0) {
            maxSpeed += velOtherAlongThis;
        }

        float zeroVelocityRange = (maxSpeed * maxSpeed) / accel / 2f;
        zeroVelocityRange = this.zeroOffsetRange + zeroVelocityRange;

        float slowRange = (maxSpeed * maxSpeed) / accel;
        slowRange *= 2f;
        slowRange = this.zeroOffsetRange + slowRange;

        // The heading to the intercept point replaces the velocity-relative value computed above.
        heading = Utils.getAngle(missile.getLocation(), courseTo);
        float timeToTarget = dist / missile.getMaxSpeed();

        if (directAim) {
            // Direct aim steers at the target's centre, dropping the lead and the spread.
            heading = Utils.getAngle(missile.getLocation(), target.getLocation());
        }

        AIUtils.steerToward(missile, 0, heading, 0);

        int setting = 0;
    }
    private float projSpeedOverride = -1f;

    public void setProjSpeedOverride(float projSpeedOverride) {
        this.projSpeedOverride = projSpeedOverride;
    }


    /**
     * A target that is still valid is kept; otherwise the search repeats the constructor's rules,
     * using the current targetPoint.
     */
    private void acquireAndPrepare() {

        if (!isTargetValid()) {
            if (targetPoint != null) {
                if (isPd) {
                    target = AIUtils.findTarget(targetPoint, missile.getOwner(), CollisionClass.MISSILE_FF, CollisionClass.MISSILE_NO_FF, CollisionClass.FIGHTER, CollisionClass.SHIP);
                } else {
                    target = AIUtils.findTarget(targetPoint, missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
                    target = AIUtils.findTarget(targetPoint, missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
                }
            } else {
                target = AIUtils.findTarget(missile.getLocation(), missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
            }
        }

        if (!isTargetValid()) {
            // With nothing found, advance waits in NO_VALID_TARGETS and retries at random.
            task = Stage.NO_VALID_TARGETS;
            return;
        }

        task = Stage.SEEK_TARGET;
    }
    private float bpHeading;

    /**
     * Turns until within 5 degrees of launchAngle, then accelerates to max speed, then corrects
     * drift between facing and velocity.
     */
    private void initialStage() {

        float diffA = Utils.getAngleDiff(missile.getFacing(), launchAngle);
        float distA = Utils.angleDifference(missile.getFacing(), launchAngle);
        if (distA > 5) {

            // The sign of diffA picks the turn direction; a difference of exactly zero gives no
            // command.
            if (diffA < 0) {
                missile.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));
            } else if (diffA > 0) {
                missile.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
            }
            return;
        }

        if (missile.getVelocity().length() < missile.getMaxSpeed()) {
            missile.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
            return;
        }


        float velFacingDest = Utils.getAngleDiffToPoint(missile.getFacing(), new Vector2f(0, 0), missile.getVelocity());
        // Drift over 20 degrees brakes; drift between 5 and 20 degrees pushes forward to bend the
        // velocity toward the facing.
        if (velFacingDest > 20) {
            missile.giveCommand(new Ship.Command(Ship.CommandType.DECELERATE, null));
        } else if (velFacingDest > 5) {
            missile.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
        } else if (missile.getVelocity().length() < missile.getMaxSpeed()) {
            missile.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
        }
    }
    private Vector2f targetPoint;

    public void render() {
    }

    public void setTargetPoint(Vector2f targetPoint) {
        this.targetPoint = targetPoint;
    }

    public void setTarget(CombatEntityAPI target) {
        // The argument must be a CollisionEntity, or the cast throws ClassCastException.
        this.target = (CollisionEntity) target;
    }

    public void setLaunchAngle(float launchAngle) {
        this.launchAngle = launchAngle;
    }

    /**
     * A target is valid only if it is present, not a hulk, not removed, and owned by a different
     * side from the missile.
     */
    private boolean isTargetValid() {
        if (target == null) {
            return false;
        }

        if (target != null && target instanceof Ship && ((Ship) target).isHulk()) {
            return false;
        }

        if (target != null && !target.wasRemoved() && target.getOwner() != missile.getOwner()) {
            return true;
        }


        return false;
    }

    /**
     * Invalid targets are reported as null, so callers never see a dead or friendly entity.
     */
    public CombatEntityAPI getTarget() {
        if (isTargetValid()) {
            return target;
        } else {
            return null;
        }
    }
}
