/*
 * Holds campaign UI state that must survive a save and reload: zoom levels, map positions, refit
 * and market tab choices, control groups, ability bars, hint data, and intel and command tab data.
 * Before the object is written, writeReplace copies the hint panel's current hints into
 * savedHints. After loading, readResolve refills any guarded field that came back null with the
 * same default its declaration uses. The nested AbilitySlots and ControlGroups types hold the
 * ability bar grid and the fleet member groups. advance takes elapsed time, ticks the music
 * suppressor and, while unpaused, periodically triggers intel cleanup measured in game days.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PersistentUIDataAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.command.CommandTabData;
import com.fs.starfarer.campaign.comms.IntelTabData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.coreui.map.MapFilter;
import com.fs.starfarer.ui.newui.HintPanel;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CampaignUIPersistentData implements DoNotObfuscate, PersistentUIDataAPI {

	private float campaignZoom = 1f;
	private float campaignMapZoom = 2f;
	private float hyperMapZoom = 3f;
	
	/**
	 * Only meaningful while campaignMapCoordinatesValid is true; the flag, not the vector, tells
	 * whether a stored position exists, and hyperMapCoordinates pairs with its own flag the same
	 * way.
	 */
	private Vector2f campaignMapCoordinates = new Vector2f();
	private boolean campaignMapCoordinatesValid = false;
	
	private Vector2f hyperMapCoordinates = new Vector2f();
	private boolean hyperMapCoordinatesValid = false;
	
	private LocationAPI campaignMapLocation = null;
	
	private FleetMember lastSelectedForRefit = null;
	private ControlGroups controlGroups = new ControlGroups();
	private boolean showOnlyInstallableHullmods = false;
	private boolean hideInstalledHullmods = false;
	
	private int refitAddModTabIndex = -1;
	
	private boolean openedCharacterTabSinceLevelUp = false;
	
	private IntelTabData intelData = new IntelTabData();
	private CommandTabData commandData = new CommandTabData();
	
	/**
	 * Advanced in game days by advance(), so its 0.5 and 1.5 bounds are measured in days;
	 * readResolve recreates it with the same bounds.
	 */
	private IntervalTracker cleanupTracker = new IntervalTracker(0.5f, 1.5f);
	
	private AbilitySlots abilitySlots = new AbilitySlots();
	private MusicSuppressor musicSuppressor = new MusicSuppressor();
	
	private int commodityGraphMode = 0;
	private MapFilter.MapFilterData mapFilterData = new MapFilter.MapFilterData(true);
	
	private SectorEntityToken courseTarget = null;
	
	/**
	 * Rebuilt by writeReplace just before saving; between saves it holds whatever was last written
	 * or loaded.
	 */
	private List<HintPanel.SavedHintData> savedHints = new ArrayList<HintPanel.SavedHintData>();
	
	private String lastMarketId = null;
	private int cargoSubmarketIndex = 0;
	private int fleetSubmarketIndex = 0;
	
	/**
	 * LinkedHashSet keeps each tag once while preserving the order in which tags were added.
	 */
	private LinkedHashSet<String> checkedRefitTags = new LinkedHashSet<String>();
	
	/**
	 * Serialization hook run before the object is written. It rebuilds savedHints from the live
	 * hint panel, so the saved list reflects the panel's hints at save time; with no hint panel
	 * the list is saved empty. It returns this, so the same object is written.
	 */
	Object writeReplace() {
		HintPanel hp = (HintPanel) CampaignEngine.getInstance().getCampaignUI().getHintPanel();
		savedHints = new ArrayList<HintPanel.SavedHintData>();
		if (hp != null) {
			// Each hint's saved data is appended in the panel's order, after the call on that
			// hint.
			for (HintPanel.o hint : hp.getHints()) {
				hint.o00000();
				savedHints.add(hint.Ó00000);
			}
		}
		return this;
	}
	
	/**
	 * Serialization hook run after loading. Deserialization does not run field initializers, so a
	 * field absent from the saved data arrives null; each guarded field is reset to the same
	 * default its declaration uses. Plain values and unguarded fields keep whatever was loaded.
	 */
	Object readResolve() {
		if (savedHints == null) savedHints = new ArrayList<HintPanel.SavedHintData>();
		if (mapFilterData == null) mapFilterData = new MapFilter.MapFilterData(true);
		if (controlGroups == null) controlGroups = new ControlGroups();
		if (intelData == null) intelData = new IntelTabData();
		if (commandData == null) commandData = new CommandTabData();
		if (cleanupTracker == null) cleanupTracker = new IntervalTracker(0.5f, 1.5f);
		if (abilitySlots == null) abilitySlots = new AbilitySlots();
		if (musicSuppressor == null) musicSuppressor = new MusicSuppressor();
		if (hyperMapCoordinates == null) hyperMapCoordinates = new Vector2f();
		
		if (checkedRefitTags == null) checkedRefitTags = new LinkedHashSet<String>();
		
		return this;
	}
	
	
	
	public LinkedHashSet<String> getCheckedRefitTags() {
		return checkedRefitTags;
	}

	public List<HintPanel.SavedHintData> getSavedHints() {
		return savedHints;
	}

	public SectorEntityToken getCourseTarget() {
		return courseTarget;
	}
	public void setCourseTarget(SectorEntityToken courseTarget) {
		this.courseTarget = courseTarget;
	}
	public MapFilter.MapFilterData getMapFilterData() {
		return mapFilterData;
	}
	public AbilitySlots getAbilitySlots() {
		return abilitySlots;
	}
	public AbilitySlotsAPI getAbilitySlotsAPI() {
		return abilitySlots;
	}

	public void setAbilitySlots(AbilitySlots abilitySlots) {
		this.abilitySlots = abilitySlots;
	}

	/**
	 * One cell of an ability bar: slotId is its column within the bar, and abilityId starts null
	 * in the default grid.
	 */
	public static class AbilitySlot implements DoNotObfuscate, AbilitySlotAPI {
		private int slotId;
		private String abilityId;
		
		public AbilitySlot(int slotId, String abilityId) {
			this.slotId = slotId;
			this.abilityId = abilityId;
		}
		
		public int getSlotId() {
			return slotId;
		}
		
		public void setSlotId(int slotId) {
			this.slotId = slotId;
		}
		
		public String getAbilityId() {
			return abilityId;
		}
		
		public void setAbilityId(String abilityId) {
			this.abilityId = abilityId;
		}
	}
	
	/**
	 * Grid of ability bars, one row per bar; currBarIndex picks the row that getCurrSlots and
	 * getCurrSlotsCopy use.
	 */
	public static class AbilitySlots implements DoNotObfuscate, AbilitySlotsAPI {
		private AbilitySlot [][] slots;
		private int currBarIndex = 0;
		private boolean locked = false;
		
		/**
		 * Builds the default grid through readResolve, so a fresh object and a loaded one lacking
		 * slots end up with the same layout.
		 */
		public AbilitySlots() {
			readResolve();
		}
		
		public AbilitySlot [] getCurrSlots() {
			// There is no range check: currBarIndex must stay within 0 to 4 for the default grid,
			// or this throws ArrayIndexOutOfBoundsException.
			return slots[currBarIndex];
		}
		public AbilitySlot [][] getSlots() {
			return slots;
		}
		
		public int getCurrBarIndex() {
			return currBarIndex;
		}

		public void setCurrBarIndex(int currBarIndex) {
			this.currBarIndex = currBarIndex;
		}

		public boolean isLocked() {
			return locked;
		}

		public void setLocked(boolean locked) {
			this.locked = locked;
		}

		/**
		 * Builds 5 bars of 10 slots when slots is null. Each slot's id is its column index, so bar
		 * 2, column 7 gets slotId 7, and every ability starts null. An existing grid is left as
		 * loaded.
		 */
		Object readResolve() {
			if (slots == null) {
				slots = new AbilitySlot [5][10];
				for (int i = 0; i < slots.length; i++) {
					for (int j = 0; j < slots[0].length; j++) {
						slots[i][j] = new AbilitySlot(j, null);
					}
				}
			}
			return this;
		}

		/**
		 * Returns a new list, so callers can add or remove entries without touching the bar; the
		 * elements are the same slot objects, so changing a slot changes the bar.
		 */
		public List<AbilitySlotAPI> getCurrSlotsCopy() {
			List<AbilitySlotAPI> copy = new ArrayList<AbilitySlotAPI>();
			for (AbilitySlot slot : getCurrSlots()) {
				copy.add(slot);
			}
			return copy;
		}
	}

	/**
	 * Ten lists of fleet member ids; addToGroup removes an id from every group before adding it,
	 * so ids added this way sit in one group only.
	 */
	public static class ControlGroups implements DoNotObfuscate {
		/**
		 * Valid indexes are 0 to 9; getGroup and addToGroup do no range check, so other indexes
		 * throw.
		 */
		List<String> [] groups = new ArrayList[10];
		
		public ControlGroups() {
			for (int i = 0; i < groups.length; i++) {
				groups[i] = new ArrayList<String>();
			}
		}
		
		public List<String> getGroup(int index) {
			return groups[index];
		}
		
		/**
		 * A null member is ignored. The id is removed from all ten groups, the target included,
		 * and then appended, so re-adding a member to its current group moves it to the end of
		 * that list. An out-of-range index throws only after the removal has run.
		 */
		public void addToGroup(int index, FleetMember member) {
			if (member == null) return;
			
			// remove from any group it is already in
			for (int i = 0; i < groups.length; i++) {
				List<String> curr = groups[i];
				// An explicit Iterator allows entries to be removed while looping, which a
				// for-each loop would reject with ConcurrentModificationException; duplicate
				// copies of the id are all removed.
				Iterator<String> iter = curr.iterator();
				while (iter.hasNext()) {
					String id = iter.next();
					if (id != null && id.equals(member.getId())) {
						iter.remove();
					}
				}
			}
			
			getGroup(index).add(member.getId());
		}

		/**
		 * Scans groups in order and returns the first index whose list holds the member's id, or
		 * -1 if none does; a member last added to group 3 returns 3.
		 */
		public int getGroupIndexForFleetMember(FleetMember member) {
			for (int i = 0; i < groups.length; i++) {
				List<String> curr = groups[i];
				for (String id : curr) {
					if (id == null) continue;
					if (id.equals(member.getId())) {
						return i;
					}
				}
			}
			return -1;
		}
	}
	
	public float getCampaignZoom() {
		return campaignZoom;
	}
	public void setCampaignZoom(float campaignZoom) {
		this.campaignZoom = campaignZoom;
	}
	public float getCampaignMapZoom() {
		return campaignMapZoom;
	}
	public void setCampaignMapZoom(float campaignMapZoom) {
		this.campaignMapZoom = campaignMapZoom;
	}
	public Vector2f getCampaignMapCoordinates() {
		return campaignMapCoordinates;
	}
	public Vector2f getHyperMapCoordinates() {
		return hyperMapCoordinates;
	}
	
	
	
	public boolean isCampaignMapCoordinatesValid() {
		return campaignMapCoordinatesValid;
	}
	public void setCampaignMapCoordinatesValid(boolean campaignMapCoordinatesValid) {
		this.campaignMapCoordinatesValid = campaignMapCoordinatesValid;
	}
	public boolean isHyperMapCoordinatesValid() {
		return hyperMapCoordinatesValid;
	}
	public void setHyperMapCoordinatesValid(boolean valid) {
		this.hyperMapCoordinatesValid = valid;
	}
	public LocationAPI getCampaignMapLocation() {
		return campaignMapLocation;
	}
	public void setCampaignMapLocation(LocationAPI campaignMapLocation) {
		this.campaignMapLocation = campaignMapLocation;
	}
	
	public float getHyperMapZoom() {
		return hyperMapZoom;
	}
	public void setHyperMapZoom(float hyperMapZoom) {
		this.hyperMapZoom = hyperMapZoom;
	}
	public FleetMember getLastSelectedForRefit() {
		return lastSelectedForRefit;
	}
	public void setLastSelectedForRefit(FleetMember lastSelectedForRefit) {
		this.lastSelectedForRefit = lastSelectedForRefit;
	}
	public ControlGroups getControlGroups() {
		return controlGroups;
	}
	public boolean isShowOnlyInstallableHullmods() {
		return showOnlyInstallableHullmods;
	}
	public void setShowOnlyInstallableHullmods(boolean showOnlyInstallableHullmods) {
		this.showOnlyInstallableHullmods = showOnlyInstallableHullmods;
	}
	public boolean isHideInstalledHullmods() {
		return hideInstalledHullmods;
	}
	public void setHideInstalledHullmods(boolean hideInstalledHullmods) {
		this.hideInstalledHullmods = hideInstalledHullmods;
	}

	public int getRefitAddModTabIndex() {
		return refitAddModTabIndex;
	}

	public void setRefitAddModTabIndex(int refitAddModTabIndex) {
		this.refitAddModTabIndex = refitAddModTabIndex;
	}

	public boolean isOpenedCharacterTabSinceLevelUp() {
		return openedCharacterTabSinceLevelUp;
	}

	public void setOpenedCharacterTabSinceLevelUp(boolean openedCharacterTabSinceLevelUp) {
		this.openedCharacterTabSinceLevelUp = openedCharacterTabSinceLevelUp;
	}

	public IntelTabData getIntelData() {
		return intelData;
	}
	
	public CommandTabData getCommandData() {
		return commandData;
	}

	/**
	 * The music suppressor ticks with raw elapsed time even while paused; the cleanup timer ticks
	 * only when unpaused and in game days, so intel cleanup never runs during a pause.
	 */
	public void advance(float amount) {
		CampaignEngine engine = CampaignEngine.getInstance();
		
		musicSuppressor.advance(amount);
		
		if (engine.isPaused()) return;
		
		float days = engine.getClock().convertToDays(amount);
		cleanupTracker.advance(days);
		if (cleanupTracker.intervalElapsed()) {
			intelData.performCleanup();
		}
	}

	public MusicSuppressor getMusicSuppressor() {
		return musicSuppressor;
	}

	public int getCommodityGraphMode() {
		return commodityGraphMode;
	}

	public void setCommodityGraphMode(int commodityGraphMode) {
		this.commodityGraphMode = commodityGraphMode;
	}

	public String getLastMarketId() {
		return lastMarketId;
	}

	public void setLastMarketId(String lastMarketId) {
		this.lastMarketId = lastMarketId;
	}

	public int getCargoSubmarketIndex() {
		return cargoSubmarketIndex;
	}

	public void setCargoSubmarketIndex(int cargoSubmarketIndex) {
		this.cargoSubmarketIndex = cargoSubmarketIndex;
	}

	public int getFleetSubmarketIndex() {
		return fleetSubmarketIndex;
	}

	public void setFleetSubmarketIndex(int fleetSubmarketIndex) {
		this.fleetSubmarketIndex = fleetSubmarketIndex;
	}
}
