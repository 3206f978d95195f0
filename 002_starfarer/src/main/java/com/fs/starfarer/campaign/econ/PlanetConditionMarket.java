/*
 * Holds the conditions, survey level, memory, hazard and primary entity of a location that only
 * carries planet conditions, and answers the rest of the market interface with fixed values,
 * no-ops or fresh empty objects. Conditions are kept twice: a transient list of condition objects
 * whose plugins are applied when added, and a saved set of condition ids that the add and remove
 * methods keep in step with that list. Serialization runs through writeReplace, which hands out a
 * shallow clone and records surveyed condition ids, and readResolve, which rebuilds the transient
 * fields, re-adds one condition per saved id and then restores the surveyed flags.
 * convertToRegular copies the same state into a full Market, and equality and hashing rest on the
 * id alone.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.campaign.econ.MarketDemandAPI;
import com.fs.starfarer.api.campaign.econ.MarketImmigrationModifier;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.MutableStatWithTempMods;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.ShipFilter;
import com.fs.starfarer.api.fleet.ShipRolePick;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.impl.campaign.population.PopulationComposition;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CommDirectory;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.ValueHistory;
import com.fs.starfarer.campaign.fleet.MutableMarketStats;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class PlanetConditionMarket implements DoNotObfuscate, MarketAPI, Cloneable {
	
	/**
	 * Sole input to equals and hashCode, so changing it through setId while the market sits in a
	 * hash-based collection moves it to a different bucket.
	 */
	private String id;
	private String name;
	
	/**
	 * Stays null until setPrimaryEntity is called; getContainingLocation and
	 * getLocationInHyperspace check for that, getStarSystem does not.
	 */
	private SectorEntityToken primaryEntity = null;
	
	/**
	 * Created lazily by both memory getters, and nulled in the written clone when empty, so it may
	 * be null after loading.
	 */
	private MemoryAPI memory;
	/**
	 * Written as null when it is NONE; readResolve turns null back into NONE.
	 */
	private SurveyLevel surveyLevel = SurveyLevel.NONE;
	
	/**
	 * Transient, so it is lost on save; getHazard and readResolve both recreate it with base 0,
	 * which drops any modifiers added before saving.
	 */
	private transient MutableStat hazard = new MutableStat(0f);

	/**
	 * Uses only the id, matching equals; for example a null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	/**
	 * getClass rather than instanceof, so an instance of a subclass never equals a
	 * PlanetConditionMarket with the same id; two null ids count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PlanetConditionMarket other = (PlanetConditionMarket) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * Only id and name are stored; size and economy are ignored, and getSize always reports 1.
	 */
	public PlanetConditionMarket(String id, String name, int size, Economy economy) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Each call returns a new directory and a new set, so nothing added to them is kept.
	 */
	public CommDirectory getCommDirectory() {
		return new CommDirectory();
	}
	
	public Set<Person> getPeople() {
		return new HashSet<>();
	}
	
	/**
	 * Every call runs each campaign plugin's updateMarketFacts against the memory, so callers that
	 * only read stored values should use getMemoryWithoutUpdate to skip that work.
	 */
	public MemoryAPI getMemory() {
		if (memory == null) memory = new Memory();
		for (CampaignPlugin plugin : CampaignEngine.getInstance().getModAndPluginData().getPlugins()) {
			plugin.updateMarketFacts(this, memory);
		}
		return memory;
	}	
	 
	public MemoryAPI getMemoryWithoutUpdate() {
		if (memory == null) memory = new Memory();
		return memory;
	}	
	 
	/**
	 * Does nothing until some memory getter has created the memory; the cast assumes any memory
	 * given through setMemory is a Memory.
	 */
	public void advance(float amount) {
		if (memory != null) {
			Memory m = (Memory) memory;
			m.advance(amount);
		}
	}
	
	public ValueHistory getStabilityHistory() {
		return new ValueHistory();
	}

	public SectorEntityToken getPrimaryEntity() {
		return primaryEntity;
	}
	/**
	 * The only connected entity is the primary entity, so this returns it when it is a planet and
	 * null otherwise, including when no primary entity is set.
	 */
	public PlanetAPI getPlanetEntity() {
		for (SectorEntityToken entity : getConnectedEntities()) {
			if (entity instanceof PlanetAPI) {
				return (PlanetAPI) entity;
			}
		}
		return null;
	}
	public void setPrimaryEntity(SectorEntityToken primaryEntity) {
		this.primaryEntity = primaryEntity;
	}
	public Set<SectorEntityToken> getConnectedEntities() {
		Set<SectorEntityToken> entities = new LinkedHashSet<>();	
		// A null primary entity is added as well, so the set then holds one null element.
		entities.add(primaryEntity);
		return entities;
	}
	/**
	 * The submarket methods keep nothing: adds and removes are ignored, lookups return null or
	 * false, and the list getters return new empty lists.
	 */
	public void addSubmarket(String id) {
		
	}
	public Submarket getSubmarket(String id) {
		return null;
	}
	
	public boolean hasSubmarket(String id) {
		return false;
	}

	public List<Submarket> getSubmarkets() {
		List<Submarket> submarkets = new ArrayList<>();
		return submarkets;
	}
	public List<SubmarketAPI> getSubmarketsCopy() {
		List<SubmarketAPI> submarkets = new ArrayList<>();
		return submarkets;
	}
	
	public void removeSubmarket(String id) {
	}

	/**
	 * Recreates the stat if deserialization left it null, so callers get one shared stat whose
	 * modifiers persist between calls until the next load.
	 */
	public MutableStat getHazard() {
		if (hazard == null) {
			hazard = new MutableStat(0f);
		}
		return hazard;
	}

	public float getHazardValue() {
		return getHazard().getModifiedValue();
	}

	/**
	 * A new stat with base 1 on each call, so modifiers added to the returned object are never
	 * seen by later calls.
	 */
	public MutableStatWithTempMods getStability() {
		MutableStatWithTempMods stability = new MutableStatWithTempMods(1);
		return stability;
	}
	
	/**
	 * Clamps to 0..10 and rounds; with the fresh base-1 stat from getStability this always yields
	 * 1.
	 */
	public float getStabilityValue() {
		float Stabilityity = getStability().getModifiedValue();
		if (Stabilityity < 0) Stabilityity = 0;
		if (Stabilityity > 10) Stabilityity = 10;
		return Math.round(Stabilityity);
	}

	public float getTradeVolume() {
		return 0;
	}
	
	public float getDemandMetFraction() {
		return 1;
	}

	public String getFactionId() {
		return "neutral";
	}
	
	/**
	 * Looks up the faction for the fixed id "neutral"; setFactionId does not change it.
	 */
	public Faction getFaction() {
		return CampaignEngine.getInstance().getFaction(getFactionId());
	}

	public void setFactionId(String factionId) {
	}
	
	public void setParent(String parentId) {
	}
	
	public Set<String> getChildren() {
		return new HashSet<>();
	}
	
	public String getParent() {
		return null;
	}
	
	public boolean isChildOf(MarketAPI parent) {
		return false;
	}
	public boolean isParentOf(MarketAPI child) {
		return false;
	}

	/**
	 * Transient like hazard; readResolve creates a new one on load.
	 */
	public MutableMarketStats getStats() {
		return stats;
	}
	
	
	/**
	 * Field initializers do not run on deserialization, so every transient or possibly-null field
	 * is restored here before conditions are rebuilt.
	 */
	Object readResolve()
    {
        if (surveyLevel == null)
        {
            surveyLevel = SurveyLevel.NONE;
        }
        if (stats == null) stats = new MutableMarketStats();
        if (hazard == null) hazard = new MutableStat(0f);
        if (conditions == null) conditions = new ArrayList<MarketConditionAPI>();
        if (cond == null) cond = new HashSet<String>();
        if (surveyed == null) surveyed = new HashSet<String>();
        // Recreates a condition object, with its plugin applied and no params, for each saved id;
        // addCondition also re-adds the id to cond, which is a set, so it has no effect there.
        for (String id : cond) {
        	addCondition(id);
        }
        // fold the saved surveyed state into the conditions themselves
        for (MarketConditionAPI cond : conditions) {
        	// Must run after the loop above, since the condition objects only exist once they are
        	// rebuilt.
        	cond.setSurveyed(surveyed.contains(cond.getId()));
        }
        return this;
    }
	
	/**
	 * Writes a shallow clone so that nulling memory and surveyLevel on the copy leaves the live
	 * market untouched.
	 */
	Object writeReplace()
    {
		PlanetConditionMarket m = clone();
		// An empty memory is not written; getMemoryWithoutUpdate creates a new one after loading.
		if (m.memory != null && m.memory.isEmpty()) m.memory = null;
		if (m.surveyLevel == SurveyLevel.NONE) m.surveyLevel = null;
		if (conditions != null) {
			// record surveyed conditions by id, since the condition list itself is not saved
			for (MarketConditionAPI cond : conditions) {
				if (cond.isSurveyed()) {
					// Writes into this market's set; the clone holds the same set reference, so
					// these ids are part of what is saved.
					surveyed.add(cond.getId());
				}
			}
		}
        return m;
    }

	/**
	 * Object.clone copies fields by reference, so the clone shares the condition list, id sets,
	 * memory and stats; the catch only returns null if cloning were refused, which the Cloneable
	 * interface here prevents.
	 */
	@Override
	public PlanetConditionMarket clone() {
		try {
			return (PlanetConditionMarket) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * A new stat at 0.30 on each call, so tariff changes are not kept.
	 */
	public MutableStat getTariff() {
		return new MutableStat(0.30f);
	}
	

	/**
	 * Holds one object per addCondition call, so several entries may share an id while each has
	 * its own plugin-modification id.
	 */
	private transient List<MarketConditionAPI> conditions = new ArrayList<>();
	// condition ids; saved in place of the transient condition list, which is rebuilt on load
	private Set<String> cond = new HashSet<>();
	/**
	 * Ids of conditions whose surveyed flag was set, filled in by writeReplace and read back in
	 * readResolve.
	 */
	private Set<String> surveyed = new HashSet<>();
	
	private transient MutableMarketStats stats = new MutableMarketStats();
	
	public StatBonus getDemandPriceMod() {
		return new StatBonus();
	}

	public StatBonus getSupplyPriceMod() {
		return new StatBonus();
	}

	/**
	 * Casts the sector's economy to the concrete Economy class.
	 */
	public Economy getSectorEconomy() {
		return (Economy) Global.getSector().getEconomy();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Commodity, demand and trade queries keep no data: lists come back new and empty and single
	 * lookups return null.
	 */
	public List<CommodityOnMarket> getCommodities() {
		return new ArrayList<>();
	}

	public void updatePrices() {
	}

	public List<CommodityOnMarket> getCommoditiesWithClass(String klass) {
		return new ArrayList<>();
	}

	public CommodityOnMarket getCommodityData(CommoditySpec com) {
		return null;
	}

	public CommodityOnMarket getCommodityData(String commodityID) {
		return null;
	}

	/**
	 * Every buy and sell price query returns 1, whatever the quantity or tariff flag.
	 */
	public float getDemandPrice(String cid, double quantity, boolean withTariff) {
		return 1;
	}
	public float getDemandPriceAssumingExistingTransaction(String cid, double quantity, double volumeToBuyThisTrans, boolean withTariff) {
		return 1;
	}
	public float getDemandPriceAssumingStockpileUtility(CommodityOnMarket com, double quantity, double stockpileUtility, boolean withTariff) {
		return 1;
	}
	public float getSupplyPrice(String cid, double quantity, boolean withTariff) {
		return 1;
	}
	
	/**
	 * The traded, smuggled and bought averages are always 0, and resetting smuggling does nothing.
	 */
	public float getAverageSoldLastT() {
		return 0f;
	}

	public float getAverageSmuggledLastT() {
		return 0f;
	}
	public void resetSmugglingValue() {
	}

	public float getAverageBoughtLastT() {
		return 0f;
	}
	
	public float getSupplyPriceAssumingExistingTransaction(String cid, double quantity, double volumeToBuyThisTrans, boolean withTariff) {
		return 1;
	}
	public float getSupplyPriceAssumingStockpileUtility(CommodityOnMarket com, double quantity, double stockpileUtility, boolean withTariff) {
		return 1;
	}
	
	public MarketDemandData getDemandData() {
		return null;
	}
	
	@Override
	public String toString() {
		// The name followed by a fixed suffix; a null name prints as "null".
		return name + " (市场的唯一条件) ";
	}

	/**
	 * A new zero vector on each call; getLocationInHyperspace falls back to it when there is no
	 * primary entity.
	 */
	public Vector2f getLocation() {
		return new Vector2f();
	}
	
	public Vector2f getSimDisplayLocation() {
		return new Vector2f();
	}
	
	public int getSize() {
		return 1;
	}
	/**
	 * Ignored, so getSize stays 1.
	 */
	public void setSize(int size) {

	}
	public List<CommodityOnMarketAPI> getCommoditiesWithTags(String... tags) {
		return new ArrayList<>();
	}
	public List<CommodityOnMarketAPI> getCommoditiesWithTag(String tag) {
		return new ArrayList<>();
	}


	public List<CommodityOnMarketAPI> getAllCommodities() {
		return new ArrayList<>();
	}

	
	public MarketDemand getDemand(String commodityId) {
		return null;
	}


	public List<MarketDemandAPI> getDemandWithTag(String exportBud) {
		return new ArrayList<>();
	}


	public SurveyLevel getSurveyLevel() {
		return surveyLevel;
	}


	public void setSurveyLevel(SurveyLevel surveyLevel) {
		this.surveyLevel = surveyLevel;
	}


	/**
	 * Returns the live list, not a copy; adding or removing through it skips plugin apply and
	 * unapply and leaves cond out of step.
	 */
	public List<MarketConditionAPI> getConditions() {
		return conditions;
	}


	public String addCondition(String conditionId) {
		return addCondition(conditionId, null);
	}
	/**
	 * Params reach the plugin before apply so the first application already sees them.
	 */
	public String addCondition(String conditionId, Object params) {
		cond.add(conditionId);
		// A new condition object is made even when the id is already present, so repeated adds
		// stack plugin effects while cond still lists the id once.
		MarketCondition mc = new MarketCondition(conditionId, this);
		conditions.add(mc);
		if (params != null) {
			mc.getPlugin().setParam(params);
		}
		// Applied at once, whatever the surveyed flag; reapplyConditions later applies only
		// surveyed ones.
		mc.getPlugin().apply(mc.getIdForPluginModifications());
		// Returns the per-instance id that hasSpecificCondition, getSpecificCondition,
		// reapplyCondition and removeSpecificCondition match on.
		return mc.getIdForPluginModifications();
	}


	/**
	 * Matches the shared condition id; hasSpecificCondition instead matches one instance's
	 * plugin-modification id.
	 */
	public boolean hasCondition(String conditionId) {
		for (MarketConditionAPI c : conditions) {
			if (c.getId().equals(conditionId)) return true;
		}
		return false;
	}
	public boolean hasSpecificCondition(String index) {
		for (MarketConditionAPI c : conditions) {
			if (c.getIdForPluginModifications().equals(index)) return true;
		}
		return false;
	}



	public MarketConditionAPI getSpecificCondition(String index) {
		for (MarketConditionAPI c : conditions) {
			if (c.getIdForPluginModifications().equals(index)) return c;
		}
		return null;
	}


	/**
	 * Unapplies every condition but applies only surveyed ones again, so afterwards unsurveyed
	 * conditions have no effect until they are surveyed and reapplied.
	 */
	public void reapplyConditions() {
		for (MarketConditionAPI c : conditions) {
			c.getPlugin().unapply(c.getIdForPluginModifications());
			if (c.isSurveyed()) {
				c.getPlugin().apply(c.getIdForPluginModifications());
			}
		}
	}
	
	/**
	 * Unlike reapplyConditions this applies again whatever the surveyed flag; an unknown id does
	 * nothing.
	 */
	public void reapplyCondition(String index) {
		MarketConditionAPI c = getSpecificCondition(index);
		if (c != null) {
			c.getPlugin().unapply(c.getIdForPluginModifications());
			c.getPlugin().apply(c.getIdForPluginModifications());
		}
	}


	/**
	 * Removes every entry with the id, unapplying each plugin first, then drops the id from the
	 * saved set.
	 */
	public void removeCondition(String id) {
		Iterator<MarketConditionAPI> iter = conditions.iterator();
		while (iter.hasNext()) {
			MarketConditionAPI c = iter.next();
			if (c.getId().equals(id)) {
				c.getPlugin().unapply(c.getIdForPluginModifications());
				iter.remove();
			}
		}
		cond.remove(id);
	}
	
	/**
	 * Removes only the first entry with that plugin-modification id and then stops.
	 */
	public void removeSpecificCondition(String index) {
		Iterator<MarketConditionAPI> iter = conditions.iterator();
		while (iter.hasNext()) {
			MarketConditionAPI c = iter.next();
			if (c.getIdForPluginModifications().equals(index)) {
				c.getPlugin().unapply(c.getIdForPluginModifications());
				iter.remove();
				// Keeps the id in cond while another entry with the same id is still present, so
				// the next load rebuilds it.
				if (!hasCondition(c.getId())) cond.remove(c.getId());
				return;
			}
		}
	}


	/**
	 * Checks the neutral faction's illegal commodity list, since getFaction always resolves
	 * "neutral".
	 */
	public boolean isIllegal(String commodityId) {
		return getFaction().getSpec().getIllegalCommodities().contains(commodityId);
	}
	public boolean isIllegal(CommodityOnMarketAPI commodityOnMarket) {
		return getFaction().getSpec().getIllegalCommodities().contains(commodityOnMarket.getId());
	}


	public void updatePriceMult() {
	}


	/**
	 * Stability divided by 10; with the fixed stability of 1 this gives 0.1.
	 */
	public float getShipQualityFactor() {
		float f = getStabilityValue() / 10f;
		return f;
	}
	
	/**
	 * Calls straight into the primary entity, so it expects one to be set; null is returned only
	 * when the entity's location is not a star system.
	 */
	public StarSystemAPI getStarSystem() {
		SectorEntityToken token = getPrimaryEntity();
		if (token.getContainingLocation() instanceof StarSystemAPI) {
			return (StarSystemAPI) token.getContainingLocation();
		}
		return null;
	}
	
	public LocationAPI getContainingLocation() {
		SectorEntityToken entity = getPrimaryEntity();
		if (entity == null) return null;
		return entity.getContainingLocation();
	}
	
	public Vector2f getLocationInHyperspace() {
		SectorEntityToken entity = getPrimaryEntity();
		if (entity == null) return getLocation();
		return entity.getLocationInHyperspace();
	}
	
	/**
	 * Always true; the setter is ignored.
	 */
	public boolean isPlanetConditionMarketOnly() {
		return true;
	}
	public void setPlanetConditionMarketOnly(boolean planetConditionMarketOnly) {
	}
	
	public void addPerson(PersonAPI person) {
	}

	public int getBaseSmugglingStabilityValue() {
		return 0;
	}
	
	public List<PersonAPI> getPeopleCopy() {
		return new ArrayList<PersonAPI>();
	}

	public void removePerson(PersonAPI person) {
	}

	public void setBaseSmugglingStabilityValue(int baseSmugglingStabilityValue) {
	}
	
	public void setMemory(MemoryAPI memory) {
		this.memory = memory;
	}

	/**
	 * The regular market gets one condition per saved id, with the surveyed flag of this market's
	 * condition. The memory object is handed over as is, without triggering a plugin update.
	 */
	public Market convertToRegular() {
		Market m = new Market(id, name, getSize(), CampaignEngine.getInstance().getEconomy());
		for (String cond : cond) {
			// addCondition returns the plugin-modification id, which is the handle for finding the
			// newly made condition in the new market.
			MarketConditionAPI mc = m.getSpecificCondition(m.addCondition(cond)); 
			// Takes the surveyed flag from the first local entry with that id, so when several
			// entries share an id only that one decides.
			mc.setSurveyed(getFirstCondition(cond).isSurveyed());
		}
		m.setMemory(getMemoryWithoutUpdate());
		m.setSurveyLevel(getSurveyLevel());
		m.setPrimaryEntity(getPrimaryEntity());
		// Carries over the fixed "neutral" faction id.
		m.setFactionId(getFactionId());
		// Marks the regular market as still being a condition-only market.
		m.setPlanetConditionMarketOnly(true);
		return m;
	}
	
	public boolean isForceNoConvertOnSave() {
		return false;
	}

	public void setForceNoConvertOnSave(boolean forceNoConvertOnSave) {
		
	}

	/**
	 * Linear scan returning the first entry with the given id, or null.
	 */
	public MarketConditionAPI getFirstCondition(String conditionId) {
		for (MarketConditionAPI c : conditions) {
			if (c.getId().equals(conditionId)) return c;
		}
		return null;
	}

	/**
	 * Always false, along with the other economy, income and industry queries below, which return
	 * 0, new empty objects or null and ignore their setters.
	 */
	public boolean isInEconomy() {
		return false;
	}

	public MutableStat getReach() {
		return new MutableStat(0f);
	}

	public void addIndustry(String industryId) {
	}

	public List<Industry> getIndustries() {
		return new ArrayList<>();
	}

	public void removeIndustry(String industryId, MarketInteractionMode mode, boolean forUpgrade) {
	}

	public MutableStat getShipping() {
		return new MutableStat(0f);
	}

	public void reapplyIndustries() {
	}

	public MutableStat getLocalShipping() {
		return new MutableStat(0f);
	}

	public int getMaxDeficit(String... commodityIds) {
		return 0;
	}

	public Industry getIndustry(String industryId) {
		return null;
	}

	public MutableStat getReachExtension() {
		return new MutableStat(0f);
	}

	public boolean hasIndustry(String industryId) {
		return false;
	}

	public List<CommodityOnMarketAPI> getCommoditiesCopy() {
		return new ArrayList<>();
	}

	/**
	 * Always null; getFirstCondition is the lookup that searches the condition list.
	 */
	public MarketConditionAPI getCondition(String conditionId) {
		return null;
	}

	@Override
	public float getIndustryIncome() {
		return 0;
	}

	@Override
	public float getIndustryUpkeep() {
		return 0;
	}

	@Override
	public boolean hasWaystation() {
		return false;
	}

	@Override
	public boolean isWaystation() {
		return false;
	}

	@Override
	public Industry instantiateIndustry(String industryId) {
		return null;
	}

	@Override
	public void clearCommodities() {
	}

	@Override
	public boolean isPlayerOwned() {
		return false;
	}

	@Override
	public void setPlayerOwned(boolean playerOwned) {
	}

	@Override
	public float getPrevStability() {
		return 0;
	}

	@Override
	public float getExportIncome(boolean prev) {
		return 0;
	}

	@Override
	public float getNetIncome() {
		return 0;
	}

	@Override
	public MutableStat getIncomeMult() {
		return new MutableStat(1);
	}

	@Override
	public MutableStat getUpkeepMult() {
		return new MutableStat(1);
	}

	@Override
	public PopulationComposition getIncoming() {
		return new PopulationComposition();
	}

	@Override
	public PopulationComposition getPopulation() {
		return new PopulationComposition();
	}

	@Override
	public void setIncoming(PopulationComposition incoming) {
	}

	@Override
	public void setPopulation(PopulationComposition population) {
	}

	@Override
	public void addImmigrationModifier(MarketImmigrationModifier mod) {
	}

	@Override
	public void addTransientImmigrationModifier(MarketImmigrationModifier modifier) {
	}

	/**
	 * The immigration getters return null rather than empty collections, so callers must handle
	 * null.
	 */
	@Override
	public LinkedHashSet<MarketImmigrationModifier> getImmigrationModifiers() {
		return null;
	}

	@Override
	public StatBonus getIncomingImmigrationMod() {
		return null;
	}

	@Override
	public StatBonus getOutgoingImmigrationMod() {
		return null;
	}

	@Override
	public LinkedHashSet<MarketImmigrationModifier> getTransientImmigrationModifiers() {
		return null;
	}

	@Override
	public void removeImmigrationModifier(MarketImmigrationModifier mod) {
	}

	@Override
	public void removeTransientImmigrationModifier(MarketImmigrationModifier mod) {
	}

	@Override
	public List<MarketImmigrationModifier> getAllImmigrationModifiers() {
		return null;
	}

	@Override
	public float getIncentiveCredits() {
		return 0;
	}

	@Override
	public boolean isAllowExport() {
		return false;
	}

	@Override
	public boolean isAllowImport() {
		return false;
	}

	@Override
	public boolean isFreePort() {
		return false;
	}

	@Override
	public boolean isImmigrationClosed() {
		return false;
	}

	@Override
	public void setAllowExport(boolean allowExport) {
	}

	@Override
	public void setAllowImport(boolean allowImport) {
	}

	@Override
	public void setFreePort(boolean freePort) {
	}

	@Override
	public void setImmigrationClosed(boolean immigrationClosed) {
	}

	@Override
	public void setIncentiveCredits(float incentiveCredits) {
	}

	@Override
	public boolean wasIncomingSetBefore() {
		return false;
	}

	/**
	 * Unlike addCondition(String), this overload ignores the condition and updates neither the
	 * list nor the saved ids.
	 */
	@Override
	public void addCondition(MarketConditionAPI condition) {
	}

	@Override
	public PersonAPI getAdmin() {
		return null;
	}

	@Override
	public void setAdmin(PersonAPI admin) {
	}

	@Override
	public float getDaysInExistence() {
		return 0;
	}

	@Override
	public void setDaysInExistence(float days) {
	}

	@Override
	public StatBonus getAccessibilityMod() {
		return new StatBonus();
	}

	@Override
	public float getAccessibility() {
		return 0;
	}

	@Override
	public float getAccessibility(MarketAPI from, boolean includeHostileEffect, boolean useStability) {
		return 0;
	}

	@Override
	public void setAccessibility(float accessibility) {
	}

	@Override
	public float getAccessibility(MarketAPI from, boolean includeHostileEffect, boolean useStability,
			boolean inHyperspaceFastTravel) {
		return 0;
	}

	@Override
	public MutableStat getWSImpactMult() {
		return new MutableStat(1);
	}

	@Override
	public boolean hasSpaceport() {
		return false;
	}

	@Override
	public void setHasSpaceport(boolean hasSpaceport) {
	}

	@Override
	public void setHasWaystation(boolean hasWaystation) {
	}

	@Override
	public String getEconGroup() {
		return null;
	}

	@Override
	public void setEconGroup(String econGroup) {
	}

	/**
	 * Returns 1 without picking a ship or changing the fleet; pickShipsForRole likewise returns a
	 * new empty list.
	 */
	@Override
	public float pickShipAndAddToFleet(String role, FactionAPI.ShipPickParams params, CampaignFleetAPI fleet) {
		return 1f;
	}

	@Override
	public float pickShipAndAddToFleet(String role, String doctrineOverride, FactionAPI.ShipPickParams params,
			CampaignFleetAPI fleet) {
		return 1f;
	}

	@Override
	public List<ShipRolePick> pickShipsForRole(String role, FactionAPI.ShipPickParams params, Random random,
			ShipFilter filter) {
		return new ArrayList<ShipRolePick>();
	}

	@Override
	public List<ShipRolePick> pickShipsForRole(String role, String doctrineOverride, FactionAPI.ShipPickParams params,
			Random random, ShipFilter filter) {
		return new ArrayList<ShipRolePick>();
	}

	@Override
	public void addIndustry(String id, List<String> aiCoreIds) {
	}

	@Override
	public MutableStat getStockpileMult() {
		return new MutableStat(0);
	}

	@Override
	public void addTag(String tag) {
	}

	@Override
	public void clearTags() {
	}

	/**
	 * Tags are not stored: getTags returns null, hasTag is always false, and add, remove and clear
	 * do nothing.
	 */
	@Override
	public Collection<String> getTags() {
		return null;
	}

	@Override
	public boolean hasTag(String curr) {
		return false;
	}

	@Override
	public void removeTag(String tag) {
	}

	@Override
	public String getOnOrAt() {
		return null;
	}

	@Override
	public Color getDarkColorForFactionOrPlanet() {
		return null;
	}

	@Override
	public Color getTextColorForFactionOrPlanet() {
		return null;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public void setHidden(Boolean hidden) {
	}

	@Override
	public boolean isUseStockpilesForShortages() {
		return false;
	}

	@Override
	public void setUseStockpilesForShortages(boolean useStockpilesForShortages) {
	}

	@Override
	public float getShortageCounteringCost() {
		return 0;
	}

	@Override
	public void addSubmarket(SubmarketAPI submarket) {
	}

	@Override
	public ConstructionQueue getConstructionQueue() {
		return new ConstructionQueue();
	}

	@Override
	public boolean isInHyperspace() {
		return false;
	}

	/**
	 * Returns null while isConditionSuppressed is always false; suppressing and unsuppressing
	 * change nothing.
	 */
	@Override
	public LinkedHashSet<String> getSuppressedConditions() {
		return null;
	}

	@Override
	public boolean isConditionSuppressed(String conditionId) {
		return false;
	}

	@Override
	public void suppressCondition(String conditionId) {
	}

	@Override
	public void unsuppressCondition(String conditionId) {
	}

	@Override
	public boolean isImmigrationIncentivesOn() {
		return false;
	}

	@Override
	public void setImmigrationIncentivesOn(Boolean immigrationIncentivesOn) {
	}

	@Override
	public float getImmigrationIncentivesCost() {
		return 0;
	}

	@Override
	public boolean isInvalidMissionTarget() {
		return false;
	}

	@Override
	public void setInvalidMissionTarget(Boolean invalidMissionTarget) {
	}

	@Override
	public void setSuppressedConditions(LinkedHashSet<String> suppressedConditions) {
	}

	@Override
	public void setRetainSuppressedConditionsSetWhenEmpty(Boolean retainSuppressedConditionsSetWhenEmpty) {
	}

	@Override
	public float getGrossIncome() {
		return 0;
	}

	/**
	 * Always false, as no industries are ever held.
	 */
	@Override
	public boolean hasFunctionalIndustry(String id) {
		return false;
	}

}
