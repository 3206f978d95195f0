/*
 * Holds a fleet's ordered member slots, officers, commander and cargo, and derives fleet-wide
 * figures from them lazily. Mutators insert, replace or blank slots and mostly just mark the data
 * dirty through setSyncNeeded. Most getters call syncIfNeeded, which rebuilds the null-free and
 * sorted views, reapplies commander and hull-mod effects, redistributes crew and recomputes fleet
 * points, strength, cargo limits, fuel use and travel speed. Empty slots hold a shared placeholder
 * member, so indices stay stable until collapsed. The serialization hooks can write an AI fleet of
 * undamaged stock ships as a compact JSON string and rebuild the members on load.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.loading.ShipNameStore;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.HullModSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.rpg.OfficerData;
import com.fs.starfarer.rpg.Person;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetData implements DoNotObfuscate, FleetDataAPI, Cloneable {
	
	/**
	 * Shared placeholder put in empty slots; one instance can fill many indices, and loops over
	 * members skip it through isNull.
	 */
	private static final FleetMember NULL_MEMBER = new FleetMember(-1, (String)null, FleetMemberType.NULL);
	
	/**
	 * Ordered slots including placeholders; this is the member list that is serialized, and every
	 * transient view below is rebuilt from it during a sync.
	 */
	private ArrayList<FleetMember> members = new ArrayList<FleetMember>();
	
	private transient ArrayList<FleetMemberAPI> snapshot = new ArrayList<FleetMemberAPI>();
	/**
	 * Rebuilt by syncMemberLists as an unmodifiable list without placeholders, in slot order;
	 * getMembers returns this list itself.
	 */
	private transient List<FleetMember> membersWithoutNull = new ArrayList<FleetMember>();
	private transient List<FleetMember> sortedMembersWithoutNull = new ArrayList<FleetMember>();
	/**
	 * Filled lazily by getMembersListWithFighters and replaced with an empty list on each rebuild,
	 * so being empty marks it as stale.
	 */
	private transient List<FleetMember> sortedMembersWithoutNullWithFighters = new ArrayList<FleetMember>();
	private transient float fleetPointsUsed = 0f;
	private transient float effectiveStrength = 0f;
	
	private String namePrefix;
	private CargoData cargo = new CargoData(false);
	private transient float fuelPerLightYear = 1f;
	private transient float minCrew = 0f;
	private transient float travelSpeed = 100f;
	
	private String nameSourceFactionId = null;
	/**
	 * Copy of the naming faction's weighted name sources, rebuilt by updateNameSources; while
	 * null, names are generated from the fixed source "Unknown".
	 */
	private transient WeightedRandomPicker<String> nameSources;
	

	private Person commander = null;
	private CampaignFleet fleet = null;
	/**
	 * Returned by getCommander while no commander is set, so that getter never returns null.
	 */
	private static final Person defaultCommander = new Person("steady");
	
	private List<OfficerData> officers = new ArrayList<OfficerData>();
	
	@Override
	protected FleetData clone() {
		try {
			FleetData copy = (FleetData)super.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Set to true when readResolve rebuilds members from the compact form, and to null when it
	 * does not.
	 */
	private transient Boolean postLoadReset = null;
	public Boolean getPostLoadReset() {
		return postLoadReset;
	}
	public void setPostLoadReset(Boolean postLoadReset) {
		this.postLoadReset = postLoadReset;
	}
	public CampaignFleet getFleet() {
		return fleet;
	}
	public void setFleet(CampaignFleet fleet) {
		this.fleet = fleet;
	}
	
	public List<OfficerData> getOfficers() {
		// writeReplace sets officers to null when the list is empty, so the list is recreated on
		// first access.
		if (officers == null) officers = new ArrayList<OfficerData>();
		return officers;
	}
	
	public List<OfficerDataAPI> getOfficersCopy() {
		return new ArrayList<OfficerDataAPI>(getOfficers());
	}
	
	public void addOfficer(OfficerDataAPI data) {
		// The cast requires the concrete OfficerData type; the officer's person is then pointed at
		// the current fleet, which may be null.
		getOfficers().add((OfficerData) data);
		data.getPerson().setFleet(fleet);
	}

	public void addOfficer(PersonAPI person) {
		// The fleet's faction is given to the person only when a fleet is attached.
		if (fleet != null) {
			person.setFaction(fleet.getFaction().getId());
		}
		getOfficers().add(new OfficerData((Person) person));
		person.setFleet(fleet);
	}
	
	public void removeOfficer(PersonAPI person) {

		// Lookup is by identity; a person with no officer entry is ignored.
		OfficerData data = getOfficerData((Person) person);
		if (data != null) {
			officers.remove(data);
			data.getPerson().setFleet(null);
		}
	}
	
	public FleetMemberAPI getMemberWithCaptain(PersonAPI captain) {
		// Compares captains by identity over the synced null-free list, so this call can trigger a
		// full sync.
		for (FleetMemberAPI curr : getMembers()) {
			if (curr.getCaptain() == captain) return curr;
		}
		return null;
	}
	
	public OfficerData getOfficerData(PersonAPI person) {
		if (officers == null) return null;
		for (OfficerData curr : officers) {
			if (curr.getPerson() == person) {
				return curr;
			}
		}
		return null;
	}
	
	private Object readResolve() throws JSONException {
		// Derived views are transient, so the object is marked dirty and rebuilt by the next
		// syncing getter.
		setSyncNeeded();
		
		cacheClearedOnSync = new HashMap<String, Object>();
		
		// When no naming faction was stored, the attached fleet's faction is used if both exist.
		if (nameSourceFactionId == null) {
			if (fleet != null) {
				if (fleet.getFaction() != null) {
					nameSourceFactionId = fleet.getFaction().getId();
				}
			}
		}
		updateNameSources();
		
		if (officers == null) {
			officers = new ArrayList<OfficerData>();
		}
		
		// rebuild the members from the compact form written by writeReplace()
		if (COMPRESS_MEMBERS && compressedMembersJson != null && compressedCaptains != null) {
			JSONObject obj = new JSONObject(compressedMembersJson);
			
			JSONArray arr = obj.getJSONArray("m");
			members = new ArrayList<FleetMember>();
			// The array alternates variant id and ship name, so entries i and i+1 form member i/2;
			// for example entries 4 and 5 build member 2 and look up captain key 2.
			for (int i = 0; i < arr.length(); i += 2) {
				String variantId = arr.getString(i);
				String shipName = arr.getString(i + 1);
				FleetMember member = new FleetMember(1, variantId, FleetMemberType.SHIP, shipName);
				// addFleetMember installs a default captain and clears the flagship flag, so the
				// stored captain and flagship state must be applied after it.
				addFleetMember(member);
				int idx = i / 2;
				PersonAPI captain = compressedCaptains.get(idx);
				if (captain != null) {
					member.setCaptain(captain, false);
				}
				// Only captains were stored, so the flagship is recovered by identity between its
				// captain and the commander.
				member.setFlagship(member.getCaptain() == commander, false);
				
				postLoadReset = true;
			}
		} else {
			postLoadReset = null;
		}
		// The compact fields are cleared so a later save does not reuse stale data.
		compressedMembersJson = null;
		compressedCaptains = null;
		return this;
	}
	
	
	Object writeReplace() throws JSONException {
		// Empty cargo is dropped except on the player fleet, and getCargo or getCargoNoSync
		// recreate it on demand; these changes apply to this live object, not only to the written
		// form.
		if (cargo != null && cargo.isEmpty()) {
			if (getFleet() == null || !getFleet().isPlayerFleet()) {
				cargo = null;
			}
		}
		if (officers != null && officers.isEmpty()) {
			officers = null;
		}
		compressedMembersJson = null;
		compressedCaptains = null;
		// Compaction runs only when the static COMPRESS_MEMBERS switch is on and an attached fleet
		// is in AI mode.
		if (COMPRESS_MEMBERS && fleet != null && fleet.isAIMode()){
			fleet.getFaction().getId().equals("remnant");
			boolean pureInactive = true;
			for (FleetMember member : members) {
				// The non-short-circuit & evaluates every member; the flag stays true only if each
				// ship needs no repairs, is a stock variant and has base CR at or above max CR.
				pureInactive &= !member.getStatus().needsRepairs() &
						member.getVariant().isStockVariant() &
						(member.getRepairTracker().getBaseCR() >= member.getRepairTracker().getMaxCR());
			}
			
			// every member is an undamaged stock ship, so only variant ids, names and captains are stored
			if (pureInactive) {
				// The compact form goes onto a shallow clone so this live object keeps its
				// members; the clone has members set to null and is what gets written.
				FleetData copy = clone();
				
				JSONObject obj = new JSONObject();
				JSONArray arr = new JSONArray();
				obj.put("m", arr);
				copy.compressedCaptains = new HashMap<Integer, PersonAPI>();
				int i = 0;
				for (FleetMember member : members) {
					// Only non-default captains are recorded, keyed by slot position, so
					// readResolve leaves the rest with default captains.
					if (!member.getCaptain().isDefault()) {
						copy.compressedCaptains.put(i, member.getCaptain());
					}
					String variantId = member.getVariant().getHullVariantId();
					String shipName = member.getShipName();
					arr.put(variantId);
					arr.put(shipName);
					i++;
				}
				copy.compressedMembersJson = obj.toString();
				copy.members = null;
				return copy;
			}
		}
		return this;
	}
	
	public void takeSnapshot() {
		// Captures the current non-placeholder members in slot order without syncing; the list
		// holds the same member objects, so later additions and removals are not reflected.
		snapshot = new ArrayList<FleetMemberAPI>();
		for (FleetMember member : members) {
			if (member.isNull()) continue;
			snapshot.add(member);
		}
	}
	public ArrayList<FleetMemberAPI> getSnapshot() {
		// The snapshot is transient and null after load, so it is taken on first request.
		if (snapshot == null) {
			takeSnapshot();
		}
		return snapshot;
	}
	
	/**
	 * Static switch read by both writeReplace and readResolve; when off, saves keep the full
	 * member list.
	 */
	public static boolean COMPRESS_MEMBERS = false;
	private String compressedMembersJson = null;
	
	/**
	 * Slot position mapped to a non-default captain, used only together with
	 * compressedMembersJson.
	 */
	private Map<Integer, PersonAPI> compressedCaptains = null;
	
	public Person getCommander() {
		if (commander == null) return defaultCommander;
		return commander;	
	}
	
	public void setCommander(Person commander) {
		// Compared before assignment so stat effects refresh only when a different commander
		// instance is set.
		boolean sync = this.commander != commander; 
		if (this.commander != null) {
			this.commander.getStats().setFleet(null);
		}
		this.commander = commander;
		// The argument must not be null, since its stats are dereferenced without a check.
		this.commander.getStats().setFleet(fleet);
		if (sync) {
			this.commander.getStats().refreshCharacterStatsEffects(false);
		}
	}
	
	protected Random shipNameRandom = null;
	
	public FleetData(String fleetName, String nameSourceFactionId) {
		this.namePrefix = fleetName;
		this.nameSourceFactionId = nameSourceFactionId;
		updateNameSources();
		
		// Links the cargo back to this data without running a sync during construction.
		getCargoNoSync().setFleetData(this);
		setSyncNeeded();
	}
	
	protected void updateNameSources() {
		if (nameSourceFactionId != null) {
			// Copies the faction's picker item by item with matching weights, so setRandom calls
			// on nameSources never touch the faction's own picker.
			WeightedRandomPicker<String> src = CampaignEngine.
							getInstance().getFaction(nameSourceFactionId).getSpec().getShipNameSources();
			nameSources = new WeightedRandomPicker<String>();
			int index = 0;
			for (String key : src.getItems()) {
				float weight = src.getWeight(index++);
				nameSources.add(key, weight);
			}
		}
	}
	
	/**
	 * Returns true when there is at most one non-fighter member.
	 */
	public boolean isFlagshipOnlyShip() {
		// For example one ship plus two fighter wings counts 1 and returns true; an empty fleet
		// also returns true.
		syncIfNeeded();
		int count = 0;
		for (FleetMember member : getMembers()) {
			if (member.isFighterWing()) continue;
			count++;
		}
		if (count <= 1) return true;
		return false;
	}


	public CargoData getCargo() {
		// Recreated when writeReplace dropped it; unlike getCargoNoSync this may run a full sync,
		// which recomputes cargo capacities.
		if (cargo == null) cargo = new CargoData(false);
		syncIfNeeded();
		return cargo;
	}
	
	public CargoData getCargoNoSync() {
		if (cargo == null) cargo = new CargoData(false);
		return cargo;
	}
	
	public void setCargo(CargoData cargo) {
		// Syncs at once so capacities are recomputed onto the new cargo object; the argument must
		// not be null.
		this.cargo = cargo;
		this.cargo.setFleetData(this);
		setSyncNeeded();
		syncIfNeeded();
	}
	
	/**
	 * The fleet point total is always derived from the members, so a set limit has no effect.
	 */
	public void setMaxFleetPoints(float points) {
		// no-op
	}
	
	public float getFleetPointsUsed() {
		syncIfNeeded();
		return fleetPointsUsed;
	}
	
	public float getEffectiveStrength() {
		syncIfNeeded();
		return effectiveStrength;
	}
	
	private void updateFleetPointsUsed() {
		float value = 0f;
		float strength = 0f;
		// Reads the raw slot list and skips placeholders, so it triggers no sync of its own;
		// syncIfNeeded calls it.
		for (FleetMember member : members) {
			if (member.isNull()) continue;
			value += member.getFleetPointCost();
			strength += Misc.getMemberStrength(member, true, true, true);
		}
		fleetPointsUsed = value;
		effectiveStrength = strength;
	}
	
	public void clear() {
		clear(true);
	}
	
	public void clear(boolean setExistingMembersToNull) {
		// When false, the removed members keep their link to this data.
		if (setExistingMembersToNull) {
			for (FleetMember member : members) {
				member.setFleetData(null);
			}
		}
		// Drops slots and placeholders alike, leaving an empty list rather than a list of
		// placeholders.
		members.clear();
		needsSync = true;
	}
	
	public FleetMember getFleetMemberAtIndex(int i) {
		// Returns null both for an index out of range and for a placeholder slot.
		if (i < 0 || i >= members.size()) return null;
		FleetMember m = members.get(i);
		if (m.isNull()) return null;
		return m;
	}
	
	public void insertFleetMemberAtIndex(FleetMember member, int i) {
		// A negative index adds the member to the first free slot instead, unless it is already
		// present.
		if (i < 0) {
			if (!members.contains(member)) {
				addFleetMember(member);
			}
			return;
		}
		// Pads with placeholders until there are at least i+1 slots, then inserts and shifts later
		// slots right; e.g. with 2 slots and i = 4, three placeholders give 5 slots and the member
		// lands at index 4, making 6.
		for (int index = 0; index < i + 1; index++) {
			if (index >= members.size()) {
				members.add(NULL_MEMBER);
			}
		}
		member.setFleetData(this);
		members.add(i, member);
		setSyncNeeded();
	}
	
	public void setFleetMemberAtIndex(FleetMember member, int i) {
		if (i < 0) {
			if (!members.contains(member)) {
				addFleetMember(member);
			}
			return;
		}
		// Same padding as insertFleetMemberAtIndex, but slot i is overwritten rather than shifted.
		for (int index = 0; index < i + 1; index++) {
			if (index >= members.size()) {
				members.add(NULL_MEMBER);
			}
		}
		member.setFleetData(this);
		members.set(i, member);
		setSyncNeeded();
	}

	public void removeFleetMemberAtIndex(int i) {
		// A placeholder is left so later indices do not shift; addFleetMember reuses such holes
		// and collapseEmptySlots removes them.
		if (i >= members.size() || i < 0) return;
		
		FleetMember old = members.get(i);
		if (old != null && old != NULL_MEMBER) {
			old.setFleetData(null);
		}
		members.set(i, NULL_MEMBER);
		setSyncNeeded();
	}

	public int getIndexOfFleetMember(FleetMember member) {
		return members.indexOf(member);
	}
	
	public String pickShipName(FleetMemberAPI member, Random r) {
		if (nameSources != null) {
			// The caller's Random is set on the picker only for this pick and cleared afterwards.
			nameSources.setRandom(r);
		}
		// Unlike addFleetMember, the name is returned and not assigned to the member.
		String name = ShipNameStore.generateShipName((FleetMember) member, r, namePrefix, nameSources == null ? "Unknown" : nameSources.pick());
		if (nameSources != null) {
			nameSources.setRandom(null);
		}
		return name;
	}
	
	/**
	 * Inserts the member at the given position in the member list.
	 * @param index
	 * @param member
	 */
	public void addFleetMember(int index, FleetMember member) {
		// Inserts without padding, duplicate check, naming, captain or fleet link; the index must
		// lie within 0 to size.
		members.add(index, member);
		setSyncNeeded();
	}
	
	public Random getShipNameRandom() {
		return shipNameRandom;
	}

	public void setShipNameRandom(Random shipNameRandom) {
		this.shipNameRandom = shipNameRandom;
	}

	/**
	 * Adds fleet member, filling in holes left if any members ever removed using removeFleetMemberAndDoNotCollapseSlot()
	 * @param member
	 */
	public void addFleetMember(FleetMember member) {
		// The identity check makes re-adding a present member a no-op.
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i) == member) {
				return;
			}
		}
		
		// Reuses the first placeholder slot or appends one.
		int index = findFirstUnusedIndex();
		members.set(index, member);
		// Fighter wings stay unnamed; other members without a name get one from the naming
		// faction's sources.
		if (member.getShipName() == null && !member.isFighterWing()) {
			member.setShipName(ShipNameStore.generateShipName(member, shipNameRandom, namePrefix, nameSources == null ? "Unknown" : nameSources.pick(shipNameRandom)));
		}
		member.setFleetData(this);
		// A member added here always starts with a captain.
		if (member.getCaptain() == null) {
			member.setCaptain(new Person("steady"));
		}
		
		// The flagship flag is cleared on every add; ensureHasFlagship or setFlagship pick one
		// later.
		member.setFlagship(false);
		setSyncNeeded();
	}
	
	public FleetMemberAPI addFleetMember(String id) {
		// Builds a ship from a variant id through the global factory and passes it to the overload
		// that rejects null.
		FleetMemberAPI member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, id);
		addFleetMember(member);
		return member;
	}

	public void addFleetMember(FleetMemberAPI member) {
		if (member == null) {
			String fleetStr = "FleetData with fleet == null";
			if (fleet != null) {
				fleetStr = fleet.getNameWithFaction();
			}
			throw new RuntimeException("Attempting to add null fleet member to [" + fleetStr + "]");
		}
		addFleetMember((FleetMember)member);
	}
	
	public void removeFleetMember(FleetMemberAPI member) {
		// Removal here shifts later members left instead of leaving a placeholder.
		removeFleetMemberAndCollapseSlot((FleetMember)member);
	}
	
	public List<FleetMemberAPI> getMembersListCopy() {
		if (getMembers() == null) return new ArrayList<FleetMemberAPI>();
		return new ArrayList<FleetMemberAPI>(getMembers());
	}
	
	public List<FleetMemberAPI> getCombatReadyMembersListCopy() {
		return new ArrayList<FleetMemberAPI>(getCombatReadyMembers());
	}
	
	public void removeFleetMemberAndCollapseSlot(FleetMember member) {
		// Removes the first equal element; the member is detached even if it was not in the list.
		members.remove(member);
		setSyncNeeded();
		member.setFleetData(null);
	}
	
	public void removeFleetMemberAndDoNotCollapseSlot(FleetMember member) {
		// A member not in the list gives index -1, which removeFleetMemberAtIndex ignores.
		int index = members.indexOf(member);
		removeFleetMemberAtIndex(index);
		member.setFleetData(null);
	}
	
	public int findFirstUnusedIndex() {
		for (int i = 0; i < members.size(); i++) {
			FleetMember member = members.get(i);
			if (member.isNull()) return i;
		}
		members.add(NULL_MEMBER);
		return members.size() - 1;
	}
	
	public void swapMembers(FleetMember member1, FleetMember member2) {
		int i1 = members.indexOf(member1);
		int i2 = members.indexOf(member2);
		
		// Swaps only when both are present, then rebuilds the derived lists at once without
		// marking a full sync, so stats are not recomputed.
		if (i1 >= 0 && i2 >= 0) {
			members.set(i1, member2);
			members.set(i2, member1);
		}
		
		syncMemberLists();
	}
	
	
	public List<FleetMember> getMembersListWithFighters() {
		syncIfNeeded();
		
		// Built at most once per rebuild, and callers get the cached list itself.
		if (sortedMembersWithoutNullWithFighters.isEmpty()) {
			for (FleetMember curr : membersWithoutNull) {
				sortedMembersWithoutNullWithFighters.add(curr);
			}
			
			Utils.sortMembers(sortedMembersWithoutNullWithFighters);
		}
		
		return sortedMembersWithoutNullWithFighters;
	}
	public List<FleetMemberAPI> getMembersListWithFightersCopy() {
		return new ArrayList<FleetMemberAPI>(getMembersListWithFighters());
	}
	
	public void syncMemberLists() {
		// Also resets the shared cache, so values kept through getCacheClearedOnSync last only
		// until the next list rebuild.
		cacheClearedOnSync = new HashMap<String, Object>();
		membersWithoutNull = new ArrayList<FleetMember>();
		if (members == null) members = new ArrayList<FleetMember>();
		for (FleetMember curr : members) {
			if (curr.isNull()) continue;
			// Re-links each member to this data, which also covers members restored from a save.
			curr.setFleetData(this);
			membersWithoutNull.add(curr);
		}
		membersWithoutNull = Collections.unmodifiableList(membersWithoutNull);
		
		sortedMembersWithoutNull = new ArrayList<FleetMember>(membersWithoutNull);
		// Orders by hull size ordinal descending, then by whole-number fleet point cost
		// descending; two equal-size members costing 12.7 and 12.2 both compare as 12 and, since
		// Collections.sort is stable, keep their slot order.
		Collections.sort(sortedMembersWithoutNull, new Comparator<FleetMember>() {
			public int compare(FleetMember o1, FleetMember o2) {
				int size1 = o1.getHullSpec().getHullSize().ordinal();
				int size2 = o2.getHullSpec().getHullSize().ordinal();
				if (size1 != size2) return size2 - size1;
				return (int)o2.getFleetPointCost() - (int)o1.getFleetPointCost();
			}
		});
		sortedMembersWithoutNull = Collections.unmodifiableList(sortedMembersWithoutNull);
		
		// Cleared so getMembersListWithFighters rebuilds it from the new lists.
		sortedMembersWithoutNullWithFighters = new ArrayList<FleetMember>();
	}
	
	public List<FleetMember> getSortedMembers() {
		// Asks for the lighter sync that only rebuilds lists; a pending full sync is consumed
		// here, so stats are not recomputed until the data is marked dirty again.
		onlySyncMemberLists = true;
		syncIfNeeded();
		onlySyncMemberLists = false;
		return sortedMembersWithoutNull;
	}
	
	
	
	/**
	 * Scratch map for values computed from the current members; replaced with an empty map on
	 * every rebuild and in readResolve.
	 */
	private transient Map<String, Object> cacheClearedOnSync = new HashMap<String, Object>();
	
	public boolean isOnlySyncMemberLists() {
		return onlySyncMemberLists;
	}

	public void setOnlySyncMemberLists(boolean onlySyncMemberLists) {
		this.onlySyncMemberLists = onlySyncMemberLists;
	}

	public Map<String, Object> getCacheClearedOnSync() {
		if (cacheClearedOnSync == null) {
			cacheClearedOnSync = new HashMap<String, Object>();
		}
		return cacheClearedOnSync;
	}

	public boolean isForceNoSync() {
		return forceNoSync;
	}

	public void setForceNoSync(boolean forceNoSync) {
		this.forceNoSync = forceNoSync;
	}

	private boolean needsSync = true;
	/**
	 * forceNoSync is set while a sync runs, so getters called from inside the sync return the
	 * current values instead of starting another sync.
	 */
	private transient boolean forceNoSync = false;
	private boolean onlySyncMemberLists = false;
	public void syncIfNeeded() {
		// An attached fleet with no stats yet suppresses syncing entirely and leaves the dirty
		// flag set.
		if (fleet != null && fleet.getStats() == null) return;
		
		// While any member lacks a repair tracker the sync is deferred: the null-free view is
		// emptied and needsSync stays true, so getMembers returns an empty list until then.
		if (needsSync && !forceNoSync && isInInvalidStateDueToGameLoadOrder()) {
			membersWithoutNull = new ArrayList<FleetMember>();
			return;
		}
		
		if (needsSync && !forceNoSync && onlySyncMemberLists) {
			// needsSync is cleared before the work begins so nested getters do not start another
			// sync.
			needsSync = false;
			forceNoSync = true;
			
			syncMemberLists();
			
			forceNoSync = false;
			return;
		}
		
		if (needsSync && !forceNoSync && !onlySyncMemberLists) {
			needsSync = false;
			forceNoSync = true;
			
			if (commander != null) {
				// Commander stats are pointed at the fleet before the fleet-wide bonuses below are
				// applied.
				commander.getStats().setFleet(fleet);
			}
			
			syncMemberLists();
			
			// Order matters: base stats are rebuilt first, then commander fleet-wide modifiers,
			// crew, hull-mod fleet effects, and finally the totals that read the modified stats.
			for (FleetMember member : members) {
				if (member.isNull()) continue;
				member.updateStats();
			}
			
			cacheClearedOnSync = new HashMap<String, Object>();
			for (FleetMember member : members) {
				if (member.isNull()) continue;
				// Bonuses come from the member's stats commander if set, else its fleet commander,
				// else this data's commander field (not the default); with none, no bonus is
				// applied.
				Person commander = (Person) member.getFleetCommanderForStats();
				if (commander == null) {
					commander = member.getFleetCommander();
				}
				if (commander == null) commander = this.commander;
				if (commander != null) {
					commander.getStats().applyFleetwideToStats(member.getStats(), member.getHullSpec().getHullSize());
				}
			}
			
			recrewFleetMembers();
			
			if (fleet != null) {
				// Every loaded hull mod spec receives the fleet callback, not only mods fitted in
				// this fleet.
				for (HullModSpec mod : SpecStore.getAllSpecs(HullModSpec.class)) {
					mod.getFleetEffect().onFleetSync(fleet);
				}
			}
			
			updateFleetPointsUsed();
			updateCargoCapacities();
			updateTravelSpeed();
			
			if (getFleet() != null && getFleet().getLogistics() != null) {
				// Zero-time advances apply logistics, buff and hull-mod campaign effects without
				// moving time forward.
				getFleet().getLogistics().advance(0f);
			}
			
			if (membersWithoutNull != null) {
				for (FleetMember member : membersWithoutNull) {
					if (member.getBuffManager() != null) {
						member.getBuffManager().advance(0f);
					}
					
					HullVariantSpec variant = member.getVariant();
					if (variant != null) {
						for (HullModSpec mod : variant.getAllMods()) {
							if (mod.getEffect() != null) {
								mod.getEffect().advanceInCampaign(member, 0f);
							}
						}
					}
				}
			}
			
			for (FleetMember member : members) {
				if (member.isNull() || member.getVariant() == null) continue;
				
				// This second pass runs after crew and buffs are in place, refreshing CR- or
				// crew-based stats and then repair rates.
				member.updateOnlyStatsThatCanRelyOnCROrCrew();
				
				if (member.getBuffManager() != null) {
					member.getBuffManager().applyBuffs(member);
				}
				
				member.getRepairTracker().updateRates();
			}
			
			if (fleet != null) {
				fleet.updateCounts();
				fleet.updateFleetSizeCount();
				
				String id = "burn_bonus_from_ships";
				
				// Applies the fleet-wide total of the named mod as a flat burn bonus under a fixed
				// id, or removes it when the total is zero or less, so no stale bonus remains.
				float burnBonus = Misc.getFleetwideTotalMod(fleet, "fleet_burn_bonus", 0f);
				if (burnBonus > 0) {
					fleet.getStats().getFleetwideMaxBurnMod().modifyFlat(id, burnBonus, "驱动力场稳定器");
				} else {
					fleet.getStats().getFleetwideMaxBurnMod().unmodifyFlat(id);
				}
			}
			
			forceNoSync = false;
			// needsSync is cleared again here, so setSyncNeeded calls made during the sync itself
			// are discarded.
			needsSync = false;
		}
	}
	
	public float getTravelSpeed() {
		syncIfNeeded();
		// An empty fleet, including one whose sync was deferred, reports a fixed 200.
		if (membersWithoutNull.size() <= 0) {
			travelSpeed = 200f;
			return travelSpeed;
		}
		
		float speed;
		float minBurn = getBurnLevel();
		
		// Speed is burn level, floored at 1, times the per-burn setting plus the base setting;
		// e.g. burn 9 with 10 per burn and base 20 gives 110 before the commander's bonus.
		speed = Math.max(1f, minBurn) * StarfarerSettings.getTravelSpeedPerBurnLevel() + 
				StarfarerSettings.getBaseTravelSpeed();
		
		
		travelSpeed = getCommander().getStats().getTravelSpeedBonus().computeEffective(speed);
		if (travelSpeed < 0) travelSpeed = 0f;
		// A burn level of zero or less overrides everything above with the configured minimum
		// speed.
		if (minBurn <= 0) {
			travelSpeed = StarfarerSettings.getFloat("minTravelSpeed");
		}
		return travelSpeed;
	}

	public boolean isNeedsSync() {
		return needsSync;
	}
	
	public void updateCargoCapacities() {
		float totalFuel = 0;
		float totalCargo = 0;
		float totalMinCrew = 0;
		float totalMaxCrew = 0;
		
		float fuelUse = 0;
		
		
		for (FleetMember member : membersWithoutNull) {
			// Fighter wings scale fuel, cargo and fuel use by their fighter count, while crew sums
			// are not scaled.
			float mult = 1;
			if (member.isFighterWing()) {
				mult = member.getWingSpec().getNumFighters();
			}
			totalFuel += member.getFuelCapacity() * mult;
			totalCargo += member.getCargoCapacity() * mult;
			totalMinCrew += member.getMinCrew();
			totalMaxCrew += member.getMaxCrew();
			fuelUse += member.getFuelUse() * mult;
		}
		// Zero fuel use is forced to 1, so fuel per light year is never reported as 0.
		if (fuelUse == 0) {
			fuelUse = 1;
		}
		getCargoNoSync().setMaxFuel(totalFuel);
		getCargoNoSync().setMaxCapacity(totalCargo);
		getCargoNoSync().setMaxPersonnel(totalMaxCrew);
		getCargoNoSync().updateSpaceUsed();
		// Minimum crew is kept on this object rather than on the cargo.
		minCrew = totalMinCrew;
		fuelPerLightYear = fuelUse;
	}
	
	public void setSyncNeeded() {
		this.needsSync = true;
	}
	
	public float getBurnLevel() {
		// Starts from the slowest member's modified max burn; with no members that is
		// Float.MAX_VALUE, which the cap of 20 below reduces.
		float minBurn = getMinBurnLevel();
		if (fleet != null) {
			float orig = minBurn;
			// If the fleet-wide modifier lowered burn and rounding brings it back to the original,
			// one is subtracted; e.g. 7 cut to 6.6 rounds to 7, equal to the original, so the
			// result is 6.
			minBurn = fleet.getStats().getFleetwideMaxBurnMod().computeEffective(minBurn);
			boolean cutOff = orig > minBurn;
			minBurn = Math.round(minBurn);
			if (cutOff && minBurn == orig) {
				minBurn -= 1;
			}
		}
		
		// Clamps to 0 to 20, raising fractions between 0 and 1 to 1; without a fleet no rounding
		// is done.
		if (minBurn < 1 && minBurn > 0) minBurn = 1;
		if (minBurn < 0) minBurn = 0;
		if (minBurn > 20f) minBurn = 20f;
		return minBurn;
	}
	
	private void updateTravelSpeed() {
		travelSpeed = getTravelSpeed();
	}
	
	public void ensureHasFlagship() {
		// Walks in slot order: the first flagged member is kept, every later member is unflagged,
		// and a later flagged one also gets a fresh default captain.
		boolean found = false;
		for (FleetMember member : membersWithoutNull) {
			if (!found) {
				if (member.isFlagship()) {
					found = true;
				}
			} else {
				if (member.isFlagship()) {
					member.setCaptain(new Person("steady"));
				}
				member.setFlagship(false);
			}
		}
		
		// With no flagship, the first eligible member is flagged: not a fighter wing, no
		// unremovable captain, and not automated when this is the player fleet.
		if (!found) {
			for (FleetMember member : membersWithoutNull) {
				if (fleet != null && fleet.isPlayerFleet() && Misc.isAutomated(member)) {
					continue;
				}
				
				if (member.isFighterWing()) continue;
				
				if (Misc.isUnremovable(member.getCaptain())) {
					continue;
				}
				
				member.setFlagship(true);
				break;
			}
		}
	}
	
	public void recrewFleetMembers() {
		recrewFleetMembersV2();
	}
	
	private void recrewFleetMembersV2() {
		boolean playerControlled = false;
		// In AI mode each member not commanded for stats by the player gets exactly its minimum
		// crew; the method stops there unless some member is player-commanded.
		if (getFleet() != null && getFleet().isAIMode()) {
			for (FleetMember member : membersWithoutNull) {
				if (member.getFleetCommanderForStats() != null && member.getFleetCommanderForStats().isPlayer()) {
					playerControlled = true;
				} else {
					CrewComposition c = new CrewComposition();
					c.setCrew(member.getMinCrew());
					member.setCrewComposition(c);
				}
			}
			if (!playerControlled) return;
		}
		
		List<FleetMember> withCrew = new ArrayList<FleetMember>();
		
		float crewRequired = 0;
		
		// When player-commanded members exist only those are crewed from the pool; mothballed
		// members get an empty crew and add nothing to the requirement.
		for (FleetMember member : membersWithoutNull) {
			if (member.getRepairTracker() == null) continue;
			
			if (playerControlled) {
				if (member.getFleetCommanderForStats() == null || !member.getFleetCommanderForStats().isPlayer()) {
					continue;
				}
			}
			
			if (member.isMothballed()) {
				member.setCrewComposition(new CrewComposition());
				continue;
			}
			
			withCrew.add(member);
			crewRequired += member.getMinCrew();
		}
		
		float crewAvailable = getCargoNoSync().getCrew();
		// Player-commanded members draw on the player fleet's crew rather than this cargo.
		if (playerControlled) {
			CampaignFleet player = (CampaignFleet) Global.getSector().getPlayerFleet();
			crewAvailable = player.getFleetData().getCargoNoSync().getCrew();
		}
		
		// Ratio of crew available to crew required, capped at 1, and 0 when nothing needs crew.
		float targetRatio = 0;
		if (crewRequired == 0) {
			targetRatio = 0;
		} else {
			targetRatio = crewAvailable / crewRequired;
			if (targetRatio > 1) {
				targetRatio = 1;
			}
		}
		
		for (FleetMember member : withCrew) {
			if (playerControlled) {
				if (member.getFleetCommanderForStats() == null || !member.getFleetCommanderForStats().isPlayer()) {
					continue;
				}
			}
			// Each share is rounded and limited by what is left; e.g. 3 crew for needs of 5 and 5
			// gives ratio 0.3, so round(1.5) = 2 to the first and the remaining 1 to the second.
			float crew = Math.min(crewAvailable, Math.round(member.getMinCrew() * targetRatio));
			crewAvailable -= crew;
			
			CrewComposition c = new CrewComposition();
			c.setCrew(crew);
			member.setCrewComposition(c);
			member.updateStats();
		}
	}

	/**
	 * Raw slots including placeholders, without syncing; changes made through this list are not
	 * picked up until setSyncNeeded is called.
	 */
	public List<FleetMember> getMembersNoSync() {
		return members;
	}
	
	public boolean isInInvalidStateDueToGameLoadOrder() {
		// A null list, as on a compact-form object before rebuild, or any member without a repair
		// tracker marks the data as not ready to sync.
		if (members == null) return true;
		for (FleetMember member : members) {
			if (member.isNull()) continue;
			if (member.getRepairTracker() == null) {
				return true;
			}
		}
		return false;
	}
	
	public List<FleetMember> getMembers() {
		syncIfNeeded();
		return membersWithoutNull;
	}
	
	public int getNumMembers() {
		syncIfNeeded();
		return membersWithoutNull.size();
	}
	
	public List<FleetMemberAPI> getMembersInPriorityOrder() {
		List<FleetMemberAPI> result = new ArrayList<FleetMemberAPI>();
		
		// Two passes over the same synced list: active members first, then mothballed ones, each
		// in slot order.
		for (FleetMemberAPI member : getMembers()) {
			if (!member.getRepairTracker().isMothballed()) result.add(member);
		}
		for (FleetMemberAPI member : getMembers()) {
			if (member.getRepairTracker().isMothballed()) result.add(member);
		}
		return result;
	}
	
	public List<FleetMember> getMembersWithNulls() {
		syncIfNeeded();
		return members;
	}
	
	public List<FleetMember> getMembersWithNullsWithoutSync() {
		return members;
	}
	
	public void collapseEmptySlots() {
		// Removes all placeholders, shifting later members down, and does not mark the data dirty.
		Iterator<FleetMember> iter = members.iterator();
		while (iter.hasNext()) {
			FleetMember curr = iter.next();
			if (curr.isNull()) {
				iter.remove();
			}
		}
	}
	
	public float getFuelPerLightYear() {
		syncIfNeeded();
		return fuelPerLightYear;
	}
	public float getMinCrew() {
		syncIfNeeded();
		return minCrew;
	}

	public List<FleetMember> getCombatReadyMembers() {
		syncIfNeeded();
		List<FleetMember> result = new ArrayList<FleetMember>();
		for (FleetMember member : membersWithoutNull) {
			if (member.isMothballed()) continue;
			if (member.canBeDeployedForCombat()) {
				result.add(member);
			}
		}
		return result;
	}

	public void sort() {
		sort(null);
	}

	public void sortToMatchOrder(List<FleetMemberAPI> order) {
		// A forced sync first makes the null-free view match the current slots before they are
		// rebuilt.
		setSyncNeeded();
		syncIfNeeded();
		
		if (membersWithoutNull == null || members == null) return;
		
		List<FleetMember> temp = new ArrayList<FleetMember>(membersWithoutNull);
		
		members.clear();
		// Matches by id: each reference appends the first unplaced member with that id, references
		// with no match are skipped, and leftover members follow in their previous order.
		for (FleetMemberAPI ref : order) {
			String refId = ref.getId();
			
			for (FleetMember member : temp) {
				if (member.getId().equals(refId)) {
					addFleetMember(member);
					temp.remove(member);
					break;
				}
			}
		}
		for (FleetMemberAPI remaining : temp) {
			// Re-adding through addFleetMember calls setFlagship(false) on every member and drops
			// all placeholders.
			addFleetMember(remaining);
		}
	}
	
	public void sort(final ShipAPI.HullSize putFirst) {
		setSyncNeeded();
		syncIfNeeded();
		
		if (membersWithoutNull == null || members == null) return;
		
		List<FleetMember> temp = new ArrayList<FleetMember>(membersWithoutNull);
		// Mothballed members go last; among the rest, members of size putFirst come first, then
		// larger hull ordinals, then higher whole-number fleet point cost; with putFirst null no
		// size is preferred.
		Collections.sort(temp, new Comparator<FleetMember>() {
			public int compare(FleetMember m1, FleetMember m2) {
				if (m1.isMothballed() && !m2.isMothballed()) return 1;
				if (m2.isMothballed() && !m1.isMothballed()) return -1;
				
				if (m1.getHullSpec().getHullSize() == putFirst) {
					if (m2.getHullSpec().getHullSize() != putFirst) {
						return -1;
					}
				}
				
				if (m1.getHullSpec().getHullSize() != putFirst) {
					if (m2.getHullSpec().getHullSize() == putFirst) {
						return 1;
					}
				}
				
				// note sign! m2-m1
				int diff = m2.getHullSpec().getHullSize().ordinal() -
								m1.getHullSpec().getHullSize().ordinal();
				if (diff != 0) return diff;
				
				int costDiff = (int) m2.getFleetPointCost() - (int) m1.getFleetPointCost();
				return costDiff;
				
			}
		});
		
		members.clear();
		for (FleetMember member : temp) {
			addFleetMember(member);
		}
		// Syncs again so the derived lists follow the new order.
		syncIfNeeded();
	}
	
	public float getTotalRepairAndRecoverySupplyCostIgnoringLR() {
		float total = 0f;
		for (FleetMember member : getMembers()) {
			// Counts repairable members and fighter wings whose repairs are not suspended, each
			// adding daily recovery supply use times remaining repair and recovery time.
			if (member.canBeRepaired() || (member.isFighterWing() && !member.isSuspendRepairs())) {
				total += LogisticsModule.getRecoverySupplyUsePerDay(member)
							* member.getRepairTracker().getRemainingRepairAndRecoveryTimeIgnoringLR();
			}
		}
		return total;
	}
	
	public boolean areAnyShipsPerformingRepairs() {
		// No supplies means no repairs whatever the damage; data without a fleet also reports
		// false.
		if (getCargo().getSupplies() <= 0) return false;
		if (getFleet() != null) {
			return getFleet().getLogistics().repairsNeeded();
		}
		
		return false; 
	}
	
	public float computeTotalStrength(boolean includeAssumeNonSlowDeployable) {
		syncIfNeeded();
		float total = 0f;
		for (FleetMember member : membersWithoutNull) {
			// With the flag set every member counts; otherwise only members that can deploy add
			// their fleet point cost.
			if (member.canBeDeployedForCombat() || includeAssumeNonSlowDeployable) {
				total += member.getFleetPointCost();
			}
		}
		return total;
	}
	
	public float getMaxBurnLevel() {
		float max = 0;
		for (FleetMember member : getMembers()) {
			// Mothballed ships are skipped here but not in getMinBurnLevel; an empty fleet gives
			// 0.
			if (member.isMothballed()) continue;
			float burn = member.getStats().getMaxBurnLevel().getModifiedValue();
			if (burn > max) {
				max = burn;
			}
		}
		return max;
	}
	public float getMinBurnLevel() {
		// Includes mothballed ships; with no members the result stays Float.MAX_VALUE.
		float min = Float.MAX_VALUE;
		for (FleetMember member : getMembers()) {
			float burn = member.getStats().getMaxBurnLevel().getModifiedValue();
			if (burn < min) {
				min = burn;
			}
		}
		return min;
	}
	
	public float getMinBurnLevelUnmodified() {
		float min = Float.MAX_VALUE;
		for (FleetMember member : getMembers()) {
			// Uses the base value, before any modifiers.
			float burn = member.getStats().getMaxBurnLevel().getBaseValue();
			if (burn < min) {
				min = burn;
			}
		}
		return min;
	}

	public void scuttle(FleetMemberAPI fm) {
		FleetMember member = (FleetMember) fm;
		// Yields come from the member's repair tracker and are added to this fleet's cargo before
		// removal.
		float supplies = member.getRepairTracker().getSuppliesFromScuttling();
		float fuel = member.getRepairTracker().getFuelFromScuttling();
		float mach = member.getRepairTracker().getHeavyMachineryFromScuttling();
		
		getCargo().addSupplies(supplies);
		getCargo().addFuel(fuel);
		getCargo().addCommodity("heavy_machinery", mach);
		
		// Non-fighter members also return one of each non-built-in weapon and fighter wing.
		if (!member.isFighterWing()) {
			for (String slotId : member.getVariant().getNonBuiltInWeaponSlots()) {
				BaseWeaponSpec weaponSpec = member.getVariant().getWeaponSpec(slotId); 
				getCargo().addWeapons(weaponSpec.getWeaponId(), 1);
			}
			
			for (String wingId : member.getVariant().getNonBuiltInWings()) {
				getCargo().addFighters(wingId, 1);
			}
		}
		
		// An AI core captain comes back as one unit of its commodity.
		if (member.getCaptain() != null && member.getCaptain().isAICore()) {
			getCargo().addCommodity(member.getCaptain().getAICoreId(), 1);
		}
		
		// The slot is collapsed, shifting later members.
		removeFleetMemberAndCollapseSlot(member);
	}
	
	@Override
	public void setFlagship(FleetMemberAPI flagship) {
		// Every member is unflagged, and members captained by the player character get a fresh
		// default captain; the new flagship then takes getCommander, which falls back to the
		// shared default person.
		for (FleetMember curr : getMembers()) {
			curr.setFlagship(false);
			if (curr.getCaptain() == CampaignEngine.getInstance().getCharacterData().getPerson()
					|| curr.isFlagship()) {
				curr.setCaptain(new Person("steady"));
			}
		}
		flagship.setFlagship(true);
		flagship.setCaptain(getCommander());
	}
}
