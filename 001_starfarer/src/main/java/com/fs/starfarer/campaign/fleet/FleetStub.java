package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetOrStubAPI;
import com.fs.starfarer.api.campaign.FleetStubAPI;
import com.fs.starfarer.api.campaign.FleetStubConverterPlugin;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.FleetAssignmentDataAPI;
import com.fs.starfarer.api.campaign.ai.FleetStubAI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.ai.CampaignFleetAI;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class FleetStub implements DoNotObfuscate, FleetStubAPI, FleetOrStubAPI {
	/**
	 * Each instance gets a fresh id from Misc.genUID; setId can overwrite it, for example to match
	 * an existing fleet.
	 */
	private String id = Misc.genUID();
	private Vector2f loc = new Vector2f();
	private LocationAPI containingLocation;
	
	private String admiralRank;
	private String admiralPost;
	
	private List<String> cargo = new ArrayList<String>();
	
	private Memory memory;
	private Object params;
	
	private List<CampaignFleetAI.FleetAssignmentData> assignments = new ArrayList<CampaignFleetAI.FleetAssignmentData>();
	private CampaignFleetAPI fleet;
	
	/**
	 * Transient, so it is not saved; readResolve creates a new StubAI bound to this stub after
	 * loading.
	 */
	private transient FleetStubAI ai;
	/**
	 * Transient and cached; after loading it is null until getConverter picks one again.
	 */
	private transient FleetStubConverterPlugin converter;
	/**
	 * Stays null until the first addEventListener call, and writeReplace turns an empty list back
	 * into null.
	 */
	private List<FleetEventListener> despawnListeners = null;
	private List<EveryFrameScript> scripts;
	
	/**
	 * Calls readResolve so that a newly built stub and a loaded one both get their StubAI in the
	 * same way.
	 */
	public FleetStub() {
		readResolve();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Runs when the stub is read during deserialization. Because ai is transient, skipping this
	 * would leave it null, and advance would then never run the AI.
	 */
	protected Object readResolve() {
		ai = new StubAI(this);
		return this;
	}
	
	
	/**
	 * Changes this live instance, not a copy, just before it is written. Each empty list or memory
	 * becomes null, and getAssignments, getCargoList and getMemoryWithoutUpdate recreate them on
	 * the next access.
	 */
	protected Object writeReplace() {
		if (cargo != null && cargo.isEmpty()) cargo = null;
		if (assignments != null && assignments.isEmpty()) assignments = null;
		if (memory != null && memory.isEmpty()) memory = null;
		if (despawnListeners != null && despawnListeners.isEmpty()) despawnListeners = null;
		return this;
	}

	public LocationAPI getContainingLocation() {
		return containingLocation;
	}

	public void setContainingLocation(LocationAPI containingLocation) {
		this.containingLocation = containingLocation;
	}

	/**
	 * Scripts run before the AI, so the AI advances after any changes the scripts made during the
	 * same frame.
	 */
	public void advance(float amount) {
		runScripts(amount);
		if (ai != null) ai.advance(amount);
	}

	public String getAdmiralRank() {
		return admiralRank;
	}

	public void setAdmiralRank(String admiralRank) {
		this.admiralRank = admiralRank;
	}

	public String getAdmiralPost() {
		return admiralPost;
	}

	public void setAdmiralPost(String admiralPost) {
		this.admiralPost = admiralPost;
	}

	/**
	 * Recreates the list when writeReplace has nulled it. It returns the live list, so any changes
	 * callers make edit the queue directly.
	 */
	public List<CampaignFleetAI.FleetAssignmentData> getAssignments() {
		if (assignments == null) {
			assignments = new ArrayList<CampaignFleetAI.FleetAssignmentData>();
		}
		return assignments;
	}
	
	/**
	 * The head of the queue is the current assignment; an empty queue gives null.
	 */
	public FleetAssignmentDataAPI getCurrentAssignment() {
		return getAssignments().isEmpty() ? null : getAssignments().get(0);
	}


	/**
	 * The new list can be changed without touching the queue, but it holds the same assignment
	 * objects.
	 */
	public List<FleetAssignmentDataAPI> getAssignmentsCopy() {
		return new ArrayList<FleetAssignmentDataAPI>(getAssignments());
	}

	public void addAssignment(FleetAssignment assignment, SectorEntityToken token, float maxDuration, Script script) {
		getAssignments().add(new CampaignFleetAI.FleetAssignmentData(assignment, token, maxDuration, null, script));
	}

	public void addAssignment(FleetAssignment assignment, SectorEntityToken token, float maxDuration, String actionText, Script script) {
		getAssignments().add(new CampaignFleetAI.FleetAssignmentData(assignment, token, maxDuration, actionText, script));
	}
	
	/**
	 * Inserting at index 0 makes this the current assignment and moves the previous one to second
	 * place.
	 */
	public void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken token, float maxDuration, String actionText, Script script) {
		getAssignments().add(0, new CampaignFleetAI.FleetAssignmentData(assignment, token, maxDuration, actionText, script));
	}
	
	public void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken token, float maxDuration, Script script) {
		getAssignments().add(0, new CampaignFleetAI.FleetAssignmentData(assignment, token, maxDuration, null, script));
	}

	public void addAssignment(FleetAssignment assignment, SectorEntityToken token, float maxDuration, String actionText) {
		getAssignments().add(new CampaignFleetAI.FleetAssignmentData(assignment, token, maxDuration, actionText, null));
	}
	
	public void addAssignment(FleetAssignment assignment, SectorEntityToken token, float maxDuration) {
		getAssignments().add(new CampaignFleetAI.FleetAssignmentData(assignment, token, maxDuration, null, null));
	}
	
	/**
	 * Compares the assignment type by reference and returns false when the queue is empty.
	 */
	public boolean isCurrentAssignment(FleetAssignment assignment) {
		FleetAssignmentDataAPI curr = getCurrentAssignment();
		if (curr != null && curr.getAssignment() == assignment) return true;
		return false;
	}
	
	/**
	 * For example, with the queue [A, B], a call with A removes A and makes B current, while a
	 * call with B changes nothing.
	 */
	public void removeFirstAssignmentIfItIs(FleetAssignment assignment) {
		FleetAssignmentDataAPI curr = getCurrentAssignment();
		if (curr != null && curr.getAssignment() == assignment) {
			removeFirstAssignment();
		}
	}
	
	public void removeFirstAssignment() {
		if (!getAssignments().isEmpty()) getAssignments().remove(0);
	}
	
	public void clearAssignments() {
		getAssignments().clear();
	}
	

	public Memory getMemoryWithoutUpdate() {
		if (memory == null) {
			memory = new Memory();
		}
		return memory;
	}

	/**
	 * The cast needs the concrete Memory type, so any other MemoryAPI implementation throws
	 * ClassCastException. Passing null clears the memory, and the next getMemoryWithoutUpdate call
	 * creates a new empty one.
	 */
	public void setMemory(MemoryAPI newMemory) {
		if (newMemory != null) {
			this.memory = (Memory) newMemory;
		} else {
			memory = null;
		}
	}

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	/**
	 * Returns the live vector, so changing it moves the stub.
	 */
	public Vector2f getLocation() {
		return loc;
	}
	

	public List<String> getCargoList() {
		if (cargo == null) {
			cargo = new ArrayList<String>();
		}
		return cargo;
	}

	public void addEventListener(FleetEventListener listener) {
		if (despawnListeners == null) {
			despawnListeners = new ArrayList<FleetEventListener>();
		}
		despawnListeners.add(listener);
	}
	
	public void removeEventListener(FleetEventListener listener) {
	}
	
	/**
	 * Passes NO_REASON_PROVIDED with a null param.
	 */
	public void despawn() {
		despawn(CampaignEventListener.FleetDespawnReason.NO_REASON_PROVIDED, null);
	}
	
	// Listeners are iterated but not notified for stubs.
	public void despawn(CampaignEventListener.FleetDespawnReason reason, Object param) {
		if (despawnListeners != null) {
			for (FleetEventListener listener : despawnListeners) {
			}
		}
	}
	public boolean isFleet() {
		return false;
	}
	public boolean isStub() {
		return true;
	}
	
	/**
	 * Null scripts are ignored, and the list is created on the first add.
	 */
	public void addScript(EveryFrameScript script) {
		if (script == null) return;
		if (scripts == null) {
			scripts = new ArrayList<EveryFrameScript>();
		}
		scripts.add(script);
	}
	
	/**
	 * Returns null if no listener was ever added or if a save dropped the empty list.
	 */
	public List<FleetEventListener> getEventListeners() {
		return despawnListeners;
	}

	/**
	 * Returns null when no script has been added or after a save dropped the empty list.
	 */
	public List<EveryFrameScript> getScripts() {
		return scripts;
	}

	/**
	 * Iterates over a snapshot, so removing scripts from the list inside the loop does not throw
	 * ConcurrentModificationException. A script added during this pass first runs on the next
	 * frame. A finished script is removed both before and after it advances. Scripts that do not
	 * run while paused are skipped whenever the campaign engine is paused.
	 */
	private void runScripts(float amount) {
		if (scripts == null) return;
		
		for (EveryFrameScript script : new ArrayList<EveryFrameScript>(scripts)) {
			if (script.isDone()) {
				scripts.remove(script);
				continue;
			}
			if (!script.runWhilePaused() && CampaignEngine.getInstance().isPaused()) continue;
			
			script.advance(amount);
			if (script.isDone()) {
				scripts.remove(script);
			}
		}
	}

	/**
	 * The picked plugin is cached until repickConverter is called or the stub is loaded again.
	 */
	public FleetStubConverterPlugin getConverter() {
		if (converter == null) {
			converter = Global.getSector().getPluginPicker().pickFleetStubConverter(this);
		}
		return converter;
	}
	public void repickConverter() {
		converter = Global.getSector().getPluginPicker().pickFleetStubConverter(this);
	}

	public CampaignFleetAPI getFleet() {
		return fleet;
	}

	public void setFleet(CampaignFleetAPI fleet) {
		this.fleet = fleet;
	}
	

	/**
	 * When the stub is inside a location that is not hyperspace, this returns that location's own
	 * location vector. When the stub is in hyperspace or has no location, it returns the stub's
	 * position.
	 */
	public Vector2f getLocationInHyperspace() {
		if (getContainingLocation() != null && !getContainingLocation().isHyperspace()) {
			return getContainingLocation().getLocation();
		}
		return getLocation();
	}
}
