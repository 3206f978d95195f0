/*
 * Steers a campaign fleet at the strategic level each tick. advance reads the current assignment,
 * or a patrol order with no target when there is none. It moves the fleet through a jump plan when
 * the target is in another location, then turns the assignment into a travel destination or
 * priority target on the tactical module. Patrol, raid, defend and attack orders become circling
 * or route waypoints whose chosen target, direction, radius and route stage sit in the fleet's
 * memory under timed keys, so they expire and are re-picked. isAllowedToEngage uses two timeout
 * trackers to decide on engaging and to give up long chases. On a randomized interval, fuel,
 * personnel and cargo above capacity are dropped.
 */
package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.api.campaign.ai.StrategicModulePlugin;
import com.fs.starfarer.api.campaign.ai.TacticalModulePlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTracker;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CircularFleetOrbit;
import com.fs.starfarer.campaign.Hyperspace;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class StrategicModule implements DoNotObfuscate, StrategicModulePlugin {

	/**
	 * Radius for counting hostile markets near a jump point: raid picks skip jump points with any
	 * hostile market in range, and jump-point ranking adds two danger per such market.
	 */
	public static final float HOSTILE_MARKET_AVOID_RANGE = 4000f;
	
	private CampaignFleet fleet;
	private final ModularFleetAIAPI ai;
	/**
	 * While non-null, advance sets the plan's jump point as the interaction target, steers to it
	 * and returns before any assignment handling, until the jump fires or updateJumpPlanTo
	 * discards the plan.
	 */
	private CampaignFleetAI.JumpPlan currJumpPlan;
	
	/**
	 * Gates the periodic cargo dump in advance to a randomized interval between 0.5 and 1.5 of the
	 * amounts passed in.
	 */
	private IntervalUtil avoidTracker = new IntervalUtil(0.5f, 1.5f);
	/**
	 * Entities held here with a timeout make isAllowedToEngage return false before any other
	 * check; the getter lets other code add entries.
	 */
	private TimeoutTracker<SectorEntityToken> doNotAttack = new TimeoutTracker<SectorEntityToken>();
	/**
	 * Targets whose pursuit was abandoned, each held for 2 to 4 units; the size of this tracker
	 * also shortens every other pursuit and counts as extra target speed.
	 */
	private TimeoutTracker<SectorEntityToken> recentlyStoppedPursuing = new TimeoutTracker<SectorEntityToken>();
	
	public StrategicModule(CampaignFleet fleet, ModularFleetAIAPI ai) {
		this.fleet = fleet;
		this.ai = ai;
	}
	
	public TimeoutTracker<SectorEntityToken> getDoNotAttack() {
		return doNotAttack;
	}

	/**
	 * Serialization hook: fills in trackers that are absent from older saved data, so advance and
	 * isAllowedToEngage can use them without null checks.
	 */
	protected Object readResolve() {
		if (doNotAttack == null) {
			doNotAttack = new TimeoutTracker<SectorEntityToken>();
		}
		if (recentlyStoppedPursuing == null) {
			recentlyStoppedPursuing = new TimeoutTracker<SectorEntityToken>();
		}
		return this;
	}

	/**
	 * Both trackers advance first, so entries expire on the same clock that drives the rest of the
	 * tick.
	 */
	public void advance(float amount) {
		doNotAttack.advance(amount);
		recentlyStoppedPursuing.advance(amount);
			
		CampaignFleetAI.FleetAssignmentData assignment = (CampaignFleetAI.FleetAssignmentData) ai.getAssignmentModule().getCurrentAssignment(); 
		if (assignment == null) {
			// This fallback has a null target, so the check further down clears the priority
			// target and destination and returns: a fleet with no assignment stops steering.
			assignment = new CampaignFleetAI.FleetAssignmentData(FleetAssignment.PATROL_SYSTEM, null, 1f, null, null);
		}
		
		avoidTracker.advance(amount);
		if (avoidTracker.intervalElapsed()) {
			updateAvoidLocations();
			dumpExcessCargoIfNeeded();
		}
		
		TacticalModulePlugin tactical = ai.getTacticalModule();
		
		
		Vector2f dest = new Vector2f(fleet.getLocation());
		float travelDist = 0f;
		
		// Jump handling runs only when the tactical module is idle or fleeing, and the fleet
		// shares the target's location or knows where it jumped.
		if (assignment.target != null && (!tactical.isBusy() || tactical.isFleeing()) && 
				(TacticalModule.knowsIfTargetJumped(fleet, assignment.target) || 
				fleet.getContainingLocation() == assignment.target.getContainingLocation())) {
			dest = assignment.target.getLocation();

			// Captured before the plan is updated so that, if the plan disappears, a jump point
			// still set as interaction target can be cleared.
			boolean hasJumpTarget = currJumpPlan != null || fleet.getInteractionTarget() instanceof JumpPointAPI;
			updateJumpPlanTo(assignment.target.getContainingLocation(), amount);
			
			float radius = assignment.target.getRadius();
			if (currJumpPlan != null) {
				fleet.setInteractionTarget(currJumpPlan.point);
				dest = currJumpPlan.point.getLocation();
				radius = currJumpPlan.point.getRadius();
			} else if (hasJumpTarget) {
				// no jump planned anymore; drop the jump point as interaction target
				fleet.setInteractionTarget(null);
			}
			
			// Edge distance plus 45. Example: jump point 600 away with radius 150 gives 495, too
			// far to jump. When this block is skipped, travelDist stays 0 and dest stays at the
			// fleet's own location.
			travelDist = Utils.getDistance(dest, fleet.getLocation()) - radius + 45;
			// The jump fires within 100, widened to 1000 during fast advance. The plan is dropped
			// afterwards so the next tick plans from the new location.
			if (currJumpPlan != null && (travelDist < 100 || 
					(travelDist < 1000&& CampaignEngine.getInstance().isInFastAdvance()))) {
				CampaignEngine.getInstance().doHyperspaceTransition(fleet, currJumpPlan.point, currJumpPlan.dest);
				currJumpPlan = null;
			} else {
				// A pending jump plan takes priority: travel to the jump point and skip assignment
				// logic this tick.
				if (currJumpPlan != null) {
					ai.getTacticalModule().setTravelDestination(dest, 0.5f);
					return;
				}
			}
		}
		
		// Reached when there is no target or it is still elsewhere, for example right after a jump
		// with no new plan. HOLD pins the destination to the current position, every other
		// assignment clears it.
		if (assignment.target == null || 
				fleet.getContainingLocation() != assignment.target.getContainingLocation()) {
			tactical.setPriorityTarget(null, 0f, false);
			if (assignment.assignment == FleetAssignment.HOLD) {
				tactical.setTravelDestination(fleet.getLocation(), 0.1f);
			} else {
				tactical.setTravelDestination(null, 0f);
			}
			return;
		}
		
		// Slack added to the orbit radius when deciding whether the fleet is close enough to start
		// orbiting; larger in fast advance.
		float AU = 50;
		if (Global.getSector().isInFastAdvance()) {
			AU = 500;
		}
		
		FleetAssignment a1 = assignment.assignment;
		switch (a1) {
		// Travel-style assignments simply head for the target, which is in this location by now.
		case DELIVER_RESOURCES:
		case DELIVER_SUPPLIES:
		case DELIVER_FUEL:
		case DELIVER_PERSONNEL:
		case DELIVER_CREW:
		case DELIVER_MARINES:
		case RESUPPLY:
		case GO_TO_LOCATION:
		case GO_TO_LOCATION_AND_DESPAWN:
		case HOLD:
		case STANDING_DOWN:
			tactical.setPriorityTarget(null, 0f, false);
			tactical.setTravelDestination(dest, 0.5f);
			break;
		case PATROL_SYSTEM:
			tactical.setPriorityTarget(null, 0f, false);
			patrolSystem(assignment.target);
			break;
		case DEFEND_LOCATION:
			tactical.setPriorityTarget(null, 0f, false);
			defendLocation(assignment.target);
			break;
		case ORBIT_PASSIVE:
		case ORBIT_AGGRESSIVE:
			// An orbit is built only when the fleet is not already orbiting this target. Example:
			// fleet radius 40, random 0.5 and target radius 200 give 40+100+50+200 = 390, so the
			// orbit starts once travelDist is at most 440 with AU 50.
			if (fleet.getOrbit() == null || fleet.getOrbitFocus() != assignment.target) {
				float orbitRadius = fleet.getRadius() + 100 + (float) Math.random() * 100 +
						 				assignment.target.getRadius();
				
				if (travelDist <= orbitRadius + AU) {
					// Period scales with radius times a factor from 1 to 2; for radius 390 that is
					// 7.8 to 15.6.
					float orbitPeriod = orbitRadius / 50f * (1f + (float) Math.random());
					// Facing is the angle from target to fleet, plus or minus up to 60 degrees, so
					// the fleet joins the orbit close to where it already is.
					float orbitFacing = Utils.getAngle(assignment.target.getLocation(), 
							 												   fleet.getLocation()) + 
																				   (float) Math.random() * 120f - 60f;				
					// Very close to the target, the current bearing says little, so any facing is
					// allowed.
					if (travelDist < 100) {
						orbitFacing = (float) Math.random() * 360f;
					}
					CircularFleetOrbit orbit = new CircularFleetOrbit(fleet, assignment.target,
														orbitRadius, orbitFacing);
					
					orbit.setPeriod(orbitPeriod);
					fleet.setOrbit(orbit);
					tactical.setTravelDestination(null, 0f);
					tactical.setPriorityTarget(null, 0f, false);
				} else {
					tactical.setPriorityTarget(null, 0f, false);
					tactical.setTravelDestination(dest, 0.5f);
				}
			}
			break;
		case ATTACK_LOCATION:
			tactical.setPriorityTarget(null, 0f, false);
			attackLocation(assignment.target);
			break;
		case RAID_SYSTEM:
			tactical.setPriorityTarget(null, 0f, false);
			raidSystem(assignment.target);
			break;
		case INTERCEPT:
		case FOLLOW:
				// Only FOLLOW passes true as the third flag; INTERCEPT passes false.
				tactical.setPriorityTarget(assignment.target, 0.5f, assignment.assignment == FleetAssignment.FOLLOW);
				tactical.setTravelDestination(null, 0f);
			break;
		}
	}
	
	/**
	 * Picks a weighted raid objective, stores it in memory for 30 units under the keys below, and
	 * circles it until the entry expires and a new pick is made.
	 */
	private void raidSystem(SectorEntityToken target) {
		String raidEntity = "raid_entity";
		String raidRoute = "raid_route";
		String keyType = "$ai_raidType";
		String keyFrom = "$ai_raidFrom";
		String keyTo = "$ai_raidTo";
		
		MemoryAPI memory = fleet.getMemoryWithoutUpdate();
		if (!memory.contains(keyType)) {
			WeightedRandomPicker<RaidTarget> targets = new WeightedRandomPicker<RaidTarget>();
			// Hyperspace target: each jump point within 1500 of it is a candidate with weight 1.
			if (target.isInHyperspace()) {
				for (SectorEntityToken entity : target.getContainingLocation().getEntitiesWithTag("jump_point")) {
					if (Misc.getDistance(target.getLocation(), entity.getLocation()) < 1500) {
						targets.add(new RaidTarget(entity), 1);
					}
				}
			} else {
				List<SectorEntityToken> jumpPoints = target.getContainingLocation().getEntitiesWithTag("jump_point");
				for (SectorEntityToken entity : jumpPoints) {
					// Jump points with no hostile market within range get weight 5.
					if (Misc.getNumHostileMarkets(fleet.getFaction(), entity, StrategicModule.HOSTILE_MARKET_AVOID_RANGE) <= 0) {
						targets.add(new RaidTarget(entity), 5);
					}
				}
				
				List<MarketAPI> markets = Misc.getMarketsInLocation(target.getContainingLocation());
				for (MarketAPI market : markets) {
					// Own-faction markets with a primary entity count as single-entity targets
					// weighted size times 2, so size 6 gives 12.
					if (market.getFaction() == fleet.getFaction() && market.getPrimaryEntity() != null) {
						targets.add(new RaidTarget(market.getPrimaryEntity()), market.getSize() * 2);
					}
					for (MarketAPI other : markets) {
						if (other == market) continue;
						// Market pairs closer than 5000 are skipped; only far-apart pairs become
						// routes.
						if (Utils.getDistance(market.getPrimaryEntity().getLocation(), other.getPrimaryEntity().getLocation()) < 5000) continue;
						// A pair becomes a route when either side is hostile to this fleet and the
						// two are not hostile to each other, weighted by average size: sizes 4 and
						// 6 give 5.
						if (((other.getFaction() != null && other.getFaction().isHostileTo(fleet.getFaction())) || (market.getFaction() != null && market.getFaction().isHostileTo(fleet.getFaction()))) && 
								!market.getFaction().isHostileTo(other.getFaction())) {
							targets.add(new RaidTarget(market.getPrimaryEntity(), other.getPrimaryEntity()), 
									(market.getSize() + other.getSize()) / 2f * 1f);
						}
					}
					
					// Each hostile market also pairs with every jump point as a route, at a
					// quarter of its size.
					if (market.getFaction() != null && market.getFaction().isHostileTo(fleet.getFaction())) {	
						for (SectorEntityToken jump : jumpPoints) {
							targets.add(new RaidTarget(market.getPrimaryEntity(), jump), 
									market.getSize() * 0.25f);
						}
					}
				}
			}
			
			// With no candidates, pick returns null and nothing is stored, so nothing is steered
			// here and the choice is retried next tick.
			RaidTarget pick = targets.pick();
			if (pick != null) {
				if (pick.to == null) {
					memory.set(keyType, raidEntity, 30f);
					memory.set(keyFrom, pick.from, 30f);
				} else {
					memory.set(keyType, raidRoute, 30f);
					memory.set(keyFrom, pick.from, 30f);
					memory.set(keyTo, pick.to, 30f);
				}
			}
		}
		
		if (memory.contains(keyType)) {
			String type = memory.getString(keyType);
			if (type.equals(raidEntity) && memory.contains(keyFrom)) {
				SectorEntityToken from = (SectorEntityToken) memory.get(keyFrom);
				doCircularPatrol(from, "$ai_raidEntityCircleDir", "$ai_raidEntityDist", 
						3f, 3f, 200f, 500f);			
			} else if (type.equals(raidRoute) && memory.contains(keyFrom) && memory.contains(keyTo)) {
				SectorEntityToken from = (SectorEntityToken) memory.get(keyFrom);
				SectorEntityToken to = (SectorEntityToken) memory.get(keyTo);
				
				// Routes are not followed; the fleet circles the midpoint. From (0,0) to
				// (4000,2000) it circles (2000,1000), with no entity radius added to the base
				// distance.
				Vector2f loc = Vector2f.add(from.getLocation(), to.getLocation(), new Vector2f());
				loc.scale(0.5f);
				doCircularPatrol(fleet, ai, loc, "$ai_raidEntityCircleDir", "$ai_raidEntityDist", 
						3f, 3f, 200f, 500f);
			}
		}
	}
	
	
	/**
	 * Hyperspace and ordinary targets are circled directly; a star or system center instead gets a
	 * patrol objective chosen from the whole system.
	 */
	private void patrolSystem(SectorEntityToken target) {
		boolean mainPatrolPoint =  (target instanceof PlanetAPI && ((PlanetAPI) target).isStar()) |
								   (target != null && target.isSystemCenter());
		// Hyperspace circles are wider, 500 to 750 beyond the target radius, versus 200 to 500 in
		// systems.
		if (target.isInHyperspace()) {
			doCircularPatrol(target, "$ai_hyperPatrolCircleDir", "$ai_hyperPatrolDist", 
					3f, 3f, 500f, 750f);			
		} else if (!mainPatrolPoint) {
			doCircularPatrol(target, "$ai_hyperPatrolCircleDir", "$ai_hyperPatrolDist", 
					3f, 3f, 200f, 500f);
		} else {
			String patrolEntity = "patrol_entity";
			String patrolRoute = "patrol_route";
			String keyType = "$ai_patrolType";
			String keyFrom = "$ai_patrolFrom";
			String keyTo = "$ai_patrolTo";
			
			MemoryAPI memory = fleet.getMemoryWithoutUpdate();
			// The choice lasts 30 units in memory, after which a new objective is picked.
			if (!memory.contains(keyType)) {
				WeightedRandomPicker<PatrolTarget> targets = new WeightedRandomPicker<PatrolTarget>();
				List<MarketAPI> markets = Misc.getMarketsInLocation(target.getContainingLocation());
				for (MarketAPI market : markets) {
					if (market.getFaction() == fleet.getFaction()) {
						// Own markets weigh their size; each also routes to every other market
						// that has a faction and is not hostile, weighted by average size.
						targets.add(new PatrolTarget(market.getPrimaryEntity()), market.getSize());
						for (MarketAPI other : markets) {
							if (other == market) continue;
							if (other.getFaction() == null || other.getFaction().isHostileTo(market.getFaction())) continue;
							
							targets.add(new PatrolTarget(market.getPrimaryEntity(), other.getPrimaryEntity()), 
									(market.getSize() + other.getSize()) / 2f * 1f);
						}
					}
				}
				
				for (SectorEntityToken jump : target.getContainingLocation().getEntitiesWithTag("jump_point")) {
					if (jump instanceof JumpPointAPI) {
						JumpPointAPI jumpPoint = (JumpPointAPI) jump;
						// Jump points get a flat weight of 2.
						targets.add(new PatrolTarget(jumpPoint), 2f);
					}
				}
				
				for (SectorEntityToken relay : target.getContainingLocation().getEntitiesWithTag("comm_relay")) {
					// Relay weight is max(1, burn level minus 8) times 2, so at least 2; burn 12
					// gives 8.
					float prob = Math.max(1f, fleet.getFleetData().getBurnLevel() - 8f) * 2f;
					if (prob > 0) {
						targets.add(new PatrolTarget(relay), prob);
					}
				}
				
				for (SectorEntityToken planet : target.getContainingLocation().getEntitiesWithTag("planet")) {
					if (planet.getFaction() == null) continue;
					if (planet.getFaction().isHostileTo(fleet.getFaction())) continue;
					// Planets with a faction that is not hostile get a low weight of 0.25.
					targets.add(new PatrolTarget(planet), 0.25f);
				}
				
				PatrolTarget pick = targets.pick();
				if (pick != null) {
					if (pick.to == null) {
						memory.set(keyType, patrolEntity, 30f);
						memory.set(keyFrom, pick.from, 30f);
					} else {
						memory.set(keyType, patrolRoute, 30f);
						memory.set(keyFrom, pick.from, 30f);
						memory.set(keyTo, pick.to, 30f);
					}
				}
			}
			
			if (memory.contains(keyType)) {
				String type = memory.getString(keyType);
				if (type.equals(patrolEntity) && memory.contains(keyFrom)) {
					SectorEntityToken from = (SectorEntityToken) memory.get(keyFrom);
					doCircularPatrol(from, "$ai_patrolEntityCircleDir", "$ai_patrolEntityDist", 
									3f, 3f, 200f, 500f);
				} else if (type.equals(patrolRoute) && memory.contains(keyFrom) && memory.contains(keyTo)) {
					SectorEntityToken from = (SectorEntityToken) memory.get(keyFrom);
					SectorEntityToken to = (SectorEntityToken) memory.get(keyTo);
					String keyStage = "$ai_patrolRouteStage";
					String keyElapsed = "$ai_patrolCustom1";
					String keyLast = "$ai_patrolCustom2";
					
					// keyType is passed along so that reaching the route's end clears the choice
					// and the next call picks anew.
					doPatrolRoute(from, to, keyStage, keyElapsed, keyLast, keyType);
				}
			}
		}
	}
	
	private void defendLocation(SectorEntityToken target) {
		doCircularPatrol(target, "$ai_defLocCircleDir", "$ai_defLocDist", 
				3f, 3f, 200f, 500f);
	}
	
	private void attackLocation(SectorEntityToken target) {
		doCircularPatrol(target, "$ai_attackLocCircleDir", "$ai_attackLocDist", 
				3f, 3f, 200f, 500f);
	}
	
	/**
	 * Runs a small stage machine: approach the start, then cross to the end either straight or
	 * weaving. Every key is stored with a 5-unit timeout, so if calls stop for longer, the route
	 * restarts at approach.
	 */
	private void doPatrolRoute(SectorEntityToken from, SectorEntityToken to, String keyStage, String keyElapsed, String keyLast, String keyType) {
		MemoryAPI memory = fleet.getMemoryWithoutUpdate();
		String stage = memory.getString(keyStage);
		if (stage == null) stage = "approach";
		float duration = 5f;
		memory.set(keyStage, stage, duration);
		
		TacticalModulePlugin tactical = ai.getTacticalModule();
		if (stage.equals("approach")) {
			float dist = Utils.getDistance(fleet.getLocation(), from.getLocation());
			dist -= fleet.getRadius();
			dist -= from.getRadius();
			// Approach measures edge to edge and ends within 300 of the start entity.
			if (dist > 300f) {
				tactical.setTravelDestination(from.getLocation(), 0.5f);
			} else {
				String nextStage;
				float r = (float) Math.random();
				// Weave is chosen three times in four, straight once.
				if (r > 0.25f) {
					nextStage = "weave";
				} else {
					nextStage = "straight";
				}
				memory.set(keyStage, nextStage, duration);
				// Weave progress is cleared so a new crossing starts at the beginning of the
				// route.
				memory.unset(keyElapsed);
				memory.unset(keyLast);
			}
		} else {
			memory.set(keyStage, stage, duration);
			float dist = Utils.getDistance(fleet.getLocation(), to.getLocation());
			dist -= fleet.getRadius();
			dist -= to.getRadius();
			// Within 300 of the end, the route and its type are cleared so patrolSystem picks a
			// new objective.
			if (dist < 300f) {
				memory.unset(keyType);
				memory.unset(keyStage);
				memory.unset(keyElapsed);
				memory.unset(keyLast);
				return;
			}
			
			if (stage.equals("straight")) {
				tactical.setTravelDestination(to.getLocation(), 0.5f);
			} else if (stage.equals("weave")) {
				// elapsed counts days of weaving summed over calls, measured from the timestamp
				// stored last time; on the first call last is now, so nothing is added.
				float elapsed = 0;
				if (memory.contains(keyElapsed)) {
					elapsed = memory.getFloat(keyElapsed);
				}
				long last = CampaignEngine.getInstance().getClock().getTimestamp();
				if (memory.contains(keyLast)) {
					last = memory.getLong(keyLast);
				}
				float sinceLast = CampaignEngine.getInstance().getClock().getElapsedDaysSince(last);
				elapsed += sinceLast;
				
				long ts = CampaignEngine.getInstance().getClock().getTimestamp();
				// While the tactical module is busy, the stored total leaves out this interval, so
				// weave progress pauses during engagements.
				if (!ai.getTacticalModule().isBusy()) {
					memory.set(keyElapsed, elapsed, 5f);
				} else {
					memory.set(keyElapsed, elapsed - sinceLast, 5f);
				}
				memory.set(keyLast, ts, 5f);
				
				float sDay = CampaignEngine.getInstance().getClock().getSecondsPerDay();
				float travelDays = 0.5f;
				float speed = fleet.getTravelSpeed() * sDay;
				// Distance along the route is both radii plus half a day's travel per elapsed day,
				// clamped to 0 and the route length less the fleet radius.
				float distAlong = fleet.getRadius() + from.getRadius() + speed * travelDays * elapsed;
				float fullDist = Utils.getDistance(from.getLocation(), to.getLocation()) - fleet.getRadius();
				if (distAlong > fullDist) distAlong = fullDist;
				if (distAlong < 0) distAlong = 0;
				float p = distAlong;
				
				float maxRange = 3000f;
				float top = 1000f; // period of the sideways weave along the route
				// Sideways offset follows a sine with a 1000-unit period and 3000 amplitude,
				// clamped to half the remaining distance. At p = 250 it is 3000; with 2000 left it
				// is clamped to 1000, so the weave narrows near the end.
				float currW = (float) Math.sin(p * 6.28f / top) * maxRange;
				if (currW > dist * 0.5f) currW = dist * 0.5f;
				if (currW < -dist * 0.5f) currW = -dist * 0.5f;
				
				
				
				// The waypoint is the start, plus p along the route direction, plus the offset
				// along its perpendicular.
				Vector2f dir = Utils.getUnitVector(Utils.getAngle(from.getLocation(), to.getLocation()));
				Vector2f normal = Utils.getPerpendicular(dir);
				
				Vector2f loc = new Vector2f();
				
				dir.scale(p);
				normal.scale(currW);
				
				Vector2f.add(loc, dir, loc);
				Vector2f.add(loc, normal, loc);
				
				Vector2f.add(loc, from.getLocation(), loc);
				
				tactical.setTravelDestination(loc, 0.5f);
			}
		}
	}
	
	/**
	 * Adds the target's radius to the base distance, so circles clear the entity's edge.
	 */
	private void doCircularPatrol(SectorEntityToken target, String keyCircleDir, String keyCircleDist,
			float minTime, float timeRange, float distBase, float distRange) {
		doCircularPatrol(fleet, ai, target.getLocation(), keyCircleDir, keyCircleDist,
						minTime, timeRange, distBase + target.getRadius(), distRange);
	}
	
	/**
	 * Circles a point: picks a direction of plus or minus 1 and a radius of actor radius plus base
	 * plus up to distRange, both held for minTime to minTime plus timeRange (3 to 6 for every
	 * caller here), then re-rolled.
	 */
	public static void doCircularPatrol(CampaignFleetAPI actor, ModularFleetAIAPI ai, Vector2f patrolCenter, String keyCircleDir, String keyCircleDist,
			float minTime, float timeRange, float distBase, float distRange) {
		
		// A per-fleet override replaces the base distance, and the spread becomes half of it up to
		// 200; base 300 gives 150.
		if (actor.getMemoryWithoutUpdate().contains("$cfai_patrolDist")) {
			distBase = actor.getMemoryWithoutUpdate().getFloat("$cfai_patrolDist");
			distRange = Math.min(distBase * 0.5f, 200f);
		}
		
		MemoryAPI memory = actor.getMemoryWithoutUpdate();
		if (!memory.contains(keyCircleDir) || !memory.contains(keyCircleDist)) {
			// signum of a value from -0.5 to 0.5 gives plus or minus 1; the rare exact zero is
			// forced to 1.
			float dir = Math.signum((float) Math.random() - 0.5f);
			if (dir == 0) dir = 1f;
			
			float currRadius = actor.getRadius() + distBase + (float) Math.random() * distRange;
			float duration = minTime + (float) Math.random() * timeRange;
			
			memory.set(keyCircleDir, dir, duration);
			memory.set(keyCircleDist, currRadius, duration);
		}
		
		TacticalModulePlugin tactical = ai.getTacticalModule();
		float dir = memory.getFloat(keyCircleDir);
		float dist = memory.getFloat(keyCircleDist);
		
		// Beyond radius plus 50 the fleet heads to the center. Otherwise it aims at a point on the
		// circle 5 degrees ahead of its current bearing, so repeated calls walk it around.
		if (Utils.getDistance(actor.getLocation(), patrolCenter) > dist + 50) {
			tactical.setTravelDestination(patrolCenter, 0.5f);
		} else {
			Vector2f loc = Utils.getUnitVector(Utils.getAngle(patrolCenter, actor.getLocation()) + 5 * dir);
			loc.scale(dist);
			Vector2f.add(loc, patrolCenter, loc);
			tactical.setTravelDestination(loc, 0.5f);
		}
	}
	
	private void updateAvoidLocations() {
	}
	
	/**
	 * Checks run in order: do-not-attack, ignore flags, missing assignment, a give-up test for
	 * long chases, then per-assignment rules.
	 */
	public boolean isAllowedToEngage(SectorEntityToken target) {
		if (doNotAttack.contains(target)) return false;
		
		CampaignFleetAI.FleetAssignmentData assignment = (CampaignFleetAI.FleetAssignmentData) ai.getAssignmentModule().getCurrentAssignment();

		// The player is exempt from the fleet's ignore-others flag only when the
		// do-not-ignore-player flag is set.
		boolean ignoreOtherTarget = fleet.getMemoryWithoutUpdate().getBoolean("$cfai_doNotIgnorePlayer") ? false : true;
		
		boolean ignore  = target.getMemoryWithoutUpdate() != null &&
						  target.getMemoryWithoutUpdate().getBoolean("$cfai_ignoredByOtherFleets");
		
		ignore |= fleet.getMemoryWithoutUpdate() != null &&
				  fleet.getMemoryWithoutUpdate().getBoolean("$cfai_ignoreOtherFleets") &&
				  (!target.isPlayerFleet() || ignoreOtherTarget);
		// A fleet never ignores its own assignment target.
		if (assignment != null && assignment.getTarget() == target) ignore = false;
		
		if (ignore) return false;
		
		if (assignment == null) return true;

		FleetAssignment curr = assignment.assignment;
		
		// In another location the distance stays at MAX_VALUE, which rules out every in-contact
		// check below.
		float distToEntity = Float.MAX_VALUE;
		float sum = target.getRadius() + fleet.getRadius();
		if (target.getContainingLocation() == fleet.getContainingLocation()) {
			distToEntity = Misc.getDistance(fleet.getLocation(), target.getLocation());
		}

		float speed = fleet.getTravelSpeed();
		float targetSpeed = 0f;
		boolean targetHasBattle = false;
		if (target instanceof CampaignFleet) {
			targetSpeed = ((CampaignFleet) target).getTravelSpeed();
			targetHasBattle = ((CampaignFleet) target).getBattle() != null;
		}
		
		// Must-fight skips the give-up test: set when touching the target, during emergency burn,
		// near a defended non-center point, under long pursuit, when the target is in a battle, or
		// for the intercept target.
		float mustFightThreshhold = distToEntity <= sum ? 1f : 0f;
		AbilityPlugin eb = fleet.getAbility("emergency_burn");
		if (eb != null && eb.isActiveOrInProgress()) {
			mustFightThreshhold = 1f;
		}
		
		if (curr == FleetAssignment.DEFEND_LOCATION || curr == FleetAssignment.PATROL_SYSTEM) {
			SectorEntityToken defLoc = assignment.getTarget();
			if (defLoc != null) {
				boolean isStar = defLoc.getContainingLocation() instanceof StarSystemAPI && 
								 ((StarSystemAPI) defLoc.getContainingLocation()).getCenter() == defLoc;
				// Defense radius is 600 plus five times own speed plus the location's radius;
				// speed 100 and radius 150 give 1250.
				if (!isStar && Misc.getDistance(defLoc.getLocation(), target.getLocation()) < 
							   600f + speed * 5f + defLoc.getRadius()) {
					mustFightThreshhold = 1f;
				}
			}
		}
		
		
		if (fleet.getMemoryWithoutUpdate().getBoolean("$cfai_longPursuit")) {
			mustFightThreshhold = 1f;
		}

		
		if (targetHasBattle) {
			mustFightThreshhold = 1f;
		}
		
		if (curr == FleetAssignment.INTERCEPT && assignment != null && target == assignment.target) {
			mustFightThreshhold = 1f;
		}
		
		if (mustFightThreshhold < 1) {
			if (target.getVisibilityLevelTo(fleet) != SectorEntityToken.VisibilityLevel.NONE) {
				Vector2f tVel = target.getVelocity();
				Vector2f dir = Utils.getUnitVector(Utils.getAngle(target.getLocation(), fleet.getLocation()));
				float dot = Vector2f.dot(dir, tVel);
				// dir points from target to fleet, so a dot of at least 100 means the target is
				// closing in; it is dropped from the abandoned list and may be chased again.
				if (dot >= 100f) {
					recentlyStoppedPursuing.remove(target);
				}
				
			}
			
			float curr2 = 0;
			if (ai.getTacticalModule().getTarget() == target) {
				curr2 = ai.getTacticalModule().getPursuitDays();
			}
			// Pursuit days count only for the current tactical target and are forced to 1000 if
			// this target was recently abandoned or more than one was.
			if (recentlyStoppedPursuing.contains(target) ||
					recentlyStoppedPursuing.getItems().size() > 1) {
				curr2 = 1000f;
			}
			
			
			boolean shortTime = fleet.getMemoryWithoutUpdate().getBoolean("$isPatrol");
			// Allowed pursuit is 1.5 days, or 3 for patrols, plus 0.1 per burn level, minus 1.5
			// per abandoned target; a patrol at burn 10 with one abandonment gets 2.5.
			float max = 1.5f;
			if (shortTime) max = 3f;
			max += fleet.getFleetData().getBurnLevel() * 0.1f;
			max -= 1.5f * recentlyStoppedPursuing.getItems().size();
			
			// Time to close the gap; 1000 when not faster. Gap 1000 at a speed advantage of 50
			// gives 20.
			float time = 1000f;                      
			float speedDiff = speed - targetSpeed;
			if (speedDiff > 0) {
				time = (distToEntity - sum) / speedDiff;
			}
			
			// Zero time here means the give-up test below cannot pass for a target known to have
			// jumped.
			if (fleet.getContainingLocation() != target.getContainingLocation() &&
					TacticalModule.knowsIfTargetJumped(fleet, 
								target)) {
				time = 0;
			}
			
			// every recently abandoned pursuit makes the target count as faster
			float burnDiff = targetSpeed + recentlyStoppedPursuing.getItems().size() * 
									StarfarerSettings.getTravelSpeedPerBurnLevel();
			// Give up only if closing takes over 3, the target is effectively as fast, it is not
			// touching, and pursuit exceeded the limit; the target is then recorded for 2 to 4
			// units.
			if (time > 3f && burnDiff >= speed && 
					distToEntity > sum + 50f && curr2 > max) {
				if (!recentlyStoppedPursuing.contains(target)) {
					recentlyStoppedPursuing.set(target, 2f + (float) Math.random() * 2f);
				}
				return false;
			}
		}
		
		// HOLD and STANDING_DOWN never return true, even when must-fight was set above.
		if (curr == FleetAssignment.HOLD) return false;
		if (curr == FleetAssignment.STANDING_DOWN) return false;
		
		MemoryAPI memory = fleet.getMemoryWithoutUpdate();
		
		if (curr == FleetAssignment.PATROL_SYSTEM) return true;
		if (curr == FleetAssignment.DEFEND_LOCATION) return true;
		if (curr == FleetAssignment.ATTACK_LOCATION) return true;
		if (curr == FleetAssignment.RAID_SYSTEM) return true;
		if (curr == FleetAssignment.ORBIT_AGGRESSIVE) return true;
		// Passive orbit and follow engage only the player, and only for patrols that see the
		// transponder off or carry the pursue or saw-off flags.
		if (curr == FleetAssignment.ORBIT_PASSIVE || curr == FleetAssignment.FOLLOW) {
			boolean shouldAutoPursuePlayer = false;
			boolean shortTime = memory.getBoolean("$isPatrol");
			if (shortTime && target.isPlayerFleet()) {
				if (!target.isTransponderOn() || 
						memory.contains("$sawPlayerTransponderOff") ||	memory.contains("$pursuePlayer")) {
					shouldAutoPursuePlayer = true;
				}
			}
			
			if (shouldAutoPursuePlayer) {
				return true;
			} else {
				return false;
			}
		}
		if (curr == FleetAssignment.RESUPPLY ||
			curr == FleetAssignment.GO_TO_LOCATION ||
			curr == FleetAssignment.GO_TO_LOCATION_AND_DESPAWN) {
			// Trade fleets on travel assignments never engage; scavengers of non-pirate factions
			// refuse in hyperspace, by flag or fleet type.
			if (memory.getBoolean("$isTradeFleet")) return false;
			
			if (memory.getBoolean("$isScavenger") && 
					fleet.isInHyperspace() && 
					!"pirates".equals(fleet.getFaction().getId())) {
				return false;
			}
			
			if (fleet.isInHyperspace() && !"pirates".equals(fleet.getFaction().getId())) {
				String type = memory.getString("$fleetType");
				if ("scavengerSmall".equals(type) || 
						"scavengerMedium".equals(type) ||
						"scavengerLarge".equals(type)) {
					return false;
				}
			}
			
			return true;
		}
		
		if (curr == FleetAssignment.DELIVER_RESOURCES ||
			curr == FleetAssignment.DELIVER_SUPPLIES ||
			curr == FleetAssignment.DELIVER_FUEL ||
			curr == FleetAssignment.DELIVER_PERSONNEL ||
			curr == FleetAssignment.DELIVER_CREW ||
			curr == FleetAssignment.DELIVER_MARINES) {
			
			// Delivery fleets engage only when already touching the target.
			if (distToEntity < sum) return true;
			return false;
		}
		
		if (curr == FleetAssignment.INTERCEPT) {
			if (target == assignment.target) return true;
			return false;
		}
				
		return true;
	}
	
	/**
	 * Evading is refused only for the entity that is the current assignment's target.
	 */
	public boolean isAllowedToEvade(SectorEntityToken entity) {
		CampaignFleetAI.FleetAssignmentData assignment = (CampaignFleetAI.FleetAssignmentData) ai.getAssignmentModule().getCurrentAssignment();
		if (assignment == null) return true;		
		FleetAssignment curr = assignment.assignment;
		
		if (assignment.target != entity) return true;
		
		return false;
	}

	/**
	 * The plan is cleared when already at the destination, out of fuel outside AI mode, flagged
	 * no-jump, or mid-transition. A kept plan counts down and is replaced once its time runs out.
	 */
	public void updateJumpPlanTo(LocationAPI destination, float amount) {
		if (destination == fleet.getContainingLocation()) {
			currJumpPlan = null;
			return;
		}
		
		if (fleet.getCargo().getFuel() <= 0 && !fleet.isAIMode()) {
			currJumpPlan = null;
			return;
		}
		
		if (fleet.getMemoryWithoutUpdate().getBoolean("$cfai_noJump")) {
			currJumpPlan = null;
			return;
		}
		
		if (fleet.isInHyperspaceTransition()) {
			currJumpPlan = null;
			return;
		}
		
		if (currJumpPlan != null) {
			currJumpPlan.timeLeft -= amount;
			if (currJumpPlan.timeLeft <= 0) {
				currJumpPlan = null;
			}
		}
		
		if (currJumpPlan != null) return;
		
		// A new plan uses the best-ranked jump point; if none qualifies, the plan stays null and
		// advance falls through to assignment logic.
		SafeJumpPoint safest = findNearestSafeJumpPoint(fleet, destination);
		if (safest != null) {
			currJumpPlan = new CampaignFleetAI.JumpPlan(safest.jumpPoint, safest.destination);
			
			
			List<StarCoronaTerrainPlugin> coronas = new ArrayList<StarCoronaTerrainPlugin>();
			if (fleet.getContainingLocation() instanceof StarSystemAPI) {
				List<CampaignTerrainAPI> terrain = ((StarSystemAPI) fleet.getContainingLocation()).getTerrainCopy();
				for (CampaignTerrainAPI t : terrain) {
					if (t.getPlugin() instanceof StarCoronaTerrainPlugin) {
						coronas.add((StarCoronaTerrainPlugin) t.getPlugin());
					}
				}
			}
			
			
			float distToJumpPoint = Misc.getDistance(fleet, safest.jumpPoint);
			
			// A jump point 500 to 2000 away that lies within 100 of a star corona sets emergency
			// burn for travel and tells the nav module not to avoid that corona for the plan's
			// duration.
			if (distToJumpPoint < 2000 && distToJumpPoint > 500) {
				float duration = currJumpPlan.timeLeft;
				
				for (StarCoronaTerrainPlugin c : coronas) {
					if (c.containsPoint(safest.jumpPoint.getLocation(), 100)) {
						fleet.getMemoryWithoutUpdate().set("$ai_useEBForTravel", true, duration);
						ai.getNavModule().doNotAvoid(c.getEntity(), duration);
						return;
					}
				}
			}
		}

	}
	
	/**
	 * Candidates are jump points here that are not star anchors or unstable. A destination
	 * qualifies if it leads to the wanted location or, for hyperspace travel, into hyperspace.
	 * Sorting is by danger, then distance; null when nothing qualifies.
	 */
	public static SafeJumpPoint findNearestSafeJumpPoint(CampaignFleetAPI fleet,
			LocationAPI destination) {
		List<JumpPoint> points = fleet.getContainingLocation().getEntities(JumpPoint.class);
		Hyperspace h = CampaignEngine.getInstance().getHyperspace();
		
		boolean hsTravel = destination == null;
		// Hyperspace travel applies when the destination is null or neither end is hyperspace:
		// going from one system to another, the fleet first jumps into hyperspace.
		if (h != destination && h != fleet.getContainingLocation()) {
			hsTravel = true;
		}
		
		List<SafeJumpPoint> safeJumpPoints = new ArrayList<SafeJumpPoint>();
		
		for (JumpPoint jp : points) {
			if (jp.isStarAnchor()) continue;
			if (jp.getMemoryWithoutUpdate().getBoolean("$unstable")) continue;
			
			int numMarketDanger = Misc.getNumHostileMarkets(fleet.getFaction(), jp, HOSTILE_MARKET_AVOID_RANGE);
			numMarketDanger *= 2;
			
			for (JumpPointAPI.JumpDestination dest : jp.getDestinations()) {
				if (dest.getDestination() == null) continue;
				
				boolean correctDest = dest.getDestination().getContainingLocation() == destination;
				if (!correctDest) {
					if (!hsTravel || h != dest.getDestination().getContainingLocation()) {
						continue;
					}
				}
				
				float dist = Utils.getDistance(jp.getLocation(), fleet.getLocation());
				SafeJumpPoint point = new SafeJumpPoint();
				point.jumpPoint = jp;
				point.destination = dest;
				point.distance = dist;
				// Danger is threatening fleets within 750 plus twice the hostile markets in range;
				// two fleets and one market give 4.
				point.danger = getNumUnsafeFleetsAround(fleet, jp, 750f) + numMarketDanger;
				safeJumpPoints.add(point);
			}
		}
		
		Collections.sort(safeJumpPoints, new Comparator<SafeJumpPoint>() {
			public int compare(SafeJumpPoint o1, SafeJumpPoint o2) {
				// Equal danger falls back to distance, truncated to whole units before
				// subtracting.
				if (o1.danger == o2.danger) return  (int) o1.distance - (int) o2.distance;
				return o1.danger - o2.danger;		
			}
		});
		
		if (safeJumpPoints.isEmpty()) return null;
		return safeJumpPoints.get(0);
	}
	
	/**
	 * Counts non-player hostile fleets within the radius whose fleet points times 1.5 reach this
	 * fleet's. Against 100 points, a 70-point fleet counts (105) and a 60-point one does not (90).
	 */
	public static int getNumUnsafeFleetsAround(CampaignFleetAPI fleet, SectorEntityToken token, float radius) {
		return Misc.findNearbyFleets(token, radius, new Misc.FleetFilter() {
			public boolean accept(CampaignFleetAPI curr) {
				if (curr.isPlayerFleet()) return false;
				if (!curr.isHostileTo(fleet)) return false;
				float FP = fleet.getFleetPoints();
				if (curr.getFleetPoints() * 1.5f >= FP) return true;				
				return false;
			}
		}).size();
	}
	
	/**
	 * A null to means circle the from entity; otherwise a route runs from from to to.
	 */
	public static final class PatrolTarget {
		public SectorEntityToken from = null;
		public SectorEntityToken to = null;
		
		public PatrolTarget(SectorEntityToken from, SectorEntityToken to) {
			this.from = from;
			this.to = to;
		}
		
		public PatrolTarget(SectorEntityToken from) {
			this.from = from;
		}
	}
	
	/**
	 * A null to means circle the from entity; a set to makes raidSystem circle the midpoint of the
	 * two.
	 */
	public static final class RaidTarget {
		public SectorEntityToken from = null;
		public SectorEntityToken to = null;
		
		public RaidTarget(SectorEntityToken from, SectorEntityToken to) {
			this.from = from;
			this.to = to;
		}
		
		public RaidTarget(SectorEntityToken from) {
			this.from = from;
		}
	}
	
	
	/**
	 * One candidate jump with its destination, its danger score and its distance from the fleet,
	 * used for sorting.
	 */
	public static class SafeJumpPoint {
		public JumpPoint jumpPoint;
		public JumpPointAPI.JumpDestination destination;
		public int danger;
		public float distance;
	}
	
	
	/**
	 * Trims fuel to its maximum, then excess personnel, then excess other cargo, each taken from
	 * stacks in list order; stacks are re-sorted only if something was removed.
	 */
	public void dumpExcessCargoIfNeeded() {
		CargoData cargo = fleet.getCargo();
		
		if (cargo.getFuel() > cargo.getMaxFuel()) {
			cargo.removeFuel(cargo.getFuel() - cargo.getMaxFuel());
		}
		
		// Holds the personnel excess, not a maximum: 80 crew plus 40 marines against a capacity of
		// 100 gives 20 to remove.
		float maxPersonnel = cargo.getTotalCrew() + cargo.getMarines();
		maxPersonnel -= cargo.getMaxPersonnel();
		boolean removedSomething = false;
		
		List<CargoItemStack> stacks = cargo.getStacks();
		for (CargoItemStack stack : stacks) {
			if (maxPersonnel <= 0) break;
			if (stack.isPersonnelStack()) {
				float toRemove = Math.min(maxPersonnel, stack.getSize());
				stack.add(-toRemove);
				maxPersonnel -= toRemove;
				removedSomething = true;
			}
		}
		
		
		// Excess space is taken only from stacks that hold neither personnel nor fuel, which were
		// handled above.
		float extra = cargo.getSpaceUsed() - cargo.getMaxCapacity();
		for (CargoItemStack stack : stacks) {
			if (extra <= 0) break;
			if (stack.isPersonnelStack() || stack.isFuelStack()) {
				continue;
			}
			float toRemove = Math.min(extra, stack.getSize());
			stack.add(-toRemove);
			extra -= toRemove;
			removedSomething = true;
		}
		
		if (removedSomething) {
			cargo.sort();
		}
	}
	
}
