/*
 * Runs one campaign fleet's behaviour from an ordered queue of assignments, where the head of the
 * queue is the active one. Each advance first sets the pursuit-and-evasion module's detection
 * ranges for that assignment and lets the module take over while it is busy. Otherwise advance
 * drops expired entries, may insert a resupply trip, trims cargo that is over capacity, and plans
 * a jump when the target is in another location. It then steers or acts according to the
 * assignment type. Static helpers rank jump points by nearby threats and by distance, and the
 * encounter, pursuit and boarding answers compare member strength, fleet points and combat
 * readiness between the two fleets.
 */
package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.GameColors;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetActionTextProvider;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.ai.FleetAssignmentDataAPI;
import com.fs.starfarer.api.combat.CombatReadinessPlugin;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.CircularFleetOrbit;
import com.fs.starfarer.campaign.Hyperspace;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.FleetCreationSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Holds the AI state for the single fleet passed to the constructor. The add and remove methods
 * change the assignment queue from outside, and advance consumes it one tick at a time.
 */
public class CampaignFleetAI implements com.fs.starfarer.combat.ai.AI, DoNotObfuscate, CampaignFleetAIAPI {

	
	private CampaignFleet fleet;
	/**
	 * Index 0 is the active assignment. advance pops it once it has expired, addAssignmentAtStart
	 * pushes new work in front of it, and addAssignment queues new work behind everything else.
	 */
	private List<FleetAssignmentData> assignments = new ArrayList<FleetAssignmentData>();
	private PursuitAndEvasionModule pursuitAndEvasionModule;
	private FleetCreationSpec creationSpec = null;
	
	/**
	 * Both trackers are built with the bounds 0.5 and 2 and are fed in-game days by advance, so
	 * the resupply check and the cargo trim run on a day scale rather than every frame.
	 */
	private IntervalTracker resupplyTracker = new IntervalTracker(0.5f, 2f);
	private IntervalTracker dumpExcessTracker = new IntervalTracker(0.5f, 2f);
	
	/**
	 * A random sign times a random magnitude in [0, 3). For example, randoms of 0.2 and then 0.6
	 * give signum(-0.3) * 0.6 * 3 = -1.8. advance uses it to bend long approaches, so each fleet
	 * curves to its own side by its own amount.
	 */
	private float preferredOffsetDir = (float) Math.signum((float) Math.random() - 0.5f) * (float) Math.random() * 3f;
	
	/**
	 * Non-null while the fleet is steering to a jump point to leave its current location. It is
	 * cleared after the transition, when the target becomes local, when fuel runs out, during a
	 * transition, or when its timeLeft expires.
	 */
	private JumpPlan currJumpPlan; 
	
	
	public CampaignFleetAI(CampaignFleet fleet) {
		this.fleet = fleet;
		pursuitAndEvasionModule = new PursuitAndEvasionModule(fleet, this);
	}
	
	/**
	 * Runs after deserialization. The trackers are rebuilt instead of restored, and an offset of
	 * exactly zero is rolled again because zero would leave every long approach straight.
	 */
	protected Object readResolve() {
		dumpExcessTracker = new IntervalTracker(0.5f, 2f);
		
		resupplyTracker = new IntervalTracker(0.5f, 2f);
		
		if (preferredOffsetDir == 0f) {
			preferredOffsetDir = (float) Math.signum((float) Math.random() - 0.5f) * (float) Math.random() * 3f;
		}
		return this;
	}
	
	public void setCreationSpec(FleetCreationSpec creationSpec) {
		this.creationSpec = creationSpec;
	}

	/**
	 * Returns the head of the queue, or null when the queue is empty.
	 */
	public FleetAssignmentDataAPI getCurrentAssignment() {
		return assignments.isEmpty() ? null : assignments.get(0);
	}
	
	public PursuitAndEvasionModule getPursuitAndEvasionModule() {
		return pursuitAndEvasionModule;
	}

	/**
	 * amount is real time. It is converted to days for the trackers, while each assignment
	 * converts the same amount itself.
	 */
	public void advance(float amount) {
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		
		
		// Ranges come from the current head before the module advances, so the module reacts this
		// tick with the ranges of that assignment.
		updatePursueAndFleeRanges();
		pursuitAndEvasionModule.advance(amount);
		
		// While the module is chasing or fleeing, only INTERCEPT and FOLLOW keep accumulating
		// time. Every other assignment is frozen, so its duration is not used up during the chase.
		if (pursuitAndEvasionModule.isBusy()) {
			FleetAssignmentData curr = (FleetAssignmentData) getCurrentAssignment();
			if (curr != null && (curr.getAssignment() == FleetAssignment.INTERCEPT ||
					curr.getAssignment() == FleetAssignment.FOLLOW)) {
				curr.advance(amount);
			}
			return;
		}
		
		FleetAssignmentData curr = null;
		// Pops each expired head in turn and runs its completion script. The loop ends with curr
		// set to the first unexpired entry, or null once the queue is empty.
		while (curr == null && !assignments.isEmpty()) {
			curr = assignments.isEmpty() ? null : assignments.get(0);
			
			if (curr != null && curr.isExpired()) {
				assignments.remove(0);
				if (curr.onCompletion != null) curr.onCompletion.run();
				
				// An orbit assignment leaves its orbit set on the fleet, so the orbit is cleared
				// here so that the next assignment can move the fleet.
				if (curr.assignment == FleetAssignment.ORBIT_PASSIVE ||
						curr.assignment == FleetAssignment.ORBIT_AGGRESSIVE) {
					fleet.setOrbit(null);
				}
				
				curr = null;
				// The temporary waypoints belong to the popped assignment, so they are reset and
				// the next patrol or defend picks fresh ones.
				tempDest = null;
				tempDestToken = null;
			}
		}
		
		
		// With an empty queue the tick ends here, and nothing moves the fleet.
		if (curr == null) {
			curr = new FleetAssignmentData(FleetAssignment.PATROL_SYSTEM, null, 1f, null, null);
			return;
		}
		
		
		// The resupply check only runs when fleet.isAIMode() returns false.
		if (!fleet.isAIMode()) {
			resupplyTracker.advance(days);
			if (resupplyTracker.intervalElapsed()) {
				// Puts a 20-day RESUPPLY in front of the current work when a location is set, the
				// fleet is not already resupplying or heading to despawn, and needsResupply
				// reports low fuel, supplies or CR. The tick then returns, so the new head is
				// handled on the next call.
				if (resupplyLocation != null && (curr == null || 
										 (curr.assignment != FleetAssignment.RESUPPLY &&
										  curr.assignment != FleetAssignment.GO_TO_LOCATION_AND_DESPAWN)) &&
										 needsResupply()) {
					addAssignmentAtStart(FleetAssignment.RESUPPLY, resupplyLocation, 20f, null);
					if (StarfarerSettings.isDevMode() && fleet.isInCurrentLocation()) {
						CampaignEngine.getInstance().getCampaignUI().addMessage(fleet.getNameWithFaction() + " (" + fleet.hashCode() + "): "
									   + "Heading to resupply at " + resupplyLocation.getName(),
									   GameColors.TEXT_COLOR);
					}
					return;
				} else if (resupplyLocation == null &&
						curr.assignment != FleetAssignment.RESUPPLY && needsResupply()){
					// With no location set, only a dev-mode message is shown, and the fleet
					// carries on with its current assignment.
					if (StarfarerSettings.isDevMode() && fleet.isInCurrentLocation()) {
						CampaignEngine.getInstance().getCampaignUI().addMessage(fleet.getNameWithFaction() + " (" + fleet.hashCode() + "): "
									   + "Unable to resupply, no resupply location set",
									   GameColors.TEXT_COLOR);
					}
				}
			}
		}
		
		// The cargo trim runs whether or not the fleet is in AI mode.
		dumpExcessTracker.advance(days);
		if (dumpExcessTracker.intervalElapsed()) {
			dumpResourcesIfNeeded();
		}
				
		// Elapsed time is charged on each tick where the module is not busy, before this tick's
		// movement and arrival checks.
		curr.advance(amount);
		// dest stays at the origin when there is no target. HOLD and the patrol code do not read
		// it, but DEFEND_LOCATION without a target centres its waypoints on it.
		Vector2f dest = new Vector2f();
		
		float distance = 0f;
		if (curr.target != null) {
			dest = curr.target.getLocation();

			// When the target is in another location, a jump plan is made. The fleet then steers
			// to the jump point instead and makes that point its interaction target.
			updateJumpPlanTo(curr.target.getContainingLocation(), days);
			if (currJumpPlan != null) {
				fleet.setInteractionTarget(currJumpPlan.point);
				dest = currJumpPlan.point.getLocation();
			}
			
			// Measures to the target's edge plus 45. For example, a fleet 600 from a target of
			// radius 100 gets 600 - 100 + 45 = 545. The arrival tests below require less than 50,
			// which here means a raw distance under 105. The radius is the target's even when dest
			// is a jump point.
			distance = Utils.getDistance(dest, fleet.getLocation()) 
					- curr.target.getRadius() + 45f;
			
			// Far targets on assignments other than delivery and travel get a bent heading. mag
			// grows from 0 at a distance of 500 to 1 at 1500, and the turn is (10 to 20 degrees) *
			// preferredOffsetDir * mag. For example, distance 1000, offset 2 and random 0.5 give
			// 15 * 2 * 0.5 = 15 degrees. dest becomes a point at the same distance along that
			// heading.
			if (distance > 500f) {
				if (!(curr.assignment == FleetAssignment.DELIVER_RESOURCES ||
					  curr.assignment == FleetAssignment.DELIVER_CREW ||
					  curr.assignment == FleetAssignment.DELIVER_FUEL ||
					  curr.assignment == FleetAssignment.DELIVER_MARINES ||
					  curr.assignment == FleetAssignment.DELIVER_PERSONNEL ||
					  curr.assignment == FleetAssignment.DELIVER_SUPPLIES ||
					  curr.assignment == FleetAssignment.RESUPPLY ||
					  curr.assignment == FleetAssignment.GO_TO_LOCATION ||
					  curr.assignment == FleetAssignment.GO_TO_LOCATION_AND_DESPAWN)) {
					float mag = Math.min((distance - 500f) / 1000f, 1f);
					
					float angle = Utils.getAngle(fleet.getLocation(), dest) + 
							(10f + 10 * (float) Math.random()) * preferredOffsetDir * mag;;
					dest = Utils.getUnitVector(angle);
					dest.scale(distance);
					Vector2f.add(dest, fleet.getLocation(), dest);					
				}
			}
			
			// The jump fires within 100 of the point, or within 1000 while the engine reports fast
			// advance. While a plan is still pending, the tick ends after steering.
			if (currJumpPlan != null && (distance < 100f ||
					(distance < 1000f && CampaignEngine.getInstance().isInFastAdvance()))) {
				CampaignEngine.getInstance().doHyperspaceTransition(fleet, currJumpPlan.point, currJumpPlan.dest);
				currJumpPlan = null;
				int dummy = 1;
			} else if (currJumpPlan != null) {
				fleet.setMoveDestination(dest.x, dest.y);
				return;
			}
		}
		
		// If the target is still elsewhere and there is no jump plan, for example because there is
		// no fuel or no matching jump point, nothing more happens this tick.
		if (curr.target != null && fleet.getContainingLocation() != curr.target.getContainingLocation()) {
			return;
		}
		
		
		// The delivery branches differ only in the flags they pass to transferResourcesTo: crew,
		// marines, supplies and fuel. Each one expires the assignment on arrival and reports it,
		// and the transfer and restock happen only outside AI mode.
		if (curr.assignment == FleetAssignment.DELIVER_RESOURCES) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				if (!fleet.isAIMode()) {
					transferResourcesTo(curr.target.getCargo(), true, true, true, true);
					resupplyAndRestoreFightingStrength();
				}
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.DELIVER_SUPPLIES) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				if (!fleet.isAIMode()) {
					transferResourcesTo(curr.target.getCargo(), false, false, true, false);
					resupplyAndRestoreFightingStrength();
				}
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.DELIVER_FUEL) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				if (!fleet.isAIMode()) {
					transferResourcesTo(curr.target.getCargo(), false, false, false, true);
					resupplyAndRestoreFightingStrength();
				}
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.DELIVER_PERSONNEL) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				if (!fleet.isAIMode()) {
					transferResourcesTo(curr.target.getCargo(), true, true, false, false);
					resupplyAndRestoreFightingStrength();
				}
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.DELIVER_CREW) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				if (!fleet.isAIMode()) {
					transferResourcesTo(curr.target.getCargo(), true, false, false, false);
					resupplyAndRestoreFightingStrength();
				}
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.DELIVER_MARINES) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				if (!fleet.isAIMode()) {
					transferResourcesTo(curr.target.getCargo(), false, true, false, false);
					resupplyAndRestoreFightingStrength();
				}
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.RESUPPLY) {
			// RESUPPLY hands over all four resource kinds and restocks the fleet on arrival, then
			// falls through to the GO_TO_LOCATION movement and arrival handling.
			if (distance < 50f) {
				if (!fleet.isAIMode()) {
					transferResourcesTo(curr.target.getCargo(), true, true, true, true);
					resupplyAndRestoreFightingStrength();
				}
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
			// continues with the same handling as GO_TO_LOCATION
			fleet.setMoveDestination(dest.x, dest.y);
			if (distance < 50f) {
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.GO_TO_LOCATION) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				curr.expire();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.PATROL_SYSTEM ||
				   curr.assignment == FleetAssignment.RAID_SYSTEM) {
			// Patrol and raid wander between waypoints chosen by patrolSystem and ignore dest.
			patrolSystem(curr);
		} else if (curr.assignment == FleetAssignment.DEFEND_LOCATION ||
				   curr.assignment == FleetAssignment.ATTACK_LOCATION) {
			// Defend and attack wander between waypoints within about 500 of dest.
			defendLocation(dest);
		} else if (curr.assignment == FleetAssignment.ORBIT_PASSIVE ||
				   curr.assignment == FleetAssignment.ORBIT_AGGRESSIVE) {
			// The orbit is built once, and later ticks find it set and do nothing. Radius = fleet
			// radius + target radius + 100 to 200, so fleet 50, target 200 and random 0.5 give
			// 400. The period is 400 / 50 * (1 to 2) = 8 to 16. The start angle is the fleet's
			// current bearing from the target, plus or minus 60 degrees.
			if (fleet.getOrbit() == null) {
				float orbitRadius = fleet.getRadius() + 100f + 100f * (float)Math.random() + curr.target.getRadius();
				float period = orbitRadius / 50f * (1f + (float) Math.random());
				float angle = Utils.getAngle(curr.target.getLocation(), fleet.getLocation()) 
							   + (float) Math.random() * 120f - 60f;
				fleet.setOrbit(new CircularFleetOrbit(fleet, curr.target, orbitRadius, angle)
								.setPeriod(period)); 
			}
		} else if (curr.assignment == FleetAssignment.GO_TO_LOCATION_AND_DESPAWN) {
			fleet.setMoveDestination(dest.x, dest.y);     // note "dest", which may be a jump point
			if (distance < 50f) {
				fleet.despawn(CampaignEventListener.FleetDespawnReason.REACHED_DESTINATION, curr.target);
				curr.expire();
				if (curr.onCompletion != null) curr.onCompletion.run();
				CampaignEngine.getInstance().reportFleetReachedEntity(fleet, curr.target);
			}
		} else if (curr.assignment == FleetAssignment.INTERCEPT) {
			// Chasing is handed to the module. The module then reports busy, and the check near
			// the top keeps this assignment's clock running.
			pursuitAndEvasionModule.pursueTarget(curr.target, 0.1f);
		} else if (curr.assignment == FleetAssignment.FOLLOW) {
			pursuitAndEvasionModule.pursueTarget(curr.target, 0.1f, true);
		} else if (curr.assignment == FleetAssignment.HOLD) {
			// With no target, HOLD keeps the fleet at its present position.
			if (curr.target != null) {
				fleet.setMoveDestination(curr.target.getLocation().x, curr.target.getLocation().y);
			} else {
				fleet.setMoveDestination(fleet.getLocation().x, fleet.getLocation().y);
			}
		}
	}

	public boolean isFleeing() {
		return pursuitAndEvasionModule.isFleeing();
	}

	/**
	 * Clears the plan when dest is the current location, when fuel is zero or less (AI-mode fleets
	 * skip this check), or during a transition. An existing plan is kept until its 0.5 to 1 day
	 * timeLeft runs out, and then the best candidate is chosen again, so the choice is
	 * reconsidered as threats move.
	 */
	public void updateJumpPlanTo(LocationAPI dest, float days) {
		if (dest == fleet.getContainingLocation()) {
			currJumpPlan = null;
			return;
		}
		if (fleet.getCargo().getFuel() <= 0 && !fleet.isAIMode()) {
			currJumpPlan = null;
			return;
		}
		
		if (fleet.isInHyperspaceTransition()) {
			currJumpPlan = null;
			return;
		}
		
		if (currJumpPlan != null) {
			currJumpPlan.timeLeft -= days;
			if (currJumpPlan.timeLeft <= 0) {
				currJumpPlan = null;
			}
		}
		
		if (currJumpPlan != null) return;

		JumpCandidate closest = findNearestSafeJumpPoint(this.fleet, dest);
		if (closest != null) {
			currJumpPlan = new JumpPlan(closest.point, closest.destination);
		}
	}
	
	/**
	 * One way out of the current location: a jump point, one of its destinations, the point's
	 * distance from the fleet, and how many threatening fleets are near it.
	 */
	public static class JumpCandidate {
		public JumpPoint point;
		public JumpPointAPI.JumpDestination destination;
		public int numUnsafeFleets;
		public float distance;
	}
	
	/**
	 * Accepts destinations that land in dest. Exits into hyperspace also count when dest is null
	 * or when neither dest nor the current location is hyperspace. Star anchors and destinations
	 * without an entity are skipped. Candidates are sorted by fewest unsafe fleets within 750,
	 * then by distance, and the first one is returned, or null if there are none.
	 */
	public static JumpCandidate findNearestSafeJumpPoint(CampaignFleetAPI fleet, LocationAPI dest) {
		List<JumpPoint> jumpPoints = fleet.getContainingLocation().getEntities(JumpPoint.class);
		
		Hyperspace hyper = CampaignEngine.getInstance().getHyperspace();
		boolean checkHyper = dest == null;
		// neither end is hyperspace: jump points leading into hyperspace also qualify
		if (hyper != dest && hyper != fleet.getContainingLocation()) {
			checkHyper = true;
		}

		List<JumpCandidate> candidates = new ArrayList<JumpCandidate>();
		
		for (JumpPoint point : jumpPoints) {
			if (point.isStarAnchor()) continue;
			for (JumpPointAPI.JumpDestination d : point.getDestinations()) {
				if (d.getDestination() == null) continue;
				if (d.getDestination().getContainingLocation() == dest ||
						(checkHyper && hyper == d.getDestination().getContainingLocation())) {
					float distance = Utils.getDistance(point.getLocation(), fleet.getLocation());
					JumpCandidate candidate = new JumpCandidate();
					candidate.point = point;
					candidate.destination = d;
					candidate.distance = distance;
					candidate.numUnsafeFleets = getNumUnsafeFleetsAround(fleet, point, 750);
					candidates.add(candidate);
				}
			}
		}
		
		// Distances are truncated to int before they are compared, so 100.9 and 100.2 count as
		// equal and keep the order that the sort leaves them in.
		Collections.sort(candidates, new Comparator<JumpCandidate>() {
			public int compare(JumpCandidate o1, JumpCandidate o2) {
				if (o1.numUnsafeFleets == o2.numUnsafeFleets) {
					return (int) o1.distance - (int) o2.distance;
				}
				return (int) o1.numUnsafeFleets - (int) o2.numUnsafeFleets;
			}
		});
		
		if (candidates.isEmpty()) return null;
		
		JumpCandidate closest = candidates.get(0);
		return closest;
	}


	/**
	 * Counts fleets within radius of other that are hostile to fleet, judged by their AI when they
	 * have one and by faction otherwise, and whose fleet points times 1.5 reach this fleet's. For
	 * example, against 60 FP, a hostile fleet of 40 FP counts (40 * 1.5 = 60) but one of 39 FP
	 * does not.
	 */
	public static int getNumUnsafeFleetsAround(final CampaignFleetAPI fleet, SectorEntityToken other, final float radius) {
		List<CampaignFleetAPI> fleets = Misc.findNearbyFleets(other, radius, new Misc.FleetFilter() {
			public boolean accept(CampaignFleetAPI other) {
				if (other.getAI() != null && !other.getAI().isHostileTo(fleet)) return false;
				if (other.getAI() == null && !other.getFaction().isHostileTo(fleet.getFaction())) return false;
				
				float thisFP = fleet.getFleetPoints();
				float otherFP = other.getFleetPoints();
				
				if (otherFP * 1.5f >= thisFP) return true;
				return false;
			}
		});
		
		return fleets.size();
	}

	/**
	 * Clamps fuel to its maximum, then removes personnel over capacity stack by stack in list
	 * order, then removes other cargo, excluding personnel and fuel stacks, in the same way. For
	 * example, 120 space used against a capacity of 100 gives an excess of 20: a first eligible
	 * stack of 15 is emptied and the next loses 5. The stacks are re-sorted only if something was
	 * removed.
	 */
	public void dumpResourcesIfNeeded() {
		CargoData cargo = (CargoData) fleet.getCargo();
		if (cargo.getFuel() > cargo.getMaxFuel()) {
			float excess = cargo.getFuel() - cargo.getMaxFuel();
			cargo.removeFuel(excess);
		}
		
		boolean dumpedCrew = false;
		
		if (cargo.getMarines() + cargo.getTotalCrew() > cargo.getMaxPersonnel()) {
			float excess = cargo.getMarines() + cargo.getTotalCrew() - cargo.getMaxPersonnel();
			for (CargoItemStack stack : cargo.getStacks()) {
				if (excess <= 0) break;
				if (stack.isPersonnelStack()) {
					dumpedCrew = true;
					float amount = Math.min(excess, stack.getSize());
					stack.add(-amount);
					
					excess -= amount;
				}
			}
		}
		
		float excess = cargo.getSpaceUsed() - cargo.getMaxCapacity();
		boolean cargoChanged = false;
		for (CargoItemStack stack : cargo.getStacks()) {
			if (excess <= 0) break;
			if (!stack.isPersonnelStack() && !stack.isFuelStack()) {
				cargoChanged = true;
				float amount = Math.min(excess, stack.getSize());
				stack.add(-amount);
				
				excess -= amount;
			}
		}
		
		if (cargoChanged || dumpedCrew) {
			cargo.sort();
		}

	}
	
	
	/**
	 * Aims for 30 days of supplies. If the free space, counted in supply units, is below a third
	 * of that (10 days), the fleet is despawned instead. Otherwise it adds min(30 days, space),
	 * then half of the remaining space cast to int, tops fuel up to max, repairs every member and
	 * raises base CR to its maximum through a CR event. For example, at 2 per day and 1 space per
	 * unit with 100 free, it adds 60 and then 20.
	 */
	private void resupplyAndRestoreFightingStrength() {
		float maxSupplies = fleet.getTotalSupplyCostPerDay() * 30;
		float minSupplies = maxSupplies * 0.33f;
		
		CommoditySpec sConf = SpecStore.getSpec(CommoditySpec.class, "supplies");
		float spaceLeftInSupplyUnits = fleet.getCargo().getSpaceLeft() / sConf.getCargoSpace();  
		
		if (spaceLeftInSupplyUnits < minSupplies) {
			fleet.despawn(CampaignEventListener.FleetDespawnReason.NO_REASON_PROVIDED, null);
			return;
		}
		
		
		float max = Math.min(maxSupplies, spaceLeftInSupplyUnits);
		
		
		fleet.getCargo().addSupplies(max);
		float spaceLeft = fleet.getCargo().getSpaceLeft();		
		fleet.getCargo().addSupplies((int) spaceLeft * 0.5f);

		float fuelToAdd = fleet.getCargo().getMaxFuel() - fleet.getCargo().getFuel();
		fleet.getCargo().addFuel(fuelToAdd);
		for (FleetMember member : fleet.getMembers()) {
			member.getStatus().repairFully();
			
			float maxCR = member.getRepairTracker().getMaxCR();
			float currCR = member.getRepairTracker().getBaseCR();
			if (maxCR > currCR) {
				member.getRepairTracker().applyCREvent(maxCR - currCR, "Repaired at station");
			}
		}
	}
	
	/**
	 * Returns true when fuel is below one light-year's cost, supplies are below 5 days, or the
	 * average member CR is under 0.1. With no members the average is 0/0, which is NaN, so the
	 * comparison is false and the CR test does not trigger.
	 */
	public boolean needsResupply() {
		if (fleet.getCargo().getFuel() < fleet.getLogistics().getFuelCostPerLightYear()) return true;
		
		float suppliesPerDay = fleet.getTotalSupplyCostPerDay();
		if (fleet.getCargo().getSupplies() < suppliesPerDay * 5f) return true;
		
		float totalOMFCR = 0;
		for (FleetMember member : fleet.getMembers()) {
			totalOMFCR += member.getCR();
		}
		
		float avg = totalOMFCR / fleet.getMembers().size();
		if (avg < 0.1f) return true;
		
		return false;
	}
	
	/**
	 * Sets the flee range first and the pursue range second for each assignment type. Deliveries,
	 * resupply, passive orbit, intercept, follow and hold all get a pursue range of 0, and HOLD
	 * also sets the flee range to 0. An empty queue and any unlisted type get 500 for both.
	 */
	private void updatePursueAndFleeRanges() {
		FleetAssignmentData curr = assignments.isEmpty() ? null : assignments.get(0);
		if (curr == null) {
			pursuitAndEvasionModule.setFleeDetectionRange(500f);
			pursuitAndEvasionModule.setPursueDetectionRange(500f);
			return;
		}
		
		switch (curr.assignment) {
		case DELIVER_RESOURCES:
		case DELIVER_SUPPLIES:
		case DELIVER_FUEL:
		case DELIVER_PERSONNEL:
		case DELIVER_CREW:
		case DELIVER_MARINES:
			pursuitAndEvasionModule.setFleeDetectionRange(500f);
			pursuitAndEvasionModule.setPursueDetectionRange(0f);
			break;
		case RESUPPLY:
			pursuitAndEvasionModule.setFleeDetectionRange(50f);
			pursuitAndEvasionModule.setPursueDetectionRange(0f);
			break;
		case GO_TO_LOCATION:
			pursuitAndEvasionModule.setFleeDetectionRange(350f);
			pursuitAndEvasionModule.setPursueDetectionRange(350f);
			break;
		case PATROL_SYSTEM:
		case RAID_SYSTEM:
			pursuitAndEvasionModule.setFleeDetectionRange(500f);
			pursuitAndEvasionModule.setPursueDetectionRange(1500f);
			break;
		case DEFEND_LOCATION:
			pursuitAndEvasionModule.setFleeDetectionRange(250f);
			pursuitAndEvasionModule.setPursueDetectionRange(600f);
			break;
		case ORBIT_PASSIVE:
			pursuitAndEvasionModule.setFleeDetectionRange(150f);
			pursuitAndEvasionModule.setPursueDetectionRange(0f);
			break;
		case ORBIT_AGGRESSIVE:
			pursuitAndEvasionModule.setFleeDetectionRange(250f);
			pursuitAndEvasionModule.setPursueDetectionRange(250f);
			break;
		case ATTACK_LOCATION:
			pursuitAndEvasionModule.setFleeDetectionRange(500f);
			pursuitAndEvasionModule.setPursueDetectionRange(500f);
			break;
		case GO_TO_LOCATION_AND_DESPAWN:
			pursuitAndEvasionModule.setFleeDetectionRange(250f);
			pursuitAndEvasionModule.setPursueDetectionRange(150f);
			break;
		case INTERCEPT:
		case FOLLOW:
			pursuitAndEvasionModule.setFleeDetectionRange(350f);
			pursuitAndEvasionModule.setPursueDetectionRange(0f);
			break;
		case HOLD:
			pursuitAndEvasionModule.setFleeDetectionRange(0f);
			pursuitAndEvasionModule.setPursueDetectionRange(0f);
			break;
		default:
			pursuitAndEvasionModule.setFleeDetectionRange(500f);
			pursuitAndEvasionModule.setPursueDetectionRange(500f);
			break;
		}
	}
	
	public void render() {
		
	}

	/**
	 * Appends to the back of the queue, so the new assignment starts only after everything queued
	 * before it has expired or been removed.
	 */
	public void addAssignment(FleetAssignment assignment,
				SectorEntityToken target, float maxDuration, Script onCompletion) {
		assignments.add(new FleetAssignmentData(assignment, target, maxDuration, null, onCompletion));
	}

	public void addAssignment(FleetAssignment assignment,  
				SectorEntityToken target, float maxDuration, String actionText, Script onCompletion) {
		assignments.add(new FleetAssignmentData(assignment, target, maxDuration, actionText, onCompletion));
	}
	
	/**
	 * Prepends the assignment, making it current at once. It forces the module's tracker interval,
	 * clears the module's pursuit target, the interaction target and the orbit, so nothing from
	 * the previous assignment keeps steering the fleet. The preempted entry stays queued with its
	 * elapsed time.
	 */
	public void addAssignmentAtStart(FleetAssignment assignment,  
			SectorEntityToken target, float maxDuration, String actionText, Script onCompletion) {
		assignments.add(0, new FleetAssignmentData(assignment, target, maxDuration, actionText, onCompletion));
		pursuitAndEvasionModule.getTracker().forceIntervalElapsed();
		pursuitAndEvasionModule.pursueTarget(null, 0f);
		fleet.setInteractionTarget(null);
		fleet.setOrbit(null);
	}
	
	/**
	 * Does the same preemption steps as the other prepend overload, so both must be changed
	 * together.
	 */
	public void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken target,
			float maxDuration, Script onCompletion) {
		assignments.add(0, new FleetAssignmentData(assignment, target, maxDuration, null, onCompletion));
		pursuitAndEvasionModule.getTracker().forceIntervalElapsed();
		pursuitAndEvasionModule.pursueTarget(null, 0f);
		fleet.setInteractionTarget(null);
		fleet.setOrbit(null);
	}
	
	public boolean isCurrentAssignment(FleetAssignment assignment) {
		FleetAssignmentDataAPI curr = getCurrentAssignment();
		if (curr != null && curr.getAssignment() == assignment) return true;
		return false;
	}

	/**
	 * Removes the head only if it has the given type, so a caller cancels only its own assignment.
	 * No completion script runs.
	 */
	public void removeFirstAssignmentIfItIs(FleetAssignment assignment) {
		FleetAssignmentDataAPI curr = getCurrentAssignment();
		if (curr != null && curr.getAssignment() == assignment) {
			removeFirstAssignment();
		}
	}

	/**
	 * Drops the head without running onCompletion and without clearing the orbit or the temporary
	 * waypoints.
	 */
	public void removeFirstAssignment() {
		if (!assignments.isEmpty()) {
			assignments.remove(0);
		}
	}
	
	/**
	 * Discards every entry without callbacks, and the next advance then returns early on the empty
	 * queue.
	 */
	public void clearAssignments() {
		assignments.clear();
	}
	
	
	/**
	 * Reads the strength from the fleet passed in, not from this AI's own fleet.
	 */
	public float computeFleetStrength(CampaignFleet playerFleet, boolean isAttacker) {
		return playerFleet.getFleetData().computeTotalStrength(isAttacker);
	}
	
	/**
	 * One queue entry. It is expired once elapsedDays reaches maxDurationInDays, and expire()
	 * forces that state. onStart, timeToAdd and custom are stored for callers, and within this
	 * class only expire reads addTimeToNext.
	 */
	public static class FleetAssignmentData implements DoNotObfuscate, FleetAssignmentDataAPI {
		public FleetAssignment assignment;
		public SectorEntityToken target;
		public float maxDurationInDays;
		public float elapsedDays = 0;
		public Script onCompletion;
		public Script onStart;
		public String actionText = null;
		public Boolean addTimeToNext = null;
		public Float timeToAdd = null;
		
		public Object custom = null;
				
		public Object getCustom() {
			return custom;
		}

		public void setCustom(Object custom) {
			this.custom = custom;
		}

		/**
		 * The boolean is boxed into addTimeToNext. The five-argument form leaves it null, which
		 * expire treats as false.
		 */
		public FleetAssignmentData(FleetAssignment assignment,  
				SectorEntityToken target, float maxDuration, String actionText, boolean addTimeToNext, Script onStart, Script onCompletion) {
			this(assignment, target, maxDuration, actionText, onCompletion);
			this.onStart = onStart;
			this.addTimeToNext = addTimeToNext;
		}
		
		public FleetAssignmentData(FleetAssignment assignment,  
								SectorEntityToken target, float maxDuration, String actionText, Script onCompletion) {
			this.assignment = assignment;
			this.target = target;
			this.maxDurationInDays = maxDuration;
			this.actionText = actionText;
			this.onCompletion = onCompletion;
		}
		
		/**
		 * Converts real time to days with the campaign clock, whereas advanceDays adds days
		 * directly.
		 */
		public void advance(float amount) {
			float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
			elapsedDays += days;
		}
		
		public void advanceDays(float days) {
			elapsedDays += days;
		}
		
		/**
		 * A duration of zero or less counts as expired immediately, so the next non-busy advance
		 * pops the entry before it ever acts.
		 */
		public boolean isExpired() {
			return elapsedDays >= maxDurationInDays;
		}
		
		public boolean isExipred() {
			return isExpired();
		}
		
		/**
		 * When addTimeToNext is true, the unused days are saved first: for example, max 10 and
		 * elapsed 3 give timeToAdd 7. Setting elapsed to max then makes isExpired true.
		 */
		public void expire() {
			if (addTimeToNext != null && addTimeToNext) {
				timeToAdd = maxDurationInDays - elapsedDays;
			}
			elapsedDays = maxDurationInDays;
		}

		public String getActionText() {
			return actionText;
		}

		public void setActionText(String actionText) {
			this.actionText = actionText;
		}

		public Script getOnCompletion() {
			return onCompletion;
		}

		public SectorEntityToken getTarget() {
			return target;
		}

		public FleetAssignment getAssignment() {
			return assignment;
		}

		public float getMaxDurationInDays() {
			return maxDurationInDays;
		}

		public float getElapsedDays() {
			return elapsedDays;
		}
		
	}

	/**
	 * timeLeft is 0.5 to 1 day. updateJumpPlanTo subtracts each tick's days from it and drops the
	 * plan once it reaches zero.
	 */
	public static class JumpPlan implements DoNotObfuscate {
		public JumpPoint point;
		public JumpPointAPI.JumpDestination dest;
		public float timeLeft = 0.5f + (float) Math.random() * 0.5f;
		public JumpPlan(JumpPoint point, JumpPointAPI.JumpDestination dest) {
			this.point = point;
			this.dest = dest;
		}
	}
	
	/**
	 * The waypoint and its anchor are shared by patrolSystem and defendLocation, and advance
	 * resets them when an assignment is popped.
	 */
	private SectorEntityToken tempDestToken = null;
	private Vector2f tempDest = null;
	
	/**
	 * While a waypoint is set, the fleet steers to it until it is within 50, then picks the next
	 * one in the same tick. A jump point in hyperspace gives a point within 1250 per axis of it.
	 * In a star system, a random non-star planet gives a point within 1500 per axis, and with no
	 * planets the star gives a point within 3750. Any other location picks nothing.
	 */
	private void patrolSystem(FleetAssignmentData curr) {
		if (tempDest != null) {
			fleet.setMoveDestination(tempDest.x, tempDest.y);
			if (Utils.getDistance(tempDest, fleet.getLocation()) < 50f) {
				tempDest = null;
			} else {
				return;
			}
		}
		
		if (curr != null && curr.target instanceof JumpPoint &&
				curr.target.getContainingLocation().isHyperspace()) {
			tempDestToken = curr.target;
			tempDest = new Vector2f(tempDestToken.getLocation().x + 2500f * ((float) Math.random() - 0.5f),
					tempDestToken.getLocation().y + 2500f * ((float) Math.random() - 0.5f));
		} else {
			if (!(fleet.getContainingLocation() instanceof StarSystem)) {
				return;
			}
			StarSystem sys = (StarSystem) fleet.getContainingLocation();
			List<CampaignPlanet> planets = new ArrayList<CampaignPlanet>();
			for (CampaignPlanet p : (List<CampaignPlanet>) (List) sys.getObjects().getList(CampaignPlanet.class)) {
				if (p.isStar()) continue;
				planets.add(p);
			}
			if (planets.isEmpty()) {
				tempDestToken = sys.getStar();
				tempDest = new Vector2f(tempDestToken.getLocation().x + 7500f * ((float) Math.random() - 0.5f),
						tempDestToken.getLocation().y + 7500f * ((float) Math.random() - 0.5f));
				return;
			}
			
			Collections.sort(planets, new Comparator<CampaignPlanet>() {
				public int compare(CampaignPlanet o1, CampaignPlanet o2) {
					return (int) Math.signum(Utils.getDistance(o1.getLocation(), fleet.getLocation()) -
							Utils.getDistance(o2.getLocation(), fleet.getLocation()));
				}
			});
			
			tempDestToken = planets.get((int) (Math.random() * planets.size()));
			tempDest = new Vector2f(tempDestToken.getLocation().x + 3000f * ((float) Math.random() - 0.5f),
					tempDestToken.getLocation().y + 3000f * ((float) Math.random() - 0.5f));
		}
	}
	
	/**
	 * Alternates between two steps. With no waypoint, it only picks one within 500 per axis of
	 * dest and does not move that tick. With a waypoint, it steers there and clears it once within
	 * 50.
	 */
	private void defendLocation(Vector2f dest) {
		if (tempDest != null) {
			fleet.setMoveDestination(tempDest.x, tempDest.y);
			if (Utils.getDistance(tempDest, fleet.getLocation()) < 50f) {
				tempDest = null;
			}
		} else {
			tempDest = new Vector2f(dest.x + 1000f * ((float) Math.random() - 0.5f),
					dest.y + 1000f * ((float) Math.random() - 0.5f));
		}
	}
	
	
	/**
	 * Set from outside. advance inserts RESUPPLY toward it only when it is non-null.
	 */
	private SectorEntityToken resupplyLocation;
	public void setPreferredResupplyLocation(SectorEntityToken entity) {
		resupplyLocation = entity;
	}
	
	
	/**
	 * The fleet's own cargo is named to and the target's cargo from. Each amount is limited by the
	 * fleet's stock above a reserve (10 light-years of fuel, 10 days of supplies, minimum crew,
	 * which is also used for marines) and by the room left under the target's caps. For example,
	 * target fuel 2500, fleet fuel 800 and a reserve of 100 give min(500, 700) = 500.
	 */
	private void transferResourcesTo(CargoAPI cargo, boolean crew, boolean marines, boolean supplies, boolean fuel) {
		CargoData from = (CargoData) cargo;
		CargoData to = (CargoData) fleet.getCargo();
		
		if (from == null || to == null) return;
		
		float safetyFuel = fleet.getFleetData().getFuelPerLightYear() * 10;
		float safetySupplies = fleet.getTotalSupplyCostPerDay() * 10;
		float safetyCrew = fleet.getFleetData().getMinCrew();
		
		float maxFuel = 3000;
		float maxSupplies = 10000;
		float maxCrew = 2000;
		float maxMarines = 1000;
		
		
		if (fuel) {
			float amount = Math.min(maxFuel - from.getFuel(), to.getFuel() - safetyFuel);
			if (amount > 0) {
				to.transfer(CargoAPI.CargoItemType.RESOURCES, "fuel", amount, safetyFuel, from);
			}
		}
		
		if (marines) {
			float amount = Math.min(maxMarines - from.getMarines(), to.getMarines() - safetyCrew);
			if (amount > 0) {
				to.transfer(CargoAPI.CargoItemType.RESOURCES, "marines", amount, 0, from);
			}
		}
		
		if (crew) {
			float amount = Math.min(maxCrew - from.getTotalCrew(), to.getTotalCrew() - safetyCrew);
			if (amount > 0) {
				to.transferCrew(amount, safetyCrew, from);
			}
		}
		
		if (supplies) {
			float amount = Math.min(maxSupplies - from.getSupplies(), to.getSupplies() - safetySupplies);
			if (amount > 0) {
				to.transfer(CargoAPI.CargoItemType.RESOURCES, "supplies", amount, safetySupplies, from);
			}
			
			// Iterates over a copy of the fleet's stacks. Whenever the target holds over 100
			// stacks, one random stack among its first 50 is removed. Weapon, special and other
			// resource stacks, but not supplies, fuel, crew, marines or empty stacks, are handed
			// over whole.
			for (CargoItemStack stack : new ArrayList<CargoItemStack>(to.getStacks())) {
				if (from.getStacks().size() > 100) {
					from.removeStackAtIndex((int) (Math.random() * 50));
				}
				if (stack.isSupplyStack()) continue;
				if (stack.isFuelStack()) continue;
				if (stack.isCrewStack()) continue;
				if (stack.isMarineStack()) continue;
				if (stack.isNull()) continue;

				if (stack.isWeaponStack() || stack.isSpecialStack() || stack.isResourceStack()) {					
					to.transfer(stack.getType(), stack.getData(), stack.getSize(), 0, from);
				}
			}
			from.sort();
		}
		
		
		// Mothballed ships in the fleet's cargo are moved into the target's mothball storage,
		// which is created as "independent" the first time it is needed. Storage over 50 first
		// loses a random member among its first 50, and each moved ship has its recent repair
		// events cleared.
		if (to.getMothballedShips() != null) {
			for (FleetMember member : new ArrayList<FleetMember>(to.getMothballedShips().getMembers())) {
				if (from.getMothballedShips() == null) {
					from.initMothballedShips("independent");
				}
				
				if (from.getMothballedShips().getMembers().size() > 50) {
					int index = (int) (Math.random() * 50);
					from.getMothballedShips().removeFleetMemberAtIndex(index);
					from.getMothballedShips().collapseEmptySlots();
				}

				
				to.getMothballedShips().removeFleetMemberAndCollapseSlot(member);
				from.getMothballedShips().addFleetMember(member);
				member.getRepairTracker().getRecentEvents().clear();
			}
		}
		
		// Members that are mothballed inside the fleet itself are removed and stored the same way.
		// The loop iterates over a copy because removeFleetMember changes the member list.
		for (FleetMemberAPI member : fleet.getMembersListCopy()) {
			if (from.getMothballedShips() == null) {
				from.initMothballedShips("independent");
			}
			
			if (member.getRepairTracker().isMothballed()) {				
				if (from.getMothballedShips().getMembers().size() > 50) {
					int index = (int) (Math.random() * 50);
					from.getMothballedShips().removeFleetMemberAtIndex(index);
					from.getMothballedShips().collapseEmptySlots();
				}

				
				fleet.removeFleetMember(member);
				from.getMothballedShips().addFleetMember(member);
				member.getRepairTracker().getRecentEvents().clear();
			}
		}
	}
	
	
	private String actionTextOverride = null;
	/**
	 * The override wins. Otherwise the current assignment's text is used, or null when the queue
	 * is empty.
	 */
	public String getActionTextOverride() {
		if (actionTextOverride != null) return actionTextOverride;
		
		FleetAssignmentDataAPI curr = getCurrentAssignment();
		if (curr != null) return curr.getActionText();
		return null;
	}
	public void setActionTextOverride(String actionTextOverride) {
		this.actionTextOverride = actionTextOverride;
	}

	
	public FleetAssignment getCurrentAssignmentType() {
		return null;
	}


	public List<FleetAssignmentDataAPI> getAssignmentsCopy() {
		return null;
	}

	public boolean wantsToJoin(BattleAPI battle, boolean playerInvolved) {
		return false;
	}
	public boolean isMaintainingContact() {
		return false;
	}
	/**
	 * For the player fleet, a $cfai_makeHostile memory value of true or false decides the answer.
	 * Any other case falls through to faction standing, where HOSTILE or worse counts as hostile.
	 */
	public boolean isHostileTo(CampaignFleetAPI other) {
		if (Misc.isPlayerOrCombinedPlayerPrimary(other)) {
			if (fleet.getMemoryWithoutUpdate().contains("$cfai_makeHostile")) {
				if (fleet.getMemoryWithoutUpdate().is("$cfai_makeHostile", true)) {
					return true;
				} else if (fleet.getMemoryWithoutUpdate().is("$cfai_makeHostile", false)) {
					return false;
				}
			}
		}
		
		return fleet.getFaction().isAtBest(other.getFaction(), RepLevel.HOSTILE);
	}
	
	/**
	 * Sums the deployable non-civilian strength. Civilian members below the critical-malfunction
	 * CR are crash-mothballed outright, and non-fighter combat ships below that threshold go into
	 * the picker with equal weight. Up to 10 picks are mothballed until fighting strength falls to
	 * a third: starting at 100, picks stop once the total is 33 or less.
	 */
	public void performCrashMothballingPriorToEscape(FleetEncounterContextPlugin context, CampaignFleetAPI other) {
		float thisStrength = 0;
		float thisFightingStrength = 0;
		float otherStrength = 0;

		CombatReadinessPlugin rp = StarfarerSettings.getCRPlugin();

		for (FleetMember member : fleet.getMembers()) {
			if (!member.canBeDeployedForCombat()) continue;
			if (member.isCivilian()) continue;
			float str = member.getMemberStrength();
			thisStrength += str;
			thisFightingStrength += str;
		}
		for (FleetMemberAPI member : other.getFleetData().getMembersListCopy()) {
			if (!member.canBeDeployedForCombat()) continue;
			otherStrength += member.getMemberStrength();
		}
		
		WeightedRandomPicker<FleetMemberAPI> picker = new WeightedRandomPicker();
		for (FleetMember member : fleet.getMembers()) {
			if (!member.canBeDeployedForCombat()) continue;
			if (member.isFighterWing()) continue;
			if (member.getCR() < rp.getCriticalMalfunctionThreshold(member.getStats())) {
				if (member.isCivilian()) {
					member.getRepairTracker().setCrashMothballed(true);
				} else {
					picker.add(member, 1f);
				}
			}
		}
		
		int count = 0;
		while (count < 10 && thisFightingStrength > thisStrength * 0.33f) {
			if (picker.isEmpty()) break;
			count++;
			FleetMemberAPI pick = picker.pick();
			if (pick != null) {
				pick.getRepairTracker().setCrashMothballed(true);
				thisFightingStrength -= pick.getMemberStrength();
			}
			picker.remove(pick);
		}
	}
	
	/**
	 * A memory override forces ENGAGE against the player. Otherwise it returns ENGAGE when more
	 * than 25% stronger (130 against 100). It returns HOLD_VS_STRONGER when over 40% of its
	 * strength lacks CR for the deploy cost plus the malfunction threshold, some member is
	 * non-civilian, and the fleet is slower. It returns DISENGAGE at half strength or less, for
	 * example 50 against 100, and HOLD otherwise, for example 60 against 100.
	 */
	public EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other) {
		if (Misc.isPlayerOrCombinedPlayerPrimary(other) &&
				fleet.getMemoryWithoutUpdate().contains("$cfai_makeAggressive") &&
				fleet.getMemoryWithoutUpdate().is("$cfai_makeHostile", true)) {
			return EncounterOption.ENGAGE;
		}
		
		float thisStrength = 0;
		float otherStrength = 0;
		float thisCriticallyDamaged = 0;
		
		CombatReadinessPlugin rp = StarfarerSettings.getCRPlugin();

		
		boolean allCivilian = true;
		for (FleetMember member : fleet.getMembers()) {
			if (!member.canBeDeployedForCombat()) continue;
			if (!member.isCivilian()) allCivilian = false;
			float str = member.getMemberStrength();
			thisStrength += str;
			if (member.getRepairTracker().getCR() < member.getDeployCost() + rp.getCriticalMalfunctionThreshold(member.getStats())) {
				thisCriticallyDamaged += str;
			}
		}
		for (FleetMemberAPI member : other.getFleetData().getMembersListCopy()) {
			if (!member.canBeDeployedForCombat()) continue;
			otherStrength += member.getMemberStrength();
		}
		
		if (thisStrength > otherStrength * 1.25f) {
			return EncounterOption.ENGAGE;
		} else if (thisCriticallyDamaged > thisStrength * 0.4f && !allCivilian && fleet.getFleetData().getBurnLevel() < other.getFleetData().getBurnLevel()) {
			return EncounterOption.HOLD_VS_STRONGER;
		} else if (thisStrength <= otherStrength * 0.5f || thisStrength <= 0){
			return EncounterOption.DISENGAGE;
		}
		return EncounterOption.HOLD;
	}

	
	public EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other, boolean lastRes) {
		return null;
	}
	/**
	 * Only applies when the fleets are hostile or already fighting. It returns LET_THEM_GO when
	 * neither pursuit nor harrying is available. Fleet points are floored at 1 before dividing. It
	 * returns PURSUE when pursuit is available, the fleet has over 75% of the other's FP, and its
	 * FP-weighted CR is higher or its average is above 0.35. For example, 80 against 100 FP with
	 * an average CR of 0.5 gives 40 > 28, so PURSUE. Otherwise it returns HARRY.
	 */
	public PursuitOption pickPursuitOption(FleetEncounterContextPlugin context, CampaignFleetAPI other) {
		if (isHostileTo(other) || context.isEngagedInHostilities()) {
			
			FleetEncounterContextPlugin.PursueAvailability pa = context.getPursuitAvailability(fleet, other);
			FleetEncounterContextPlugin.DisengageHarryAvailability dha = context.getDisengageHarryAvailability(fleet, other);
			
			if (pa != FleetEncounterContextPlugin.PursueAvailability.AVAILABLE && dha != FleetEncounterContextPlugin.DisengageHarryAvailability.AVAILABLE) {
				return PursuitOption.LET_THEM_GO;
			}
			
			float thisFP = 0;
			for (FleetMemberAPI member : fleet.getMembers()) {
				if (member.canBeDeployedForCombat()) {
					thisFP += member.getFleetPointCost();
				}
			}
			
			float otherFP = 0;
			for (FleetMemberAPI member : other.getFleetData().getMembersListCopy()) {
				if (member.canBeDeployedForCombat()) {
					otherFP += member.getFleetPointCost();
				}
			}
			if (thisFP < 1) thisFP = 1;
			if (otherFP < 1) otherFP = 1;
			
			
			float thisCR = 0;
			for (FleetMemberAPI member : fleet.getMembers()) {
				if (member.canBeDeployedForCombat()) {
					float fp = member.getFleetPointCost();
					float cr = member.getRepairTracker().getCR();
					thisCR += cr * fp;
				}
			}
			
			float otherCR = 0;
			for (FleetMemberAPI member : other.getFleetData().getMembersListCopy()) {
				if (member.canBeDeployedForCombat()) {
					float fp = member.getFleetPointCost();
					float cr = member.getRepairTracker().getCR();
					otherCR += cr * fp;
				}
			}
			
			if (pa == FleetEncounterContextPlugin.PursueAvailability.AVAILABLE && thisFP > otherFP * 0.75f && (thisCR / thisFP > otherCR / otherFP ||
				thisCR > thisFP * 0.35f)) {
				return PursuitOption.PURSUE;
			}
			return PursuitOption.HARRY;
		}
		return PursuitOption.LET_THEM_GO;
	}

	public BoardingActionDecision makeBoardingDecision(FleetEncounterContextPlugin context, FleetMemberAPI other, CrewCompositionAPI initialExpectations) {
		return null;
	}
	
	
	
	/**
	 * About a 5% chance of LET_IT_GO, and ENGAGE otherwise.
	 */
	public InitialBoardingResponse pickBoardingResponse(FleetEncounterContextPlugin context, FleetMemberAPI other, CampaignFleetAPI boarderFleet) {
		if ((float) Math.random() > 0.95f) {
			return InitialBoardingResponse.LET_IT_GO;
		}
		return InitialBoardingResponse.ENGAGE;
	}
	public List<FleetMemberAPI> pickBoardingTaskForce(FleetEncounterContextPlugin context, FleetMemberAPI other, CampaignFleetAPI boarderFleet) {
		return null;
	}

	
	/**
	 * HOSTILE is ignored while $core_fleetBusy is set, while an intercept is already at the head,
	 * or unless the fleet is cooperative with other's faction and is not a trade fleet. On ENGAGE
	 * or HOLD, the id key is set with a 10 expiry, busy is set for 5, and a 10-day INTERCEPT is
	 * prepended. CANCEL undoes this only when this fleet answered the same id.
	 */
	public void reportNearbyAction(ActionType action, SectorEntityToken entity, SectorEntityToken other, String id) {
		if (action == ActionType.HOSTILE) {
			if (fleet.getMemoryWithoutUpdate().is("$core_fleetBusy", true)) {
				return;
			}
			if (isAlreadyIntercepting()) {
				return;
			}
			// only cooperative fleets that are not trade fleets respond
			if (!(fleet.getFaction().isAtWorst(other.getFaction(), RepLevel.COOPERATIVE) &
					!fleet.getMemoryWithoutUpdate().is("$isTradeFleet", true))) {
				return;
			}
			// entity is cast to a fleet, and the context is null, which pickEncounterOption never
			// reads.
			EncounterOption option = pickEncounterOption(null, (CampaignFleetAPI) entity);
			if (option == EncounterOption.ENGAGE || option == EncounterOption.HOLD) {
				fleet.getMemoryWithoutUpdate().set(id, true);
				fleet.getMemoryWithoutUpdate().expire(id, 10f);
				fleet.getMemoryWithoutUpdate().set("$core_fleetBusy", true, 5f);
				addAssignmentAtStart(FleetAssignment.INTERCEPT, entity, 10, null);
				Global.getSector().addPing(fleet, "danger");
			}
		} else if (action == ActionType.CANCEL){
			if (fleet.getMemoryWithoutUpdate().is(id, true)) {
				fleet.getMemoryWithoutUpdate().unset(id);
				fleet.getMemoryWithoutUpdate().unset("$core_fleetBusy");
				removeFirstAssignmentIfItIs(FleetAssignment.INTERCEPT);
				pursuitAndEvasionModule.getTracker().forceIntervalElapsed();
				pursuitAndEvasionModule.pursueTarget(null, 0f);
				fleet.setInteractionTarget(null);
			}
		}
	}
	
	/**
	 * True only when the head of the queue is an INTERCEPT.
	 */
	private boolean isAlreadyIntercepting() {
		if (assignments.size() >= 1 && assignments.get(0).assignment == FleetAssignment.INTERCEPT) {
			return true;
		}
		return false;
	}
	/**
	 * Drops a leading INTERCEPT without running its completion script.
	 */
	public void notifyInteractedWith(CampaignFleetAPI other) {
		if (isAlreadyIntercepting()) {
			assignments.remove(0);
		}
	}
	public void doNotAttack(SectorEntityToken entity, float duration) {

	}

	public FleetActionTextProvider getActionTextProvider() {
		return null;
	}

	public void setActionTextProvider(FleetActionTextProvider provider) {
		
	}

	public void addAssignment(FleetAssignment assignment,  
			SectorEntityToken target, float maxDuration, String actionText, boolean addTimeToNext, Script onStart, Script onCompletion) {
	
	}

	public void removeAssignment(FleetAssignmentDataAPI assignment) {
		
	}
}
