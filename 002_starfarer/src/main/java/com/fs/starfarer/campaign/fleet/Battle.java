/*
 * Runs a campaign-map battle between two lists of fleets, and drives it each frame as a script
 * added to the first fleet's location. Fleets enter through pickSide and join and exit through
 * leave or removeEmptyFleets, and each move notifies the fleet's abilities and sets or clears its
 * battle link. Each advance steers fleets into formation with getMovementData and times
 * autoresolve rounds by relative fleet points. A round snapshots both sides and merges each side's
 * members into one combined fleet, recording where each member came from. finish returns the
 * members, releases every fleet and marks the battle done.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.anim.BaseAnimation;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.EngagementResultForFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.ai.ModularFleetAI;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class Battle implements DoNotObfuscate, BattleAPI, EveryFrameScript {

	
	/**
	 * Live participants of each side. Fleets are removed as they leave or become invalid, and
	 * finish clears both lists.
	 */
	private List<CampaignFleetAPI> sideOne;
	private List<CampaignFleetAPI> sideTwo;

	/**
	 * Copies of the side lists made by takeSnapshots, so fleets that have already left still count
	 * in side, station and player checks. advance sets these to null, and the snapshot getters
	 * rebuild them on demand.
	 */
	private transient List<CampaignFleetAPI> snapshotSideOne = new ArrayList<CampaignFleetAPI>();
	private transient List<CampaignFleetAPI> snapshotSideTwo = new ArrayList<CampaignFleetAPI>();
	
	/**
	 * Autoresolve timer counted in days, with intervals between 0.8 and 1.2 times the configured
	 * base. advance feeds it elapsed days times a size multiplier.
	 */
	private IntervalTracker tracker = new IntervalTracker(
			Global.getSettings().getFloat("autoresolveBaseInterval") * 0.8f, 
			Global.getSettings().getFloat("autoresolveBaseInterval") * 1.2f);
	
	/**
	 * Timer for the visual weapon flashes. It is advanced by raw frame time rather than by days.
	 */
	private IntervalTracker flash = new IntervalTracker(
			0.8f, 
			1.2f);
		
	/**
	 * Maps each member placed into a combined fleet back to the fleet it came from. uncombine uses
	 * it to send members home. It is transient, so readResolve and getMemberSourceMap recreate it.
	 */
	private transient Map<FleetMemberAPI, CampaignFleetAPI> memberSource = new HashMap<FleetMemberAPI, CampaignFleetAPI>();
	/**
	 * Merged per-side fleets built by genCombined and reused when still set. advance nulls them,
	 * so each autoresolve round builds new ones.
	 */
	private transient CampaignFleetAPI combinedOne;
	private transient CampaignFleetAPI combinedTwo;
	/**
	 * The two fleets passed to the constructor. getPrimary returns them immediately when it meets
	 * them, but advance clears them, so they only matter before the first frame.
	 */
	private transient CampaignFleetAPI primaryOne;
	private transient CampaignFleetAPI primaryTwo;
	
	private boolean playerInvolvedAtStart = false;

	/**
	 * Stored as given; getPlayerInvolvementFraction reports zero once the player is no longer
	 * involved.
	 */
	private float playerInvolvementFraction = 0;
	
	/**
	 * Random per-battle value exposed through getSeed. Nothing else in this class reads it.
	 */
	private long seed = new Random().nextLong();
	
	/**
	 * Set only by finish. Once true, advance does nothing beyond clearing the caches.
	 */
	private boolean done = false;
	
	/**
	 * Puts each fleet on its own side, links both to this battle and notifies their abilities. It
	 * then registers the battle as a script in the first fleet's location so it starts receiving
	 * advance calls.
	 */
	public Battle(CampaignFleetAPI one, CampaignFleetAPI two) {
		sideOne = new ArrayList<CampaignFleetAPI>();
		sideTwo = new ArrayList<CampaignFleetAPI>();
		
		// the player fleet always goes on side one
		if (two.isPlayerFleet()) {
			CampaignFleetAPI temp = one;
			one = two;
			two = temp;
		}
		
		sideOne.add(one);
		one.setBattle(this);
		sideTwo.add(two);
		two.setBattle(this);
		
		notifyAbilitiesJoined(one);
		notifyAbilitiesJoined(two);
		
		
		primaryOne = one;
		primaryTwo = two;
		// After the swap above, a player fleet can only be in one, so this reduces to checking
		// one.
		playerInvolvedAtStart = one.isPlayerFleet() || two.isPlayerFleet();
		
		// After the swap this is the player fleet's location whenever the player is involved.
		one.getContainingLocation().addScript(this);
	}
	
	public long getSeed() {
		return seed;
	}

	/**
	 * Called for every fleet that enters, both here and in join, so each ability plugin can react.
	 */
	protected void notifyAbilitiesJoined(CampaignFleetAPI fleet) {
		for (String id : fleet.getAbilities().keySet()) {
			AbilityPlugin abil = fleet.getAbilities().get(id);
			abil.fleetJoinedBattle(this);
		}
	}

	/**
	 * The flag passes straight through to each ability. removeEmptyFleets always passes true, and
	 * finish passes its doReports value.
	 */
	protected void notifyAbilitiesLeft(CampaignFleetAPI fleet, boolean engagedInHostilities) {
		for (String id : fleet.getAbilities().keySet()) {
			AbilityPlugin abil = fleet.getAbilities().get(id);
			abil.fleetLeftBattle(this, engagedInHostilities);
		}
	}
	
	public boolean isPlayerInvolvedAtStart() {
		return playerInvolvedAtStart;
	}

	public void setPlayerInvolvedAtStart(boolean playerInvolvedAtStart) {
		this.playerInvolvedAtStart = playerInvolvedAtStart;
	}

	/**
	 * Checks the snapshot as well, so a station that already left the player side still counts.
	 */
	public boolean isStationInvolvedOnPlayerSide() {
		for (CampaignFleetAPI fleet  : getPlayerSide()) {
			if (fleet.isStationMode()) return true;
		}
		for (CampaignFleetAPI fleet  : getPlayerSideSnapshot()) {
			if (fleet.isStationMode()) return true;
		}
		return false;
	}
	
	/**
	 * Side one is tested first. The result is null when neither side, live or snapshot, holds a
	 * station-mode fleet.
	 */
	public List<CampaignFleetAPI> getStationSide() {
		if (isStationInvolved(sideOne)) {
			return sideOne;
		} else if (isStationInvolved(sideTwo)) {
			return sideTwo;
		}
		return null;
	}
	
	/**
	 * side may be a live list or its snapshot, because getSnapshotFor matches either by identity.
	 */
	public boolean isStationInvolved(List<CampaignFleetAPI> side) {
		if (side == null) return false;
		
		for (CampaignFleetAPI fleet  : side) {
			if (fleet.isStationMode()) return true;
		}
		for (CampaignFleetAPI fleet  : getSnapshotFor(side)) {
			if (fleet.isStationMode()) return true;
		}
		return false;
	}

	/**
	 * Whole-battle version of the check, covering both live sides and both snapshots.
	 */
	public boolean isStationInvolved() {
		for (CampaignFleetAPI fleet  : sideOne) {
			if (fleet.isStationMode()) return true;
		}
		for (CampaignFleetAPI fleet  : sideTwo) {
			if (fleet.isStationMode()) return true;
		}
		for (CampaignFleetAPI fleet  : getSnapshotSideOne()) {
			if (fleet.isStationMode()) return true;
		}
		for (CampaignFleetAPI fleet  : getSnapshotSideTwo()) {
			if (fleet.isStationMode()) return true;
		}
		return false;
	}

	

	/**
	 * Copies both side lists and asks each live fleet's data to take its own snapshot.
	 * doAutoresolveRound calls this before building combined fleets.
	 */
	public void takeSnapshots() {
		snapshotSideOne = new ArrayList<CampaignFleetAPI>(sideOne);
		snapshotSideTwo = new ArrayList<CampaignFleetAPI>(sideTwo);
		
		for (CampaignFleetAPI fleet : sideOne) {
			fleet.getFleetData().takeSnapshot();
		}
		
		for (CampaignFleetAPI fleet : sideTwo) {
			fleet.getFleetData().takeSnapshot();
		}
	}
	

	/**
	 * Returns a new list with side one first. Changing it does not change the sides.
	 */
	public List<CampaignFleetAPI> getBothSides() {
		List<CampaignFleetAPI> fleets = new ArrayList<CampaignFleetAPI>();
		fleets.addAll(sideOne);
		fleets.addAll(sideTwo);
		return fleets;
	}
	
	/**
	 * Two fleets share a side only if both resolve to the same list. Two unknown fleets both give
	 * null, so the result is false.
	 */
	public boolean onSameSide(CampaignFleetAPI one, CampaignFleetAPI two) {
		List<CampaignFleetAPI> side1 = getSideFor(one);
		List<CampaignFleetAPI> side2 = getSideFor(two);
		if (side1 == side2 && side1 != null) return true;
		return false;
	}
	public boolean onPlayerSide(CampaignFleetAPI fleet) {
		List<CampaignFleetAPI> side1 = getSideFor(fleet);
		List<CampaignFleetAPI> side2 = getSideFor(Global.getSector().getPlayerFleet());
		if (side1 == side2 && side1 != null) return true;
		return false;
	}
	
	public List<CampaignFleetAPI> getSnapshotBothSides() {
		List<CampaignFleetAPI> fleets = new ArrayList<CampaignFleetAPI>();
		fleets.addAll(getSnapshotSideOne());
		fleets.addAll(getSnapshotSideTwo());
		return fleets;
	}

	/**
	 * Lazily rebuilds both snapshots from the current sides after advance has cleared them. Later
	 * callers in the same frame then see the sides as they were at first access.
	 */
	public List<CampaignFleetAPI> getSnapshotSideOne() {
		if (snapshotSideOne == null) {
			takeSnapshots();
		}
		return snapshotSideOne;
	}

	public List<CampaignFleetAPI> getSnapshotSideTwo() {
		if (snapshotSideTwo == null) {
			takeSnapshots();
		}
		return snapshotSideTwo;
	}
	
	/**
	 * False after advance clears them, until takeSnapshots or a snapshot getter runs again.
	 */
	public boolean hasSnapshots() {
		return snapshotSideOne != null && snapshotSideTwo != null;
	}

	/**
	 * Lookup order is snapshot lists, then live sides, then the combined fleets. A fleet found in
	 * none of them yields null.
	 */
	public List<CampaignFleetAPI> getSnapshotSideFor(CampaignFleetAPI fleet) {
		if (getSnapshotSideOne().contains(fleet)) return getSnapshotSideOne();
		if (getSnapshotSideTwo().contains(fleet)) return getSnapshotSideTwo();

		if (sideOne.contains(fleet)) return getSnapshotSideOne();
		if (sideTwo.contains(fleet)) return getSnapshotSideTwo();
		
		if (combinedOne == fleet) return getSnapshotSideOne();
		if (combinedTwo == fleet) return getSnapshotSideTwo();
		
		return null;
	}

	public List<CampaignFleetAPI> getSnapshotOtherSideFor(CampaignFleetAPI fleet) {
		if (getSnapshotSideOne().contains(fleet)) return getSnapshotSideTwo();
		if (getSnapshotSideTwo().contains(fleet)) return getSnapshotSideOne();

		if (sideOne.contains(fleet)) return getSnapshotSideTwo();
		if (sideTwo.contains(fleet)) return getSnapshotSideOne();
		
		if (combinedOne == fleet) return getSnapshotSideTwo();
		if (combinedTwo == fleet) return getSnapshotSideOne();
		
		return null;
	}

	/**
	 * Matches a side by identity against both its live and snapshot lists, so either can be
	 * passed. Any other list gives null.
	 */
	public List<CampaignFleetAPI> getSnapshotFor(List<CampaignFleetAPI> side) {
		if (side == sideOne || side == snapshotSideOne) {
			return getSnapshotSideOne();
		} else if (side == sideTwo || side == snapshotSideTwo) {
			return getSnapshotSideTwo();
		}
		return null;
	}
	
	public List<CampaignFleetAPI> getOtherSideSnapshotFor(List<CampaignFleetAPI> side) {
		if (side == sideOne || side == snapshotSideOne) {
			return getSnapshotSideTwo();
		} else if (side == sideTwo || side == snapshotSideTwo) {
			return getSnapshotSideOne();
		}
		return null;
	}
	
	public List<CampaignFleetAPI> getOtherSideSnapshotFor(CampaignFleetAPI fleet) {
		return getOtherSideSnapshotFor(getSideFor(fleet));
	}
	
	/**
	 * Deserialization hook. memberSource is transient and would be null after loading, so it is
	 * recreated here. The snapshots stay null and are rebuilt lazily.
	 */
	protected Object readResolve() {
		memberSource = new HashMap<FleetMemberAPI, CampaignFleetAPI>();
		return this;
	}



	
	
	
	public List<CampaignFleetAPI> getSideOne() {
		return sideOne;
	}

	public List<CampaignFleetAPI> getSideTwo() {
		return sideTwo;
	}





	/**
	 * Per-frame driver, where amount is engine time. The caches are cleared first so no snapshot
	 * or combined fleet from earlier calls is reused.
	 */
	public void advance(float amount) {
		
		// clear cached transient state
		snapshotSideOne = null;
		snapshotSideTwo = null;
		
		primaryOne = null;
		primaryTwo = null;
		
		combinedOne = null;
		combinedTwo = null;
		
		if (isDone()) return;
		
		// Prunes invalid fleets before testing whether the battle has ended.
		removeEmptyFleets();
		
		
		// A side counts as beaten when it is empty or holds one fleet with no members.
		// removeEmptyFleets leaves a lone fleet in place, so that case needs its own test. Side
		// two wins unless side two is beaten, so when both are beaten side one wins. No reports
		// are made on this path.
		if (sideOne.isEmpty() || (sideOne.size() == 1 && sideOne.get(0).getFleetData().getNumMembers() <= 0) ||
				sideTwo.isEmpty() || (sideTwo.size() == 1 && sideTwo.get(0).getFleetData().getNumMembers() <= 0)) {
			
			BattleSide winner = BattleSide.TWO;
			if (sideTwo.isEmpty() || (sideTwo.size() == 1 && sideTwo.get(0).getFleetData().getNumMembers() <= 0)) {
				winner = BattleSide.ONE;
			}
			
			finish(winner, false);
			return;
		}
		
		
		
		
		List<CampaignFleetAPI> allFleets = new ArrayList<CampaignFleetAPI>();
		allFleets.addAll(sideOne);
		allFleets.addAll(sideTwo);
		
		boolean stationInvolved = isStationInvolved();
		
		CampaignFleetAPI prevFleet = null;
		// Each fleet not in an orbit is sent toward its position plus the getMovementData offset,
		// four times larger when a station is present. It is also turned toward nearby enemies.
		for (CampaignFleetAPI fleet : allFleets) {
			float[] data = getMovementData(fleet, this);
			CampaignFleetAPI other = fleet;
			
			Vector2f loc = other.getLocation();
			
			if (other.getOrbit() == null) {
				float scale = 1f;
				if (stationInvolved) scale = 4f;
				
				other.setMoveDestination(
						loc.x + data[0] * scale,
						loc.y + data[1] * scale);
				((CampaignFleet) other).setDesiredFacing(data[2]);
			}
			
			// Reapplied every frame because the detectability modifiers are added with a 0.1
			// duration.
			applyVisibilityMod(fleet);
			
			// prevFleet is set only once, so every later fleet is compared with the first.
			// Example: centers 400 apart with radii 150 and 100 leave a gap of 150, which is over
			// 100, so that fleet snaps onto the first fleet's position.
			if (CampaignEngine.getInstance().isInFastAdvance()) {
				if (prevFleet == null) {
					prevFleet = fleet;
				} else {
					float d = Utils.getDistance(prevFleet.getLocation(), fleet.getLocation());
					d -= fleet.getRadius();
					d -= prevFleet.getRadius();
					if (d > 100f) {
						fleet.setLocation(prevFleet.getLocation().x, prevFleet.getLocation().y);
					}
				}
			}
		}

		// Speeds autoresolve for lopsided battles: the larger fleet-point total divided by twice
		// the smaller, clamped to 1 through 5. Example: 300 against 50 gives 300/100 = 3, so
		// rounds come three times as often. 100 against 80 gives 100/160, clamped up to 1. The
		// multiplier stays 1 if either side has under 1 point.
		float fpOne = 0;
		float fpTwo = 0;
		float sizeMult = 1f;
		
		for (CampaignFleetAPI fleet : sideOne) {
			fpOne += fleet.getFleetPoints();
		}
		for (CampaignFleetAPI fleet : sideTwo) {
			fpTwo += fleet.getFleetPoints();
		}
		
		if (fpOne >= 1f && fpTwo >= 1f) {
			sizeMult = Math.max(fpOne, fpTwo) / Math.min(fpOne * 2f, fpTwo * 2f);
			if (sizeMult < 1f) sizeMult = 1f;
			if (sizeMult > 5f) sizeMult = 5f;
		}
		
		// A station quarters the rate, so a multiplier of 3 becomes 0.75.
		if (isStationInvolved()) {
			sizeMult *= 0.25f;
		}
		
		
		// The tracker counts days, so frame time is converted before scaling.
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		tracker.advance(days * sizeMult);
		
		if (tracker.intervalElapsed() && !isDone()) {
			doAutoresolveRound();			
		}

		
		float strength = sideOne.size() + sideTwo.size() - 1f;
		strength = 1f;
		if (strength < 1f) strength = 1f;
		
		flash.advance(amount * 1f * strength);
		if (flash.intervalElapsed()) {
			addFlash();
		}
		
		// Cleared again so no transient cache, including those built by doAutoresolveRound,
		// outlives the frame.
		snapshotSideOne = null;
		snapshotSideTwo = null;
		primaryOne = null;
		primaryTwo = null;
		combinedOne = null;
		combinedTwo = null;
	}

	/**
	 * Only spawns visuals when the player is viewing the location of side one's primary.
	 */
	protected void addFlash() {
		CampaignFleetAPI primary = getPrimary(sideOne);
		if (primary == null) return;
		
		if (CampaignEngine.getInstance().getCurrentLocation() != primary.getContainingLocation()) return;
		
		boolean inViewport = CampaignEngine.getInstance().getViewport().isNearViewport(primary.getLocation(), 1000);
		
		// The count is the number of fleets times a random factor from 0.5 to 1.5, at least 1.
		// Example: 4 fleets at factor 0.8 give 3.2, and the loop runs for i = 0 to 3, so it makes
		// four animations.
		float shots = getBothSides().size() * (0.5f + (float) Math.random() * 1f);
		float flashMult = 1f;
		shots *= flashMult;
		if (shots < 1) shots = 1;
		for (int i = 0; i < shots; i++) {
			// Each animation acts in finished(). When its duration ends, it picks a fleet weighted
			// by fleet points and draws three overlapping particles near it. Two use the
			// flagship's hull-style color and one is a white core.
			BaseAnimation anim = new BaseAnimation() {
				public void finished() {
					WeightedRandomPicker<CampaignFleetAPI> picker = new WeightedRandomPicker<CampaignFleetAPI>();
					for (CampaignFleetAPI fleet : getBothSides()) {
						picker.add(fleet, fleet.getFleetPoints());
					}
					
					CampaignFleetAPI fleet = picker.pick();
					if (fleet == null) return;
					
					// The point lies within 1.5 radii of the fleet center, so some flashes land
					// just outside the fleet's outline.
					Vector2f loc = Misc.getPointWithinRadius(fleet.getLocation(), fleet.getRadius() * 1.5f);

					Color color = ((FleetMember) fleet.getFlagship()).getHullSpec().getHullStyle().getColor();
					
					float size = 10f + (float) Math.random() * 20f;
					float brightness = 0.5f + (float) Math.random() * 1f;
					((BaseLocation) fleet.getContainingLocation()).addHitParticle(loc, null, size, 0.4f, brightness, color);
					((BaseLocation) fleet.getContainingLocation()).addHitParticle(loc, null, size * 0.25f, 0.4f, brightness, color);
					((BaseLocation) fleet.getContainingLocation()).addHitParticle(loc, null, size * 0.15f, 1f, brightness, Color.white);
				}
			};
			
			// Squaring a uniform value biases delays toward short ones; 0.5 becomes 0.25. Flashes
			// therefore cluster early but spread unevenly over up to one time unit.
			float rand = (float) Math.random();
			anim.setDuration(rand * rand);
			CampaignEngine.getInstance().getAnimationManager().addAnimation(anim);
		}
	}

	/**
	 * One autoresolve step: clear the source map, snapshot, rebuild the combined fleets, then let
	 * the chosen plugin resolve. Afterwards each combined fleet's AI picks an encounter option
	 * against the other using the plugin's context.
	 */
	protected void doAutoresolveRound()  {
		getMemberSourceMap().clear();
		takeSnapshots();
		genCombined();
		
		BattleAutoresolverPlugin autoresolve = 
				CampaignEngine.getInstance().getModAndPluginData().pickAutoresolver(this);

		// With no plugin nothing is resolved. The snapshots and combined fleets built above are
		// discarded at the end of the frame.
		if (autoresolve == null) return;
		
		autoresolve.resolve();
		CampaignFleetAIAPI.EncounterOption one = getCombinedOne().getAI().pickEncounterOption(
				autoresolve.getContext(),
				getCombinedTwo());
		CampaignFleetAIAPI.EncounterOption two = getCombinedTwo().getAI().pickEncounterOption(
				autoresolve.getContext(),
				getCombinedOne());
		
		
		// Sector reports name the winning side's primary, so with no winner in the context no
		// reports are sent.
		CampaignFleetAPI primary = null;
		if (autoresolve.getContext().getWinner() != null) {
			primary = getPrimary(getSideFor(autoresolve.getContext().getWinner()));
		}
		if (primary != null) {
			Global.getSector().reportBattleOccurred(primary, this);
		}
		

		
		
		// Pruned again because resolving may have destroyed ships or whole fleets.
		removeEmptyFleets();

		
		// The battle also ends when either combined fleet chose DISENGAGE, not only when a side is
		// beaten.
		if (sideOne.isEmpty() || (sideOne.size() == 1 && sideOne.get(0).getFleetData().getNumMembers() <= 0) ||
				sideTwo.isEmpty() || (sideTwo.size() == 1 && sideTwo.get(0).getFleetData().getNumMembers() <= 0) ||
				one == CampaignFleetAIAPI.EncounterOption.DISENGAGE ||
				two == CampaignFleetAIAPI.EncounterOption.DISENGAGE) {
			
			// Side two wins unless side two is beaten or disengaged. If both disengage, side one
			// wins.
			BattleSide winner = BattleSide.TWO;
			if (sideTwo.isEmpty() || 
					(sideTwo.size() == 1 && sideTwo.get(0).getFleetData().getNumMembers() <= 0) ||
					two == CampaignFleetAIAPI.EncounterOption.DISENGAGE) {
				winner = BattleSide.ONE;
			}
			
			finish(winner, true);
			if (primary != null) {
				Global.getSector().reportBattleFinished(primary, this);
			}
		}
	}
	
	/**
	 * Stations stay valid while not alive, as long as they still have members.
	 */
	protected boolean isValidFleet(CampaignFleetAPI curr) {
		if (curr.isEmpty()) return false;
		if (!curr.isStationMode() && !curr.isAlive()) return false;
		return true;
	}
	
	/**
	 * Only sides with more than one fleet are pruned, and the player fleet is always kept. Removed
	 * fleets are reported to their abilities as having engaged.
	 */
	public void removeEmptyFleets() {
		if (sideOne.size() > 1) {
			Iterator<CampaignFleetAPI> curr = sideOne.iterator();
			while (curr.hasNext()) {
				CampaignFleetAPI fleet = curr.next();
				if (fleet.isPlayerFleet()) continue;
				if (isValidFleet(fleet)) continue;
				curr.remove();
				notifyAbilitiesLeft(fleet, true);
				fleet.setBattle(null);
			}
		}

		if (sideTwo.size() > 1) {
			Iterator<CampaignFleetAPI> curr = sideTwo.iterator();
			while (curr.hasNext()) {
				CampaignFleetAPI fleet = curr.next();
				if (fleet.isPlayerFleet()) continue;
				if (isValidFleet(fleet)) continue;
				curr.remove();
				notifyAbilitiesLeft(fleet, true);
				fleet.setBattle(null);
			}
		}
	}
	

	public void finish(BattleSide winner) {
		finish(winner, true);
	}
	/**
	 * uncombine must run first so members are back in their source fleets before leave walks each
	 * fleet's member list. A null or NO_JOIN winner is treated as side one with won false, so no
	 * stand-down orders are given and no defeated flag is set.
	 */
	public void finish(BattleSide winner, boolean doReports) {
		uncombine();
		
		boolean won = true;
		if (winner == null || winner == BattleSide.NO_JOIN) {
			winner = BattleSide.ONE;
			won = false;
		}
		
		// True only when the winning side holds the player and at most one fleet, meaning the
		// player won alone.
		boolean defeatedByPlayer = won && 
				isPlayerSide(getSide(winner)) &&
				getSide(winner).size() <= 1;
		
		// Iterates a copy because leave removes each fleet from its side list.
		for (CampaignFleetAPI fleet : new ArrayList<CampaignFleetAPI>(getSide(winner))) {
			leave(fleet, doReports);
			fleet.setVelocity(0, 0);

			if (doReports) {
				// With reports on, winners get a no-engaging period of 3. If the battle was won,
				// they also get a STANDING_DOWN assignment at the front of their queue lasting 0.5
				// to 1.
				fleet.setNoEngaging(3f);
				
				applyVisibilityMod(fleet);
				
				if (fleet.getAI() != null && won &&
						!fleet.getAI().isCurrentAssignment(FleetAssignment.STANDING_DOWN)) {
					fleet.getAI().addAssignmentAtStart(FleetAssignment.STANDING_DOWN, 
							fleet, 0.5f + 0.5f * (float) Math.random(), null);
				}
			}
		}
		
		for (CampaignFleetAPI fleet : new ArrayList<CampaignFleetAPI>(getOtherSide(winner))) {
			leave(fleet, doReports);
			fleet.setVelocity(0, 0);
			
			if (doReports) {
				fleet.setNoEngaging(3f);
				
				applyVisibilityMod(fleet);			
				
				if (defeatedByPlayer) {
					// This memory flag is set with an expiry of 7.
					fleet.getMemoryWithoutUpdate().set("$cfai_recentlyDefeatedByPlayer", true, 7f);
				}
			}
		}
		
		sideOne.clear();
		sideTwo.clear();
		done = true;
	}
	
	/**
	 * Adds a flat and a multiplicative modifier from settings to the fleet's detected-range stat,
	 * each under a fixed id.
	 */
	public void applyVisibilityMod(CampaignFleetAPI fleet) {
		
		float mult = Global.getSettings().getFloat("battleDetectabilityMult");
		float flat = Global.getSettings().getFloat("battleDetectabilityFlat");
		
		fleet.getStats().addTemporaryModFlat(0.1f, "battle_mod_flat", "在战斗中", flat, fleet.getStats().getDetectedRangeMod());
		fleet.getStats().addTemporaryModMult(0.1f, "battle_mod_mult", "在战斗中", mult, fleet.getStats().getDetectedRangeMod());
	}
	

	/**
	 * Maps an engagement result to a side only through the combined fleets, so it returns null
	 * once those have been cleared.
	 */
	public List<CampaignFleetAPI> getFleetsFor(EngagementResultForFleetAPI member) {
		if (member.getFleet() == combinedOne) return sideOne;
		if (member.getFleet() == combinedTwo) return sideTwo;
		return null;
	}
	
	public CampaignFleetAPI getSourceFleet(FleetMemberAPI member) {
		return getMemberSourceMap().get(member);
	}

	/**
	 * Created lazily because the field is transient.
	 */
	public Map<FleetMemberAPI, CampaignFleetAPI> getMemberSourceMap() {
		if (memberSource == null) {
			memberSource = new HashMap<FleetMemberAPI, CampaignFleetAPI>();
		}
		return memberSource;
	}

	public CampaignFleetAPI getCombinedFor(CampaignFleetAPI fleet) {
		if (sideOne.contains(fleet)) return combinedOne;
		if (sideTwo.contains(fleet)) return combinedTwo;
		if (getSnapshotSideOne().contains(fleet)) return combinedOne;
		if (getSnapshotSideTwo().contains(fleet)) return combinedTwo;
		
		if (combinedOne == fleet) return combinedOne;
		if (combinedTwo == fleet) return combinedTwo;
		return null;
	}

	/**
	 * Snapshot matches map to the live lists, so a fleet that left earlier in the frame still
	 * resolves to its side.
	 */
	public List<CampaignFleetAPI> getSideFor(CampaignFleetAPI fleet) {
		if (sideOne.contains(fleet)) return sideOne;
		if (sideTwo.contains(fleet)) return sideTwo;
		if (getSnapshotSideOne().contains(fleet)) return sideOne;
		if (getSnapshotSideTwo().contains(fleet)) return sideTwo;
		
		if (sideTwo.contains(fleet)) return sideTwo;
		if (combinedOne == fleet) return sideOne;
		if (combinedTwo == fleet) return sideTwo;
		return null;
	}

	public List<CampaignFleetAPI> getOtherSideFor(CampaignFleetAPI fleet) {
		if (sideOne.contains(fleet)) return sideTwo;
		if (sideTwo.contains(fleet)) return sideOne;
		if (getSnapshotSideOne().contains(fleet)) return sideTwo;
		if (getSnapshotSideTwo().contains(fleet)) return sideOne;
		
		if (combinedOne == fleet) return sideTwo;
		if (combinedTwo == fleet) return sideOne;
		return null;
	}

	/**
	 * By default the player fleet is skipped when the player was not involved from the start,
	 * unless it is alone on its side.
	 */
	public CampaignFleetAPI getPrimary(List<CampaignFleetAPI> side) {
		return getPrimary(side, !playerInvolvedAtStart);
	}
	/**
	 * Picks the fleet with the most fleet points, but returns early on a constructor fleet or, in
	 * a player-started battle, on the player. fp starts at -1, so a zero-point fleet can still be
	 * chosen. The snapshot is searched only when the live list gives nothing.
	 */
	public CampaignFleetAPI getPrimary(List<CampaignFleetAPI> side, boolean avoidPlayer) {
		if (side == null) return null;
		CampaignFleetAPI curr = null;
		int fp = -1;
		for (CampaignFleetAPI fleet : side) {
			int points = fleet.getFleetPoints();
			
			if (avoidPlayer && fleet.isPlayerFleet() && side.size() > 1) continue;
			if (points > fp) {
				fp = points;
				curr = fleet;
			}
			if (fleet == primaryOne || fleet == primaryTwo) {
				return fleet;
			}
			if (fleet.isPlayerFleet() && playerInvolvedAtStart) return fleet;
		}
		
		if (curr == null) {
			List<CampaignFleetAPI> snapshot = getSnapshotFor(side); 
			for (CampaignFleetAPI fleet : snapshot) {
				if (avoidPlayer && fleet.isPlayerFleet() && side.size() > 1) continue;
				int points = fleet.getFleetPoints();
				if (points > fp) {
					fp = points;
					curr = fleet;
				}
				if (fleet == primaryOne || fleet == primaryTwo) {
					return fleet;
				}
				if (fleet.isPlayerFleet() && playerInvolvedAtStart) return fleet;
			}
		}
		
		return curr;
	}

	public boolean isPlayerPrimary() {
		if (getPlayerSide() != null && getPrimary(getPlayerSide()).isPlayerFleet()) return true;
		return false;
	}
	
	public boolean isPlayerSide(EngagementResultForFleetAPI member) {
		return isPlayerSide(getFleetsFor(member));
	}
	
	public boolean isOnPlayerSide(CampaignFleetAPI other) {
		return isPlayerSide(getSideFor(other));
	}
	
	/**
	 * Searches the snapshot too, so a fleet that left still lets its side recognize the player.
	 */
	public boolean knowsWhoPlayerIs(List<CampaignFleetAPI> side) {
		for (CampaignFleetAPI fleet : side) {
			if (fleet.knowsWhoPlayerIs()) return true;
		}
		
		for (CampaignFleetAPI fleet : getSnapshotFor(side)) {
			if (fleet.knowsWhoPlayerIs()) return true;
		}
		return false;
	}
	
	/**
	 * Compares by identity with the sector's current player fleet, in the live list and then its
	 * snapshot.
	 */
	public boolean isPlayerSide(List<CampaignFleetAPI> side) {
		if (side == null) return false;
		for (CampaignFleetAPI fleet : side) {
			if (fleet == Global.getSector().getPlayerFleet()) return true;
		}
		
		for (CampaignFleetAPI fleet : getSnapshotFor(side)) {
			if (fleet == Global.getSector().getPlayerFleet()) return true;
		}
		return false;
	}
	
	public List<CampaignFleetAPI> getPlayerSide() {
		if (isPlayerSide(sideOne)) return sideOne;
		if (isPlayerSide(sideTwo)) return sideTwo;
		return null;
	}
	
	public List<CampaignFleetAPI> getNonPlayerSide() {
		if (isPlayerSide(sideOne)) return sideTwo;
		if (isPlayerSide(sideTwo)) return sideOne;
		return null;
	}
	
	/**
	 * Works on the snapshot lists themselves, relying on isPlayerSide matching snapshots by
	 * identity.
	 */
	public List<CampaignFleetAPI> getPlayerSideSnapshot() {
		if (isPlayerSide(getSnapshotSideOne())) return getSnapshotSideOne();
		if (isPlayerSide(getSnapshotSideTwo())) return getSnapshotSideTwo();
		return null;
	}
	
	public List<CampaignFleetAPI> getNonPlayerSideSnapshot() {
		if (isPlayerSide(getSnapshotSideOne())) return getSnapshotSideTwo();
		if (isPlayerSide(getSnapshotSideTwo())) return getSnapshotSideOne();
		return null;
	}
	
	public CampaignFleetAPI getPlayerCombined() {
		if (isPlayerSide(sideOne)) return combinedOne;
		if (isPlayerSide(sideTwo)) return combinedTwo;
		return null;
	}
	
	public CampaignFleetAPI getNonPlayerCombined() {
		if (isPlayerSide(sideOne)) return combinedTwo;
		if (isPlayerSide(sideTwo)) return combinedOne;
		return null;
	}
	
	public boolean isPlayerInvolved() {
		return isInvolved(Global.getSector().getPlayerFleet());
	}
	
	public boolean isInvolved(CampaignFleetAPI fleet) {
		if (sideOne.contains(fleet)) return true;
		if (sideTwo.contains(fleet)) return true;
		if (getSnapshotSideOne().contains(fleet)) return true;
		if (getSnapshotSideTwo().contains(fleet)) return true;
		
		if (fleet != null && fleet == combinedOne) return true;
		if (fleet != null && fleet == combinedTwo) return true;
		return false;
	}

	
	
	
	
	/**
	 * Returns the stored fraction only while the player is still involved.
	 */
	public float getPlayerInvolvementFraction() {
		if (!isPlayerInvolved()) return 0;
		return playerInvolvementFraction;
	}

	public void setPlayerInvolvementFraction(float playerInvolvementFraction) {
		this.playerInvolvementFraction = playerInvolvementFraction;
	}

	public void genCombined() {
		genCombined(true);
	}
	
	/**
	 * Prunes first so fleets about to be removed are not merged.
	 */
	public void genCombined(boolean includeStations) {
		removeEmptyFleets();
		
		combinedOne = genCombined(sideOne, combinedOne, includeStations);
		combinedTwo = genCombined(sideTwo, combinedTwo, includeStations);
	}
	
	/**
	 * Builds or refreshes one side's merged fleet. An existing combined fleet is emptied and
	 * reused. Otherwise a new fleet of the primary's faction is created that only syncs member
	 * lists and shares the primary's memory object. With no primary, the existing combined fleet,
	 * if any, is emptied and returned.
	 */
	private CampaignFleetAPI genCombined(List<CampaignFleetAPI> side, CampaignFleetAPI combined, boolean includeStations) {
		boolean onPlayerSide = isPlayerSide(side);
		
		if (onPlayerSide) {
			// player fleet goes first
			CampaignFleet pf = (CampaignFleet) CampaignEngine.getInstance().getPlayerFleet();
			// Moving the player to the front makes it first in the merge loop, so its flagship
			// becomes the combined flagship.
			if (side.contains(pf)) {
				side.remove(pf);
				side.add(0, pf);
			}
		}
		
		CampaignFleetAPI primary = getPrimary(side, !playerInvolvedAtStart);
		
		// no primary: just empty out the existing combined fleet, if any
		if (primary == null) {
			if (combined != null) {
				((FleetData) combined.getFleetData()).clear(false);
			}
			return combined;
		}
		
		
		
		CampaignFleetAPI real = combined;
		if (real == null) {
			real = new CampaignFleet((Faction) primary.getFaction());
			real.getFleetData().setOnlySyncMemberLists(true);
			real.setAI(new ModularFleetAI((CampaignFleet) real));
			
			real.setMemory(primary.getMemoryWithoutUpdate());
			real.setBattle(this);
		} else {
			((FleetData) real.getFleetData()).clear(false);
		}

		// Name, commander, location and containing location come from the primary on every call,
		// since the primary can change between rounds.
		real.setName(primary.getName());
		real.setCommander(primary.getCommander());
		real.setAIMode(true);
		real.setBattle(this);
		((CampaignFleet) real).setContainingLocation((BaseLocation) primary.getContainingLocation());
		((CampaignFleet) real).setLocation(primary.getLocation().x, primary.getLocation().y);
		
		
		
		// Only the first flagship met is explicitly made the combined flagship. With the player
		// first, that is the player's flagship.
		boolean first = true;
		for (CampaignFleetAPI fleet : side) {
			if (!includeStations && fleet.isStationMode()) continue;
			
			for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
				boolean flagship = member.isFlagship();
				
				// Each member's stats stay tied to its own fleet's commander while inside the
				// merged fleet.
				member.setFleetCommanderForStats(fleet.getCommander(), fleet.getFleetData());
				
				real.getFleetData().addFleetMember(member);
				if (flagship && first) {
					((FleetMember) member).setFlagship(true, false);
					first = false;
				}				
				
				// On the player side, members from non-player fleets are marked as allies. The
				// player's own members and every member on the other side are marked as not
				// allies.
				if (onPlayerSide && !fleet.isPlayerFleet()) {
					member.setAlly(true);
				} else {
					member.setAlly(false);
				}
				
				
				getMemberSourceMap().put(member, fleet);
			}
		}
		
		// move stations to the front of the combined fleet
		for (FleetMemberAPI member : real.getFleetData().getMembersListCopy()) {
			if (!member.isStation()) continue;
			
			real.getFleetData().removeFleetMember(member);
			((FleetData) real.getFleetData()).addFleetMember(0, (FleetMember) member);
		}
		real.getCommander().getStats().refreshCharacterStatsEffects(false);
		
		return real;
	}

	public CampaignFleetAPI getCombinedOne() {
		return combinedOne;
	}

	public CampaignFleetAPI getCombinedTwo() {
		return combinedTwo;
	}
	

	/**
	 * A station may not join a battle that already involves a station.
	 */
	public boolean canJoin(CampaignFleetAPI other) {
		if (other.isInHyperspaceTransition()) return false;
		
		if (other.isStationMode() && isStationInvolved()) return false;
		if (pickSide(other) != BattleSide.NO_JOIN) return true;
		return false;
	}
	
	
	
	public BattleSide pickSide(CampaignFleetAPI other) {
		return pickSide(other, true);
	}
	
	/**
	 * Returns the side a newcomer would join, or NO_JOIN. Fleets already present get their current
	 * side. The call with checkPlayerIdentity false is the recursive case, made as if the player's
	 * transponder were on.
	 */
	public BattleSide pickSide(CampaignFleetAPI other, boolean checkPlayerIdentity) {
		if (sideOne.contains(other)) return BattleSide.ONE;
		if (sideTwo.contains(other)) return BattleSide.TWO;
		
		boolean playerOnSide1 = false;
		boolean playerOnSide2 = false;
		
		// A side fleet with this memory flag opens that side to the player, whether or not the
		// player's identity is known.
		if (other.isPlayerFleet()) {
			for (CampaignFleetAPI fleet : getSideOne()) {
				if (fleet.getMemoryWithoutUpdate().getBoolean("$cfai_allowPlayerBattleJoinTOff")) {
					playerOnSide1 = true;
					break;
				}
			}
			for (CampaignFleetAPI fleet : getSideTwo()) {
				if (fleet.getMemoryWithoutUpdate().getBoolean("$cfai_allowPlayerBattleJoinTOff")) {
					playerOnSide2 = true;
					break;
				}
			}
		}
		
		// The recursive call asks which side the player would pick if identified. The player goes
		// there only if that side also carries the flag; otherwise the normal rules below decide.
		if (checkPlayerIdentity && other.isPlayerFleet() && (playerOnSide1 || playerOnSide2)) {
			// check which side the player would join if their identity were known
			BattleSide side = pickSide(other, false);
			
			if (side == BattleSide.ONE && playerOnSide1) {
				return side;
			} else if (side == BattleSide.TWO && playerOnSide2) {
				return side;
			}
		}
		
		
		boolean isPatrol = other.getMemoryWithoutUpdate().is("$isPatrol", true);
		
		// Normally a side accepts a newcomer only if one of its fleets knows who the player is, or
		// if it is the player's side and holds more than one fleet. A player-faction newcomer may
		// always join the player's side.
		boolean canJoinOn1 = knowsWhoPlayerIs(sideOne) || (isPlayerSide(sideOne) && sideOne.size() > 1);
		boolean canJoinOn2 = knowsWhoPlayerIs(sideTwo) || (isPlayerSide(sideTwo) && sideTwo.size() > 1);
		
		if (isPlayerSide(sideOne) && other.getFaction().isPlayerFaction()) canJoinOn1 = true;
		if (isPlayerSide(sideTwo) && other.getFaction().isPlayerFaction()) canJoinOn2 = true;
		
		boolean turnedOn = other.isTransponderOn();
		if (!checkPlayerIdentity && other.isPlayerFleet()) {
			other.setTransponderOn(true);
		}
		
		// identity not checked, or the player isn't involved: either side can be joined
		if (!checkPlayerIdentity || 
				(!other.isPlayerFleet() && !isPlayerInvolved())) {
			canJoinOn1 = true;
			canJoinOn2 = true;
		}
		
		// A non-player newcomer is never restricted on a side the player is not on.
		if (!other.isPlayerFleet() && !isPlayerSide(sideOne)) {
			canJoinOn1 = true;
		}
		if (!other.isPlayerFleet() && !isPlayerSide(sideTwo)) {
			canJoinOn2 = true;
		}
		

		
		boolean sideOneHasPlayerFaction = false;
		boolean sideTwoHasPlayerFaction = false;
		
		boolean hostile1 = false;
		boolean hostile2 = false;
		boolean ally1 = false;
		boolean ally2 = false;
		
		
		// Set when some fleet on the side shares the newcomer's faction.
		boolean group1Friendly = false; 
		boolean group2Friendly = false;
		for (CampaignFleetAPI fleet : sideOne) {
			if (fleet.isHostileTo(other)) hostile1 = true;
			if (fleet.isFriendlyTo(other)) ally1 = true;
			
			if (fleet.getFaction().isPlayerFaction()) sideOneHasPlayerFaction = true;
			if (fleet.getFaction() == other.getFaction()) group1Friendly = true;
		}
		for (CampaignFleetAPI fleet : sideTwo) {
			if (fleet.isHostileTo(other)) hostile2 = true;
			if (fleet.isFriendlyTo(other)) ally2 = true;

			if (fleet.getFaction().isPlayerFaction()) sideTwoHasPlayerFaction = true;
			if (fleet.getFaction() == other.getFaction()) group2Friendly = true;
		}

		if (!checkPlayerIdentity && other.isPlayerFleet()) {
			other.setTransponderOn(turnedOn);
		}

		
		
		// sharing a faction with one side makes the other side hostile
		if (group1Friendly) {
			ally2 = false;
			hostile2 = true;
		}
		
		if (group2Friendly) {
			ally1 = false;
			hostile1 = true;
		}
		
		// An ally on a side counts only if the newcomer may join that side.
		ally1 = ally1 && canJoinOn1;
		ally2 = ally2 && canJoinOn2;

		// a player-faction fleet can't ally with the side opposite the player's faction
		if (other.getFaction().isPlayerFaction()) {
			if (sideOneHasPlayerFaction) {
				ally2 = false;
			} else if (sideTwoHasPlayerFaction) {
				ally1 = false;
			}
		}
		
		// A patrol treats any non-hostile side as an ally, possibly both sides. Allies on both
		// sides then lead to NO_JOIN below.
		if (isPatrol && !hostile1) ally1 = true;
		if (isPatrol && !hostile2) ally2 = true;

		
		// When the player leads and the patrol is not friendly to the player, the patrol joins the
		// non-player side only if no fleet there is hostile to the player or to the patrol.
		if (isPatrol && isPlayerPrimary()) {
			boolean attackerValid = true;
			boolean attackHostile = false;
			if (!other.isFriendlyTo(Global.getSector().getPlayerFleet())) {
				List<CampaignFleetAPI> otherSide = getNonPlayerSide();
				for (CampaignFleetAPI fleet : otherSide) {
					if (fleet.isHostileTo(Global.getSector().getPlayerFleet())) {
						attackerValid = false;
					}
					if (fleet.isHostileTo(other)) attackHostile = true;
				}

				if (attackerValid && !attackHostile) {
					if (sideOne == otherSide) {
						return BattleSide.ONE;
					} else {
						return BattleSide.TWO;
					}
				}
			}
		}
		
		
		
		// Player-flag sides take the player unless that side is hostile to it.
		if (playerOnSide1 && !hostile1) return BattleSide.ONE;
		if (playerOnSide2 && !hostile2) return BattleSide.TWO;
		
		// Allies on both sides, or enemies on both, mean no side is chosen.
		if (ally1 && canJoinOn1 && ally2 && canJoinOn2) return BattleSide.NO_JOIN;
		if (hostile1 && canJoinOn1 && hostile2 && canJoinOn2) return BattleSide.NO_JOIN;

		// Example: a newcomer hostile to side one, not allied with it, and not hostile to side two
		// joins side two if allowed there.
		if (hostile1 && !ally1 && !hostile2 && canJoinOn2) return BattleSide.TWO;
		if (!hostile1 && hostile2 && !ally2 && canJoinOn1) return BattleSide.ONE;

		if (ally1 && !hostile1 && !ally2 && canJoinOn1) return BattleSide.ONE;
		if (!ally1 && ally2 && !hostile2 && canJoinOn2) return BattleSide.TWO;
		
		return BattleSide.NO_JOIN;
	}

	public List<CampaignFleetAPI> getSide(BattleSide pick) {
		if (pick == BattleSide.ONE) return sideOne;
		if (pick == BattleSide.TWO) return sideTwo;
		return null;
	}
	
	public List<CampaignFleetAPI> getOtherSide(BattleSide pick) {
		if (pick == BattleSide.ONE) return sideTwo;
		if (pick == BattleSide.TWO) return sideOne;
		return null;
	}

	public CampaignFleetAPI getCombined(BattleSide pick) {
		if (pick == BattleSide.ONE) return combinedOne;
		if (pick == BattleSide.TWO) return combinedTwo;
		return null;
	}
	
	public CampaignFleetAPI getOtherSideCombined(BattleSide pick) {
		if (pick == BattleSide.ONE) return combinedTwo;
		if (pick == BattleSide.TWO) return combinedOne;
		return null;
	}


	/**
	 * The combined fields themselves are kept; only their members are returned.
	 */
	public void uncombine() {
		uncombine(combinedOne);
		uncombine(combinedTwo);
	}
	
	/**
	 * Each distinct source fleet is flagged for resync once, using the seen set. Every member then
	 * loses its borrowed commander and, when its source is known, points back to its source
	 * fleet's data.
	 */
	private void uncombine(CampaignFleetAPI combined) {
		if (combined == null) return;
		Set<CampaignFleetAPI> seen = new HashSet<CampaignFleetAPI>();
		
		for (FleetMemberAPI member : combined.getFleetData().getMembersListCopy()) {
			CampaignFleetAPI source = getMemberSourceMap().get(member);
			
			if (!seen.contains(source)) {
				seen.add(source);
				((CampaignFleet) source).getFleetData().setSyncNeeded();
			}
			
			member.setFleetCommanderForStats(null, null);
			if (source != null) {
				((FleetMember) member).setFleetData(((CampaignFleet) source).getFleetData());
			}
		}	
	}

	/**
	 * Removes the fleet from whichever side holds it and rebinds every member to the fleet's own
	 * data with no borrowed commander. It then notifies abilities, clears the battle link, and
	 * rebuilds the combined fleets without this fleet's members.
	 */
	public void leave(CampaignFleetAPI fleet, boolean engagedInHostilities) {
		sideOne.remove(fleet);
		sideTwo.remove(fleet);
		
		for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
			member.setFleetCommanderForStats(null, null);
			((FleetMember) member).setFleetData(((CampaignFleet) fleet).getFleetData());
		}
		((CampaignFleet) fleet).getFleetData().setSyncNeeded();
		
		
		// The mismatch check runs only when debug checks are enabled.
		if (StarfarerSettings.isDebugChecksEnabled() && fleet.getBattle() != null && 
				fleet.getBattle() != this) {
			throw new RuntimeException("船队 " + fleet + " trying to leave a battle different from its getBattle()");
		}
		notifyAbilitiesLeft(fleet, engagedInHostilities);
		fleet.setBattle(null);
		
		genCombined();
	}
	

	/**
	 * Joining again returns true without adding a duplicate, and NO_JOIN gives a null side and
	 * false. A new fleet has its interaction target cleared.
	 */
	public boolean join(CampaignFleetAPI other) {
		BattleSide side = pickSide(other);
		List<CampaignFleetAPI> sideArr = getSide(side);
		if (sideArr != null) {
			for (CampaignFleetAPI fleet : sideArr) {
				if (fleet == other) return true;
			}
			sideArr.add(other);
			other.setBattle(this);
			other.setInteractionTarget(null);
			notifyAbilitiesJoined(other);
			return true;
		}
		return false;
	}

	public boolean isDone() {
		return done;
	}
	
	public boolean runWhilePaused() {
		return false;
	}

	
	
	
	/**
	 * Weights each fleet by its radius. Example: fleets at x=0 with radius 10 and x=100 with
	 * radius 30 give x = 3000/40 = 75. With no fleets the origin is returned.
	 */
	public Vector2f computeCenterOfMass() {
		Vector2f com = new Vector2f();
		float mass = 0;
		for (CampaignFleetAPI fleet : getBothSides()) {
			float m = fleet.getRadius();
			com.x += fleet.getLocation().x * m;
			com.y += fleet.getLocation().y * m;
			mass += m;
		}
		
		if (mass <= 0) return com;
		
		com.scale(1f / mass);
		return com;
	}
	
	/**
	 * Returns a three-element array: a movement offset as x and y, then a facing in degrees.
	 * Fleets push away from anything they overlap and are pulled toward the others, allies twice
	 * as strongly as enemies.
	 */
	public static float[] getMovementData(CampaignFleetAPI fleet, Battle battle) {
		Vector2f sumPoints = new Vector2f();
		float total = 0;
		
		List<CampaignFleetAPI> mySide = battle.getSideFor(fleet);
		List<CampaignFleetAPI> otherSide = battle.getOtherSideFor(fleet);
		
		Vector2f totalVector = new Vector2f();
		float fleetRadius = fleet.getRadius();
		
		float minDistance = 10f;
		float maxDistance = 10f;
		float friendInflate = 0f;
		
		for (CampaignFleetAPI other : mySide) {
			if (other == fleet) continue;
			
			float distance = Misc.getDistance(other.getLocation(), fleet.getLocation());
			float otherRadius = other.getRadius();
			
			Vector2f itemVector = Misc.getUnitVectorAtDegreeAngle(Misc.getAngleInDegrees(
					other.getLocation(), fleet.getLocation()));
			
			// too close, move away
			if (distance < fleetRadius + otherRadius) {
				// Repulsion grows with the fourth power of the overlap, scaled by maxDistance. An
				// overlap of 2 gives 16 × 10 = 160.
				float mag = fleetRadius + otherRadius - distance;
				mag = mag * mag * mag * mag;
				mag = mag * maxDistance;
				totalVector.x += itemVector.x * mag + friendInflate;
				totalVector.y += itemVector.y * mag + friendInflate;
			} else if (distance > fleetRadius + otherRadius + minDistance) {
				// Beyond contact plus 10 units, the pull is twice the gap, so allies cluster.
				// Between contact and 10 units nothing is added.
				float mag = distance - fleetRadius - otherRadius;
				totalVector.x -= itemVector.x * mag * 2f;
				totalVector.y -= itemVector.y * mag * 2f;
			}

		}
		
		for (CampaignFleetAPI other : otherSide) {
			float distance = Misc.getDistance(other.getLocation(), fleet.getLocation());
			float otherRadius = other.getRadius();
			
			Vector2f itemVector = Misc.getUnitVectorAtDegreeAngle(Misc.getAngleInDegrees(
					other.getLocation(), fleet.getLocation()));
			
			if (distance < fleetRadius + otherRadius) {
				float mag = fleetRadius + otherRadius - distance;
				mag = mag * mag * mag * mag;
				mag = mag * maxDistance;
				totalVector.x += itemVector.x * mag + friendInflate;
				totalVector.y += itemVector.y * mag + friendInflate;
			} else if (distance > fleetRadius + otherRadius + minDistance) {
				// Enemies pull at the plain gap, half the ally rate.
				float mag = distance - fleetRadius - otherRadius;
				totalVector.x -= itemVector.x * mag;
				totalVector.y -= itemVector.y * mag;
			}
			
			
			// Enemies within 100 units of touching add to a radius-weighted point that sets the
			// facing.
			float radius = fleetRadius + otherRadius;
			if (distance < radius + 100f) {
				sumPoints.x += other.getLocation().x * otherRadius;
				sumPoints.y += other.getLocation().y * otherRadius;
				total += otherRadius;
			}
		}
		
		if (total > 0) {
			sumPoints.x /= total;
			sumPoints.y /= total;
		}
		
		float[] data = new float[3];
		
		// Keeps the direction but compresses the length to its natural log, with a floor of 2. A
		// length of 1000 becomes about 6.9. A total under 2 counts as balanced and gives no
		// movement.
		float len = totalVector.length();
		boolean isCollapsed = len < 2f;
		Misc.normalise(totalVector);
		float adjLen = (float) Math.log(len);
		if (adjLen < 2) adjLen = 2;
		totalVector.scale(adjLen);
		data[0] = totalVector.x; 
		data[1] = totalVector.y;
		
		if (isCollapsed) {
			data[0] = data[1] = 0;
		}
		
		// With no enemy close enough, the fleet keeps its current desired facing.
		if (total > 0) {
			data[2] = Misc.getAngleInDegrees(fleet.getLocation(), sumPoints);
		} else {
			data[2] = ((CampaignFleet) fleet).getDesiredFacing();
		}
		
		return data;
	}
	
	/**
	 * Nearest fleet by center distance on either side. The result is null when the given fleet is
	 * the only one.
	 */
	public CampaignFleetAPI getClosestInvolvedFleetTo(CampaignFleetAPI fleet) {
		float minDist = Float.MAX_VALUE;
		CampaignFleetAPI closest = null;
		List<CampaignFleetAPI> all = getBothSides();
		
		for (CampaignFleetAPI other : all) {
			if (other == fleet) continue;
			
			float dist = Misc.getDistance(fleet.getLocation(), other.getLocation());
			if (dist < minDist) {
				minDist = dist;
				closest = other;
			}
		}
		return closest;
	}
	
	
}
