/*
 * Holds one market's economic state: commodities and their per-demand-class demand, industries,
 * conditions, submarkets, people and the stats they modify. The constructor and readResolve both
 * create an entry for every known commodity, and readResolve also rebuilds the transient lookup
 * maps from the saved commodity list. writeReplace saves a trimmed shallow clone instead of this
 * object. advance is the per-tick driver: it converts elapsed time to days, refreshes conditions,
 * industries and prices whenever the rounded stability changes, then advances conditions,
 * submarkets, memory, people, construction, commodity stats and industries. Buy and sell prices
 * come from each commodity's price curve, positioned by the stockpile utility of the commodity's
 * demand class.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.ImmigrationPlugin;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.campaign.econ.MarketDemandAPI;
import com.fs.starfarer.api.campaign.econ.MarketImmigrationModifier;
import com.fs.starfarer.api.campaign.econ.PriceVariability;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AdminData;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.MutableStatWithTempMods;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.ShipFilter;
import com.fs.starfarer.api.fleet.ShipRolePick;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.impl.campaign.population.CoreImmigrationPluginImpl;
import com.fs.starfarer.api.impl.campaign.population.PopulationComposition;
import com.fs.starfarer.api.impl.campaign.procgen.ConditionGenDataSpec;
import com.fs.starfarer.api.impl.campaign.submarkets.LocalResourcesSubmarketPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CommDirectory;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.fleet.MutableMarketStats;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.IndustrySpec;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

/**
 * Equality and hashing depend on id alone, so two Market objects with the same id and class are
 * equal whatever their other state; Cloneable lets writeReplace take a shallow copy to trim before
 * saving.
 */
public class Market implements DoNotObfuscate, MarketAPI, Cloneable {
	private String id;
	private String name;

	/**
	 * The persisted list of commodity entries. commodityMap and commoditiesByDemandClass index the
	 * same objects and must stay in step with it: getCommodityData adds to all three,
	 * clearCommodities resets all three, and readResolve rebuilds the two indexes from this list.
	 */
	private List<CommodityOnMarket> commodities = new ArrayList<CommodityOnMarket>();

	private transient Map<String, CommodityOnMarket> commodityMap = new HashMap<String, CommodityOnMarket>();
	/**
	 * Lists per demand class hold the same CommodityOnMarket objects as the list above; a list is
	 * created the first time a commodity of that class is registered.
	 */
	private transient Map<String, List<CommodityOnMarket>> commoditiesByDemandClass = new HashMap<String, List<CommodityOnMarket>>();

	
	/**
	 * Per-demand-class demand records; the pricing methods read the stockpile utility of a
	 * commodity's class from here.
	 */
	private MarketDemandData demandData;
	private int size = 1;
	
	private Vector2f location = new Vector2f();
	private transient Vector2f simDisplayLocation = new Vector2f();
	
	private final Economy economy;
	

	private StatBonus demandPriceMod = new StatBonus();
	private StatBonus supplyPriceMod = new StatBonus();
	private MutableStat tariff = new MutableStat(0);
	private String factionId;
	/**
	 * Stability stat, returned by getStability; its temporary modifiers are aged in days by
	 * advance.
	 */
	private MutableStatWithTempMods power = new MutableStatWithTempMods(0);
	private MutableStat hazard = new MutableStat(0);
	
	
	private SectorEntityToken primaryEntity = null;
	private List<Submarket> submarkets = new ArrayList<Submarket>();

	private MemoryAPI memory;
	
	
	private MutableMarketStats stats = new MutableMarketStats();
	/**
	 * When true, writeReplace saves no commodities, demand data or comm directory, and the UI
	 * color methods prefer the planet's icon color.
	 */
	private boolean isPlanetConditionMarketOnly = false;
	
	private StatBonus accessibilityMod = new StatBonus();
	/**
	 * Unmodified base accessibility; getAccessibility runs it through accessibilityMod.
	 */
	private float accessibility = 0f;
	private MutableStat stockpileMult = new MutableStat(1f);
	private MutableStat wsImpactMult = new MutableStat(1f);
	private StatBonus incomingImmigrationMod = new StatBonus();
	private StatBonus outgoingImmigrationMod = new StatBonus();

	
	private MutableStat incomeMult = new MutableStat(1f);
	private MutableStat upkeepMult = new MutableStat(1f);

	/**
	 * Kept as null rather than false by the setter; isUseStockpilesForShortages reads null as
	 * false.
	 */
	private Boolean useStockpilesForShortages = false;
	
	private List<Industry> industries = new ArrayList<Industry>();
	
	private boolean playerOwned = false;
	private boolean hasSpaceport = false;
	private boolean hasWaystation = false;
	
	private PopulationComposition population;
	private PopulationComposition incoming;
	
	private LinkedHashSet<MarketImmigrationModifier> immigrationModifiers = new LinkedHashSet<MarketImmigrationModifier>();
	private transient LinkedHashSet<MarketImmigrationModifier> transientImmigrationModifiers = new LinkedHashSet<MarketImmigrationModifier>();

	private boolean allowImport = true;
	private boolean allowExport = true;
	
	private float incentiveCredits = 0;
	private String econGroup = null;

	/**
	 * These three flags use null for false: each setter turns false into null and each getter
	 * treats null as false, so only true is ever stored.
	 */
	private Boolean hidden = null;
	private Boolean invalidMissionTarget = null;
	private Boolean incentives = null;

	private ConstructionQueue constructionQueue = new ConstructionQueue();

	private CommDirectory commDirectory = null;
	/**
	 * Null whenever the market has no people: addPerson creates the set and removePerson drops it
	 * again once it empties, so getPeople can return null while getPeopleCopy never does.
	 */
	private Set<Person> people = null;
	private Person admin;


	/**
	 * Starts at -1, outside the 0 to 10 range that getStabilityValue returns, so the first advance
	 * always sees a change and reapplies conditions, industries and prices unless
	 * updatePrevStability ran first.
	 */
	private float prevStability = -1;
	
	
	
	// in days
	private float daysInExistence = 0;

	
	/**
	 * Insertion order is kept, so getPlanetEntity returns the first planet that was connected.
	 */
	private LinkedHashSet<SectorEntityToken> connectedEntities = new LinkedHashSet<SectorEntityToken>();
	/**
	 * Filled lazily by getFaction and cleared by setFactionId so the next call looks the faction
	 * up again.
	 */
	private transient Faction cachedFaction = null; 
	
	private List<MarketConditionAPI> conditions = new ArrayList<MarketConditionAPI>();
	/**
	 * May be null: getSuppressedConditions creates it on demand, unsuppressCondition nulls it once
	 * empty unless retainSuppressedConditionsSetWhenEmpty is true, and writeReplace saves an empty
	 * set as null.
	 */
	private LinkedHashSet<String> suppressedConditions = new LinkedHashSet<String>();
	/**
	 * Maps each condition id to the first condition with that id. The add and remove methods reset
	 * it to null; getConditionsCache tops it up with unseen ids on every call, so entries for
	 * removed conditions go away only when a remove method resets it.
	 */
	private transient Map<String, MarketConditionAPI> conditionsCache = null;
	private SurveyLevel surveyLevel = SurveyLevel.NONE;
	
	protected Boolean retainSuppressedConditionsSetWhenEmpty = null;
	
	private boolean forceNoConvertOnSave = false;


	/**
	 * Hostility results keyed by the other market's faction id; entries persist until
	 * clearHostileCache. Transient, so after loading it is null and isHostile recreates it.
	 */
	private transient Map<String, Boolean> hostileCache = new HashMap<String, Boolean>();
	
	private boolean isFreePort = false;

	/**
	 * Null when the market has no tags; addTag creates it and removeTag nulls it once empty.
	 */
	private HashSet<String> tags = null;

	
	/**
	 * Uses id alone, matching equals; a null id hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}


	/**
	 * Requires the exact same runtime class, so objects of different classes with the same id are
	 * never equal; two null ids compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Market other = (Market) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}


	/**
	 * Field initializers run before this body, so the commodity list and both indexes already
	 * exist when getAllCommodities fills them.
	 */
	public Market(String id, String name, int size, Economy economy) {
		this.id = id;
		this.name = name;
		this.economy = economy;
		
		demandData = new MarketDemandData(this);
		this.size = size;
		// demandData is created before this call so new commodity entries have a demand record for
		// their class.
		getAllCommodities(); // creates entries for all known commodities
		
		// Every market starts with a flat hazard of 1 under the key "haz_base"; readResolve
		// applies the same key after loading.
		hazard.modifyFlat("haz_base", 1, "Base value");
	}
	

	public String getEconGroup() {
		return econGroup;
	}


	public void setEconGroup(String econGroup) {
		this.econGroup = econGroup;
	}

	public ConstructionQueue getConstructionQueue() {
		return constructionQueue;
	}

	
	public boolean isPlayerOwned() {
		return playerOwned;
	}
	
	public boolean hasSpaceport() {
		return hasSpaceport;
	}

	
	public void setHasSpaceport(boolean hasSpaceport) {
		this.hasSpaceport = hasSpaceport;
	}


	/**
	 * Outpost effects are refreshed whenever the market is or was player owned, so true-to-false
	 * changes also trigger a refresh; only a market that stays non-player skips it.
	 */
	public void setPlayerOwned(boolean playerOwned) {
		boolean prev = this.playerOwned;
		this.playerOwned = playerOwned;
		if (prev || isPlayerOwned()) {
			Global.getSector().getPlayerStats().refreshAllOutpostsEffects(this);
		}
	}


	public List<Industry> getIndustries() {
		return industries;
	}
	
	/**
	 * Linear scan returning the first industry with this id, or null; id must not be null since
	 * id.equals is called on it.
	 */
	public Industry getIndustry(String id) {
		for (Industry curr : industries) {
			if (id.equals(curr.getId())) {
				return curr;
			}
		}
		return null;
	}
	
	public boolean hasIndustry(String id) {
		for (Industry curr : industries) {
			if (id.equals(curr.getId())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasFunctionalIndustry(String id) {
		for (Industry curr : industries) {
			if (id.equals(curr.getId()) && curr.isFunctional()) {
				return true;
			}
		}
		return false;
	}

	public void addIndustry(String specId) {
		addIndustry(specId, null);
	}
	
	/**
	 * Does nothing if an industry with this id already exists and throws for an unknown spec id.
	 * Params are given to the plugin before it is added and applied, so apply sees them.
	 */
	public void addIndustry(String specId, List<String> params) {
		if (hasIndustry(specId)) return;
		
		IndustrySpec spec = SpecStore.getSpec(IndustrySpec.class, specId);
		if (spec == null) throw new RuntimeException("Industry [" + specId + "] not found");
		Industry plugin = spec.getNewPluginInstance(this);
		if (params != null) {
			plugin.initWithParams(params);
		}
		industries.add(plugin);
		plugin.apply();
	}
	
	/**
	 * Creates an industry plugin bound to this market without adding it to the list or applying
	 * it.
	 */
	public Industry instantiateIndustry(String specId) {
		IndustrySpec spec = SpecStore.getSpec(IndustrySpec.class, specId);
		if (spec == null) throw new RuntimeException("Industry [" + specId + "] not found");
		Industry plugin = spec.getNewPluginInstance(this);
		return plugin;
	}

	/**
	 * Removes every industry with this id, calling notifyBeingRemoved and then unapply on each; a
	 * null id removes nothing. The iterator's remove keeps the list consistent during the loop.
	 */
	public void removeIndustry(String id, MarketInteractionMode mode, boolean forUpgrade) {
		Iterator<Industry> iter = getIndustries().iterator();
		while (iter.hasNext()) {
			Industry ind = iter.next();
			if (id == null) continue;
			if (id.equals(ind.getId())) {
				ind.notifyBeingRemoved(mode, forUpgrade);
				ind.unapply();
				iter.remove();
			}
		}
	}
	
	/**
	 * Admin effects are refreshed first; each industry is then unapplied before being applied
	 * again so its modifiers are replaced rather than stacked. getAdmin may create a default admin
	 * here.
	 */
	public void reapplyIndustries() {
		getAdmin().getStats().refreshGovernedOutpostEffects(this);
		for (Industry ind : this.industries) {
			ind.unapply();
			ind.apply();
		}
	}

	/**
	 * True only when the sector has an economy and that economy holds a market with this market's
	 * id.
	 */
	public boolean isInEconomy() {
		if (Global.getSector().getEconomy() != null &&
			Global.getSector().getEconomy().getMarket(getId()) != null) return true;
		return false;
	}

	@Override
	public boolean isInHyperspace() {
		if (getContainingLocation() != null && getContainingLocation().isHyperspace()) return true;
		return false;
	}


	public CommDirectory getCommDirectory() {
		if (commDirectory == null) {
			commDirectory = new CommDirectory();
		}
		return commDirectory;
	}


	/**
	 * With no admin, a default person using the "steady" id and this market's faction is installed
	 * through setAdmin, which also adds it to people. For a player-owned market with a default
	 * admin, the old admin is detached and the player person is assigned directly, so it is not
	 * added to people.
	 */
	public Person getAdmin() {
		if (admin == null) {
			Person p = new Person("steady");
			p.setFaction(getFactionId());
			setAdmin(p);
		}
		if (isPlayerOwned() && admin.isDefault()) {
			setAdmin(null);
			admin = (Person) Global.getSector().getPlayerPerson();
			admin.getStats().refreshGovernedOutpostEffects(this);
		}
		return admin;
	}


	/**
	 * The previous admin is detached first: removed from people and the comm directory, and any
	 * AdminData entry pointing at it loses its market. Effects are refreshed only when the admin
	 * object actually changes; passing the current admin removes and re-adds it without a refresh.
	 */
	public void setAdmin(PersonAPI admin) {
		boolean changed = this.admin != admin;
		if (this.admin != null) {
			removePerson(this.admin);
			getCommDirectory().removePerson(this.admin);
		}
		if (this.admin != null) {
			for (AdminData curr : CampaignEngine.getInstance().getCharacterData().getAdmins()) {
				if (curr.getPerson() == this.admin) {
					curr.setMarket(null);
				}
			}
		}
		this.admin = (Person) admin;
		if (this.admin != null) {
			addPerson(this.admin);
			if (changed) {
				this.admin.getStats().refreshGovernedOutpostEffects(this);
			}
		}
	}


	public Set<Person> getPeople() {
		return people;
	}


	/**
	 * Null is ignored; the set is created on first use and the person's market is set to this one
	 * even if it was already present.
	 */
	public void addPerson(PersonAPI newPerson) {
		if (newPerson == null) return;
		if (people == null) {
			people = new HashSet<Person>();
		}
		if (!people.contains(newPerson)) {
			people.add((Person) newPerson);
		}
		if (newPerson != null) {
			newPerson.setMarket(this);
		}
	}

	/**
	 * If the set is null the person's market is left untouched; otherwise the person's market is
	 * cleared even when it was not in the set.
	 */
	public void removePerson(PersonAPI newPerson) {
		if (people == null) return;
		people.remove(newPerson);
		if (newPerson != null) {
			newPerson.setMarket(null);
		}
		if (people.isEmpty()) {
			people = null;
		}
	}

	
	/**
	 * Always returns a new list, empty when the market has no people, so callers may modify it
	 * freely.
	 */
	public List<PersonAPI> getPeopleCopy() {
		if (people == null) return new ArrayList<PersonAPI>();
		return new ArrayList<PersonAPI>(people);
	}


	public void setMemory(MemoryAPI memory) {
		this.memory = memory;
	}
	

	/**
	 * Every call runs updateMarketFacts of all campaign plugins on this memory before returning
	 * it; use getMemoryWithoutUpdate when refreshed facts are not needed.
	 */
	public MemoryAPI getMemory() {
		if (memory == null) {
			memory = new Memory();
		}
		for (CampaignPlugin plugin : CampaignEngine.getInstance().getModAndPluginData().getPlugins()) {
			plugin.updateMarketFacts(this, memory);
		}
		return memory;
	}
	
	public MemoryAPI getMemoryWithoutUpdate() {
		if (memory == null) {
			memory = new Memory();
		}
		return memory;
	}


	public float getPrevStability() {
		return prevStability;
	}

	public void updatePrevStability() {
		prevStability = getStabilityValue();
	}

	public float getDaysInExistence() {
		return daysInExistence;
	}


	public void setDaysInExistence(float daysInExistence) {
		this.daysInExistence = daysInExistence;
	}


	/**
	 * amount is raw elapsed time; it is converted to days for stats and counters, while plugins,
	 * memory and people receive the raw amount.
	 */
	public void advance(float amount) {
		float days = Global.getSector().getClock().convertToDays(amount);
		daysInExistence += days;
		
		power.advance(days);
		stats.advance(days);
		
		// Example: a modified stability of 7.6 clamps and rounds to 8; if prevStability is already
		// 8, nothing is reapplied, so drift in temporary modifiers only matters once the rounded
		// value changes.
		float stability = getStabilityValue();
		if (stability != prevStability) {
			prevStability = stability;
			// Conditions, then industries, then prices, so prices are recalculated after both sets
			// of modifiers are refreshed.
			reapplyConditions();
			reapplyIndustries();
			updatePrices();
		}

		// Iterates over a copy so a condition plugin can add or remove conditions during its
		// advance.
		for (MarketConditionAPI cond : new ArrayList<MarketConditionAPI>(getConditions())) {
			cond.getPlugin().advance(amount);
		}
		for (Submarket sub : submarkets) {
			sub.getPlugin().advance(amount);
		}
		
		// Memory is advanced only if it has already been created; this does not create it.
		if (memory != null) {
			((Memory)memory).advance(amount);
		}
		if (people != null) {
			for (Person p : people) {
				p.advance(amount);
			}
		}
		// Starts the next queued project only when the queue has items and nothing is currently
		// being built.
		if (!getConstructionQueue().getItems().isEmpty() && Misc.getCurrentlyBeingConstructed(this) == null) {
			BaseIndustry.buildNextInQueue(this);
		}
		
		for (CommodityOnMarket curr : getCommodities()) {
			curr.getAvailableStat().advance(days);
			curr.getTradeMod().advance(days);
			curr.getTradeModPlus().advance(days);
			curr.getTradeModMinus().advance(days);
			curr.reapplyEventMod();
		}
		// A copy again, so industries may be added or removed during advance.
		for (Industry ind : new ArrayList<Industry>(industries)) {
			ind.advance(amount);
		}
	}
	
	
	public SectorEntityToken getPrimaryEntity() {
		return primaryEntity;
	}
	
	/**
	 * Returns the first planet among connected entities in the order they were connected, or null
	 * when none is a planet.
	 */
	public PlanetAPI getPlanetEntity() {
		for (SectorEntityToken entity : getConnectedEntities()) {
			if (entity instanceof PlanetAPI) {
				return (PlanetAPI) entity;
			}
		}
		return null;
	}


	/**
	 * The primary entity is also added to the connected set. When it has a hyperspace location,
	 * that location is copied into the stored location that getLocation falls back on.
	 */
	public void setPrimaryEntity(SectorEntityToken primaryEntity) {
		this.primaryEntity = primaryEntity;
		if (!connectedEntities.contains(primaryEntity)) {
			connectedEntities.add(primaryEntity);
		}
		if (this.primaryEntity != null && 
				this.primaryEntity.getLocationInHyperspace() != null) {
			location.set(this.primaryEntity.getLocationInHyperspace());
		}
	}


	public Set<SectorEntityToken> getConnectedEntities() {
		return connectedEntities;
	}
	
	/**
	 * Orders submarkets by ascending spec order; Collections.sort is stable, so submarkets with
	 * equal order keep their insertion order.
	 */
	private void sortSubmarkets() {
		Collections.sort(submarkets, new Comparator<Submarket>() {
			@Override
			public int compare(Submarket o1, Submarket o2) {
				return new Float(o1.getSpec().getOrder()).compareTo(o2.getSpec().getOrder());
			}
		});
	}


	/**
	 * Unlike the spec-id version, this adds duplicates and does not re-sort; the argument must be
	 * a Submarket or the cast fails.
	 */
	public void addSubmarket(SubmarketAPI submarket) {
		submarkets.add((Submarket) submarket);
	}

	/**
	 * Does nothing if a submarket with this spec id exists; otherwise creates it and keeps the
	 * list sorted.
	 */
	public void addSubmarket(String specId) {
		if (hasSubmarket(specId)) return;
		submarkets.add(new Submarket(this, specId));
		sortSubmarkets();
	}

	public Submarket getSubmarket(String specId) {
		for (Submarket submarket : submarkets) {
			if (submarket.getSpecId().equals(specId)) {
				return submarket;
			}
		}
		return null;
	}

	public boolean hasSubmarket(String specId) {
		for (Submarket submarket : submarkets) {
			if (submarket.getSpecId().equals(specId)) {
				return true;
			}
		}
		return false;
	}

	public List<Submarket> getSubmarkets() {
		return submarkets;
	}
	public List<SubmarketAPI> getSubmarketsCopy() {
		return new ArrayList<SubmarketAPI>(submarkets);
	}

	/**
	 * Removes only the first submarket with this spec id and returns immediately, so the loop
	 * never continues after the list changes.
	 */
	public void removeSubmarket(String specId) {
		for (Submarket submarket : submarkets) {
			if (submarket.getSpecId().equals(specId)) {
				submarkets.remove(submarket);
				sortSubmarkets();
				return;
			}
		}
	}


	public MutableStat getIncomeMult() {
		return incomeMult;
	}
	
	public MutableStat getUpkeepMult() {
		return upkeepMult;
	}
	
	public MutableStat getHazard() {
		return hazard;
	}
	
	public float getHazardValue() {
		float value = hazard.getModifiedValue(); 
		return value;
	}

	public MutableStatWithTempMods getStability() {
		return power;
	}
	
	/**
	 * Clamps to 0 to 10 and rounds: 10.7 gives 10, -2 gives 0 and 4.5 gives 5. advance compares
	 * this rounded value to decide whether to reapply everything.
	 */
	public float getStabilityValue() {
		float stability = getStability().getModifiedValue();
		if (stability < 0) stability = 0;
		if (stability > 10) stability = 10;
		return Math.round(stability);
	}


	public String getFactionId() {
		return factionId;
	}
	
	/**
	 * Looked up once and cached; setFactionId clears the cache.
	 */
	public Faction getFaction() {
		if (cachedFaction == null) {
			cachedFaction = CampaignEngine.getInstance().getFaction(factionId);
		}
		return cachedFaction;
	}


	public void setFactionId(String factionId) {
		this.factionId = factionId;
		cachedFaction = null;
	}


	public MutableMarketStats getStats() {
		return stats;
	}


	public StatBonus getAccessibilityMod() {
		return accessibilityMod;
	}

	/**
	 * Applies accessibilityMod's flat and percent bonuses to the stored base value.
	 */
	public float getAccessibility() {
		return accessibilityMod.computeEffective(accessibility);
	}

	public float getAccessibility(MarketAPI from, boolean includeHostileEffect, boolean useStability) {
		return getAccessibility();
	}

	public float getAccessibility(MarketAPI from, boolean includeHostileEffect, boolean useStability, boolean inHyperspaceFastTravel) {
		return getAccessibility();
	}

	public void setAccessibility(float accessibility) {
		this.accessibility = accessibility;
	}

	public MutableStat getStockpileMult() {
		return stockpileMult;
	}

	public MutableStat getWSImpactMult() {
		return wsImpactMult;
	}

	public StatBonus getIncomingImmigrationMod() {
		return incomingImmigrationMod;
	}

	public StatBonus getOutgoingImmigrationMod() {
		return outgoingImmigrationMod;
	}
	/**
	 * Deserialization hook: fields absent from the saved data are given defaults, the hazard base
	 * is applied again, and the transient indexes are rebuilt.
	 */
	Object readResolve() {
		if (constructionQueue == null) constructionQueue = new ConstructionQueue();
		if (suppressedConditions == null) suppressedConditions = new LinkedHashSet<String>();
		if (incomeMult == null) incomeMult = new MutableStat(1f);
		if (upkeepMult == null) upkeepMult = new MutableStat(1f);
		if (immigrationModifiers == null) immigrationModifiers = new LinkedHashSet<MarketImmigrationModifier>();
		if (transientImmigrationModifiers == null) transientImmigrationModifiers = new LinkedHashSet<MarketImmigrationModifier>();
		if (industries == null) industries =  new ArrayList<Industry>();
		if (accessibilityMod == null) accessibilityMod = new StatBonus();
		if (surveyLevel == null) surveyLevel = SurveyLevel.NONE;
		if (commodities == null) commodities =  new ArrayList<CommodityOnMarket>();
		if (demandData == null) demandData = new MarketDemandData(this);
		if (connectedEntities == null) connectedEntities =  new LinkedHashSet<SectorEntityToken>();
		if (stats == null) stats = new MutableMarketStats();
		if (hazard == null) hazard = new MutableStat(0f);
		hazard.modifyFlat("haz_base", 1, "Base value");
		
		// The indexes must be rebuilt from the saved list before getAllCommodities runs; otherwise
		// getCommodityData would not find saved entries and would add duplicates.
		commodityMap = new HashMap<String, CommodityOnMarket>();
		commoditiesByDemandClass = new HashMap<String, List<CommodityOnMarket>>();
		for (CommodityOnMarket curr : commodities) {
			commodityMap.put(curr.getCommodity().getId(), curr);
			addToDemandClassList(curr);
		}
		
		// Recreates entries for commodities that writeReplace dropped because they were empty, and
		// for any commodity ids absent from the saved data.
		getAllCommodities(); // creates entries for all known commodities
		
		return this;
	}


	public boolean isUseStockpilesForShortages() {
		if (useStockpilesForShortages != null && useStockpilesForShortages) return true;
		return false;
	}
	/**
	 * Stores false as null, matching the null-means-false reading in the getter.
	 */
	public void setUseStockpilesForShortages(boolean useStockpilesForShortages) {
		this.useStockpilesForShortages = useStockpilesForShortages;
		if (!this.useStockpilesForShortages) this.useStockpilesForShortages = null;
	}

	/**
	 * Resets the list and both indexes together; no entries are recreated until getCommodityData
	 * or getAllCommodities is called.
	 */
	public void clearCommodities() {
		commodities = new ArrayList<CommodityOnMarket>();
		commodityMap = new HashMap<String, CommodityOnMarket>();
		commoditiesByDemandClass = new HashMap<String, List<CommodityOnMarket>>();
	}
	
	/**
	 * Serialization saves the returned clone instead of this object. The clone is shallow and
	 * shares every other reference, so it gets its own commodity list before filtering and the
	 * live list is never changed.
	 */
	Object writeReplace() {
		Market marketClone = this.clone();
		marketClone.commodities = new ArrayList<CommodityOnMarket>(commodities);
		
		// drop commodities with nothing available, demanded or supplied
		Iterator<CommodityOnMarket> iter = marketClone.commodities.iterator();
		while (iter.hasNext()) {
			CommodityOnMarket com = iter.next();
			if (com.getAvailable() == 0 && com.getMaxDemand() == 0 &&
					com.getMaxSupply() == 0) {
				iter.remove();
			}
		}
		
		
		// The clone gets its own demand data holding only demands with a non-zero value or
		// stockpile utility; the MarketDemand objects themselves are shared with the live market.
		marketClone.demandData = new MarketDemandData(marketClone);
		
		// keep only demands with a non-zero value or stockpile utility
		for (String id : demandData.getDemands().keySet()) {
			MarketDemand demand = demandData.getDemands().get(id);
			if (demand.getDemandValue() == 0 && demand.getStockpileUtility() == 0) continue;
			marketClone.demandData.getDemands().put(id, demand);
		}
		
		if (isPlanetConditionMarketOnly) {
			marketClone.commodities = null;
			marketClone.demandData = null;
			marketClone.commDirectory = null;
		}

		// An empty suppressed set is saved as null; getSuppressedConditions recreates it on demand
		// after loading.
		if (marketClone.suppressedConditions != null && marketClone.suppressedConditions.isEmpty()) {
			marketClone.suppressedConditions = null;
		}

		return marketClone;
	}
	
	/**
	 * Shallow copy: collections and stat objects are shared with the original.
	 */
	public Market clone() {
		try {
			Market result = (Market) super.clone();
			return result;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	public MutableStat getTariff() {
		return tariff;
	}

	public StatBonus getDemandPriceMod() {
		return demandPriceMod;
	}

	public StatBonus getSupplyPriceMod() {
		return supplyPriceMod;
	}
	
	/**
	 * Creates the list for a demand class on its first commodity, then appends.
	 */
	private void addToDemandClassList(CommodityOnMarket cm) {
		List<CommodityOnMarket> list = commoditiesByDemandClass.get(cm.getCommodity().getDemandClass());
		if (list == null) {
			list = new ArrayList<CommodityOnMarket>();
			commoditiesByDemandClass.put(cm.getCommodity().getDemandClass(), list);
		}
		list.add(cm);
	}

	public Economy getEconomy() {
		return economy;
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
	
	public List<CommodityOnMarket> getCommodities() {
		return commodities;
	}
	
	public List<CommodityOnMarketAPI> getCommoditiesCopy() {
		return new ArrayList<CommodityOnMarketAPI>(commodities);
	}


	public void updatePrices() {
		for (CommodityOnMarket com : commodities) {
			com.updateCalc();
		}
	}


	/**
	 * An unknown class yields a new empty list that is not stored, so adding to it does not affect
	 * the market.
	 */
	public List<CommodityOnMarket> getCommoditiesWithClass(String demandClass) {
		List<CommodityOnMarket> list = commoditiesByDemandClass.get(demandClass);
		if (list == null) {
			list = new ArrayList<CommodityOnMarket>();
		}
		return list;
	}

	public CommodityOnMarket getCommodityData(CommoditySpec commodity) {
		return getCommodityData(commodity.getId());
	}
	
	
	/**
	 * Any commodity id not yet seen gets a new entry registered in the list, the id map and its
	 * demand-class list, so this never returns null.
	 */
	public CommodityOnMarket getCommodityData(String commodityId) {
		CommodityOnMarket data = commodityMap.get(commodityId);
		if (data != null) return data;
		
		// create the entry on first access
		data = new CommodityOnMarket(this, commodityId);
		commodities.add(data);
		commodityMap.put(commodityId, data);
		addToDemandClassList(data);
		return data;
	}


	/**
	 * Stockpile utility is tracked per demand class, so all commodities in the same
	 * demand class share the same stockpile utility value.
	 */
	public float getDemandPrice(String commodityId, double unitsToBuy, boolean forPlayer) {
		// Prices a purchase with no earlier units counted from the same transaction.
		return getDemandPriceAssumingExistingTransaction(commodityId, unitsToBuy, 0, forPlayer);
	}
	
	/**
	 * unitsBeingBought is added to the class's stockpile utility so a later part of a split
	 * purchase is priced as if the earlier part had already happened.
	 */
	public float getDemandPriceAssumingExistingTransaction(String commodityId, double unitsToBuy, double unitsBeingBought, boolean forPlayer) {
		CommodityOnMarket commodity = getCommodityData(commodityId);
		MarketDemand d = demandData.getDemand(commodity.getCommodity().getDemandClass());
		return getDemandPriceAssumingStockpileUtility(commodity, d.getStockpileUtility() + unitsBeingBought, unitsToBuy, forPlayer);
	}
	
	/**
	 * Returns 0 for zero or negative units. Fixed-price commodities pay base price times units
	 * with only the player modifier applied. Otherwise the curve price for adding unitsToBuy times
	 * the commodity's utility, starting at the clamped stockpile utility, is turned into a unit
	 * price, passed through the market and optional player modifiers, multiplied back and floored
	 * with a floor of 1 credit per unit.
	 */
	public float getDemandPriceAssumingStockpileUtility(CommodityOnMarket commodity, double stockpileUtility, double unitsToBuy, boolean forPlayer) {
		if (unitsToBuy <= 0) return 0;
		
		if (commodity.getCommodity().getPriceVariability() == PriceVariability.V0) {
			float price = (float) (unitsToBuy * commodity.getCommodity().getBasePrice());
			if (forPlayer) {
				price = commodity.getPlayerDemandPriceMod().computeEffective(price);
			}
			return price;
		}
		
		if (stockpileUtility < 0) stockpileUtility = 0;
		double unitPrice = commodity.getDemandPrice().getAddPrice(stockpileUtility, unitsToBuy * commodity.getUtilityOnMarket()) / unitsToBuy;
		double price = demandPriceMod.computeEffective((float) unitPrice) * unitsToBuy;
		
		if (forPlayer) {
			price = commodity.getPlayerDemandPriceMod().computeEffective((float)(price / unitsToBuy)) * unitsToBuy;
		}
		
		// Example: 10 units at 12.34 per unit after modifiers give 123.4, floored to 123; at 0.5
		// per unit they give 5, raised to 10.
		if (price < unitsToBuy) price = unitsToBuy;
		price = (float) Math.floor(price);
		
		return (float)price;
	}
	
	
	public float getSupplyPrice(String commodityId, double unitsToBuy, boolean forPlayer) {
		return getSupplyPriceAssumingExistingTransaction(commodityId, unitsToBuy, 0, forPlayer);
	}
	
	public float getSupplyPriceAssumingExistingTransaction(String commodityId, double unitsToBuy, double unitsBeingBought, boolean forPlayer) {
		CommodityOnMarket commodity = getCommodityData(commodityId);
		MarketDemand d = demandData.getDemand(commodity.getCommodity().getDemandClass());
		return getSupplyPriceAssumingStockpileUtility(commodity, d.getStockpileUtility() + unitsBeingBought, unitsToBuy, forPlayer);
	}
	
	/**
	 * Mirrors the demand side, but reads the remove price from the supply curve and uses
	 * supplyPriceMod; zero or negative units also give 0.
	 */
	public float getSupplyPriceAssumingStockpileUtility(CommodityOnMarket commodity, double stockpileUtility, double unitsToBuy, boolean forPlayer) {
		if (unitsToBuy <= 0) return 0;
		
		if (commodity.getCommodity().getPriceVariability() == PriceVariability.V0) {
			float price = (float) (unitsToBuy * commodity.getCommodity().getBasePrice());
			if (forPlayer) {
				price = commodity.getPlayerSupplyPriceMod().computeEffective(price);
			}
			return price;
		}

		if (stockpileUtility < 0) stockpileUtility = 0;
		// The stockpile is never taken as smaller than the utility being removed. Example: utility
		// 2 per unit and 10 units remove 20, so a stockpile of 15 is treated as 20.
		if (stockpileUtility < unitsToBuy * commodity.getUtilityOnMarket()) {
			stockpileUtility = unitsToBuy * commodity.getUtilityOnMarket();
		}
		double unitPrice = commodity.getSupplyPrice().getRemovePrice(stockpileUtility, unitsToBuy * commodity.getUtilityOnMarket()) / unitsToBuy;
		double price = supplyPriceMod.computeEffective((float) unitPrice) * unitsToBuy;
		if (forPlayer) {
			// The player price is built from the supply-modded unit price, as on the demand side.
			price = commodity.getPlayerSupplyPriceMod().computeEffective((float)(price / unitsToBuy)) * unitsToBuy;
		}
		
		// At least 1 credit per unit, then floored to whole credits.
		if (price < unitsToBuy) price = unitsToBuy;
		price = Math.floor(price);
		
		return (float)price;
	}
	



	public MarketDemandData getDemandData() {
		return demandData;
	}

	
	/**
	 * Market name in bold markup followed by one line per commodity entry.
	 */
	@Override
	public String toString() {
		String result = "Market: <b>" + getName() + "</b>\n\n";
		
		for (CommodityOnMarket com : commodities) {
			result += com.toString() + "\n";
		}
		
		return result;
	}

	/**
	 * Uses the primary entity's hyperspace location when a primary entity is set, otherwise the
	 * stored location.
	 */
	public Vector2f getLocation() {
		SectorEntityToken primary = getPrimaryEntity();
		if (primary == null) return location;
		return primary.getLocationInHyperspace();
	}
	
	public Vector2f getSimDisplayLocation() {
		return simDisplayLocation;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}


	/**
	 * Walks every known commodity id, creating entries as a side effect; a commodity is added once
	 * even if several tags match, and passing no tags gives an empty list.
	 */
	public List<CommodityOnMarketAPI> getCommoditiesWithTags(String... tags) {
		Set<String> ids = CommodityStore.getCommoditySpecMap().keySet();
		List<String> idList = new ArrayList<String>(ids);
		
		List<CommodityOnMarketAPI> result = new ArrayList<CommodityOnMarketAPI>();
		for (String id : idList) {
			CommodityOnMarket c = getCommodityData(id);
			for (String tag : tags) {
				if (c.getCommodity().hasTag(tag)) {
					result.add(c);
					break;
				}
			}
		}
		return result;
	}
	
	public List<CommodityOnMarketAPI> getCommoditiesWithTag(String tag) {
		Set<String> ids = CommodityStore.getCommoditySpecMap().keySet();
		List<String> idList = new ArrayList<String>(ids);
		
		List<CommodityOnMarketAPI> result = new ArrayList<CommodityOnMarketAPI>();
		for (String id : idList) {
			CommodityOnMarket c = getCommodityData(id);
			if (c.getCommodity().hasTag(tag)) {
				result.add(c);
			}
		}
		return result;
	}
	
	/**
	 * Also ensures every known commodity has an entry, which the constructor and readResolve rely
	 * on.
	 */
	public List<CommodityOnMarketAPI> getAllCommodities() {
		Set<String> ids = CommodityStore.getCommoditySpecMap().keySet();
		List<String> idList = new ArrayList<String>(ids);
		
		List<CommodityOnMarketAPI> result = new ArrayList<CommodityOnMarketAPI>();
		for (String id : idList) {
			CommodityOnMarket c = getCommodityData(id);
			result.add(c);
		}
		return result;
	}
	
	public MarketDemand getDemand(String demandClass) {
		return getDemandData().getDemand(demandClass);
	}
	
	/**
	 * Only primary commodity specs are visited, and the tag is tested on the demand's base
	 * commodity rather than on the spec being iterated.
	 */
	public List<MarketDemandAPI> getDemandWithTag(String tag) {
		Set<String> ids = CommodityStore.getCommoditySpecMap().keySet();
		List<String> idList = new ArrayList<String>(ids);
		
		List<MarketDemandAPI> result = new ArrayList<MarketDemandAPI>();
		for (String id : idList) {
			CommoditySpec spec = CommodityStore.getCommoditySpec(id);
			if (!spec.isPrimary()) continue;
			MarketDemand d = getDemand(spec.getDemandClass());
			if (d.getBaseCommodity().hasTag(tag)) {
				result.add(d);
			}
		}
		
		return result;
	}
	
	/**
	 * Fills in ids missing from the cache in list order, skipping existing keys, so the first
	 * condition with a given id wins.
	 */
	private Map<String, MarketConditionAPI> getConditionsCache() {
		if (conditionsCache == null) {
			conditionsCache = new HashMap<String, MarketConditionAPI>();
		}
		for (MarketConditionAPI cond : getConditions()) {
			if (conditionsCache.containsKey(cond.getId())) {
				continue;
			}
			conditionsCache.put(cond.getId(), cond);
		}
		
		return conditionsCache;
	}
	
	private void resetCache() {
		conditionsCache = null;
	}
	
	public SurveyLevel getSurveyLevel() {
		return surveyLevel;
	}

	public void setSurveyLevel(SurveyLevel surveyLevel) {
		this.surveyLevel = surveyLevel;
	}

	public List<MarketConditionAPI> getConditions() {
		return conditions;
	}

	/**
	 * Returns the first condition with this id, or null.
	 */
	public MarketConditionAPI getCondition(String id) {
		return getConditionsCache().get(id);
	}
	
	public void setRetainSuppressedConditionsSetWhenEmpty(Boolean retainSuppressedConditionsSetWhenEmpty) {
		this.retainSuppressedConditionsSetWhenEmpty = retainSuppressedConditionsSetWhenEmpty;
	}

	public LinkedHashSet<String> getSuppressedConditions() {
		if (suppressedConditions == null) {
			this.suppressedConditions = new LinkedHashSet<String>();
		}
		return suppressedConditions;
	}
	
	/**
	 * A null set means nothing is suppressed.
	 */
	public boolean isConditionSuppressed(String id) {
		if (suppressedConditions == null || !suppressedConditions.contains(id)) {
			return false;
		}
		return true;
	}


	public void suppressCondition(String id) {
		getSuppressedConditions().add(id);
	}
	
	/**
	 * Once the set empties it is dropped to null unless retainSuppressedConditionsSetWhenEmpty is
	 * explicitly true.
	 */
	public void unsuppressCondition(String id) {
		if (suppressedConditions == null || suppressedConditions.isEmpty()) return;
		suppressedConditions.remove(id);

		if (suppressedConditions.isEmpty() && 
				(retainSuppressedConditionsSetWhenEmpty == null || !retainSuppressedConditionsSetWhenEmpty)) {
			suppressedConditions = null;
		}
	}

	public void setSuppressedConditions(LinkedHashSet<String> suppressedConditions) {
		this.suppressedConditions = suppressedConditions;
	}

	public String addCondition(String id) {
		return addCondition(id, null);
	}
	/**
	 * Always adds a new instance, so one id may appear several times; hasCondition and
	 * getCondition see the first, while the specific methods use the returned plugin-modification
	 * id. Params are set before apply, apply is skipped for suppressed ids, and a generation spec
	 * marks the condition surveyed unless it requires a survey.
	 */
	public String addCondition(String id, Object params) {
		MarketCondition cond = new MarketCondition(id, this);
		conditions.add(cond);
		resetCache();
		if (params != null) {
			cond.getPlugin().setParam(params);
		}
		if (!isConditionSuppressed(id)) {
			cond.getPlugin().apply(cond.getIdForPluginModifications());
		}
		ConditionGenDataSpec spec = cond.getGenSpec();
		if (spec != null) {
			cond.setSurveyed(!spec.isRequiresSurvey());
		}
		return cond.getIdForPluginModifications();
	}
	/**
	 * Adds an existing condition without applying its plugin or changing its survey state.
	 */
	public void addCondition(MarketConditionAPI condition) {
		this.conditions.add(condition);
		resetCache();
	}
	/**
	 * True if any condition with this id exists.
	 */
	public boolean hasCondition(String id) {
		return getConditionsCache().containsKey(id);
	}
	
	public boolean hasSpecificCondition(String id) {
		for (MarketConditionAPI cond : conditions) {
			if (cond.getIdForPluginModifications().equals(id)) return true;
		}
		return false;
	}
	
	public MarketConditionAPI getFirstCondition(String id) {
		return getConditionsCache().get(id);
	}
	
	public MarketConditionAPI getSpecificCondition(String id) {
		for (MarketConditionAPI cond : conditions) {
			if (cond.getIdForPluginModifications().equals(id)) return cond;
		}
		return null;
	}
	
	/**
	 * Iterates a copy; every condition is unapplied, but only surveyed, unsuppressed ones are
	 * applied again.
	 */
	public void reapplyConditions() {
		for (MarketConditionAPI mc : new ArrayList<MarketConditionAPI>(conditions)) {
			mc.getPlugin().unapply(mc.getIdForPluginModifications());
			if (mc.isSurveyed() && !isConditionSuppressed(mc.getId())) {
				mc.getPlugin().apply(mc.getIdForPluginModifications());
			}
		}
	}
	
	/**
	 * Looks up by plugin-modification id; unlike reapplyConditions, it reapplies without checking
	 * the survey state.
	 */
	public void reapplyCondition(String id) {
		MarketConditionAPI mc = getSpecificCondition(id);
		if (mc != null) {
			mc.getPlugin().unapply(mc.getIdForPluginModifications());
			if (!isConditionSuppressed(mc.getId())) {
				mc.getPlugin().apply(mc.getIdForPluginModifications());
			}
		}
	}
	
	/**
	 * Removes and unapplies every condition with this id, not just the first.
	 */
	public void removeCondition(String id) {
		for (Iterator<MarketConditionAPI> iter = conditions.iterator(); iter.hasNext();) {
			MarketConditionAPI mc = iter.next();
			if (mc.getId().equals(id)) {
				mc.getPlugin().unapply(mc.getIdForPluginModifications());
				iter.remove();
				resetCache();
			}
		}
	}

	/**
	 * Removes only the first condition with this plugin-modification id, then stops.
	 */
	public void removeSpecificCondition(String id) {
		for (Iterator<MarketConditionAPI> iter = conditions.iterator(); iter.hasNext();) {
			MarketConditionAPI mc = iter.next();
			if (mc.getIdForPluginModifications().equals(id)) {
				mc.getPlugin().unapply(mc.getIdForPluginModifications());
				iter.remove();
				resetCache();
				return;
			}
		}
	}
	
	/**
	 * In a free port nothing is illegal; otherwise the market faction's rule decides.
	 */
	public boolean isIllegal(String commodityId) {
		if (isFreePort()) return false;
		
		Faction faction = this.getFaction();
		return faction.isIllegal(commodityId);
	}
	public boolean isIllegal(CommodityOnMarketAPI commodity) {
		if (isFreePort()) return false;
		
		Faction faction = this.getFaction();
		return faction.isIllegal(commodity.getId());
	}

	public void updatePriceMult() {
		CampaignEngine.getInstance().getEconomy().updatePriceMult(this);
	}


	public float pickShipAndAddToFleet(String roleId, FactionAPI.ShipPickParams params, CampaignFleetAPI targetFleet) {
		Faction faction = getFaction();
		return faction.pickShipAndAddToFleet(roleId, params, targetFleet);
	}
	
	public float pickShipAndAddToFleet(String roleId, String factionId, FactionAPI.ShipPickParams params, CampaignFleetAPI targetFleet) {
		FactionAPI faction = Global.getSector().getFaction(factionId);
		return faction.pickShipAndAddToFleet(roleId, params, targetFleet);
	}
	
	/**
	 * Resolves the faction through the sector by factionId each call rather than through the
	 * cached faction.
	 */
	public List<ShipRolePick> pickShipsForRole(String roleId, FactionAPI.ShipPickParams params, Random randomToUse, ShipFilter filter) {
		return ((Faction) Global.getSector().getFaction(factionId)).pickShip(roleId, params, filter, randomToUse);
	}
	
	public List<ShipRolePick> pickShipsForRole(String roleId, String factionId, FactionAPI.ShipPickParams params, Random randomToUse, ShipFilter filter) {
		return ((Faction) Global.getSector().getFaction(factionId)).pickShip(roleId, params, filter, randomToUse);
	}
	
	public float getShipQualityFactor() {
		return Misc.getShipQuality(this);
	}



	/**
	 * Null when there is no primary entity or its containing location is not a star system.
	 */
	public StarSystemAPI getStarSystem() {
		SectorEntityToken entity = getPrimaryEntity();
		if (entity != null && entity.getContainingLocation() instanceof StarSystemAPI) {
			return (StarSystemAPI) entity.getContainingLocation();
		}
		return null;
	}



	public LocationAPI getContainingLocation() {
		SectorEntityToken entity = getPrimaryEntity();
		if (entity == null) {
			return null;
		}
		return entity.getContainingLocation();
	}



	/**
	 * With no primary entity, falls back to getLocation, which returns the stored location.
	 */
	public Vector2f getLocationInHyperspace() {
		SectorEntityToken entity = getPrimaryEntity();
		if (entity == null) {
			return getLocation();
		}
		return entity.getLocationInHyperspace();
	}



	public boolean isPlanetConditionMarketOnly() {
		return isPlanetConditionMarketOnly;
	}

	public void setPlanetConditionMarketOnly(boolean isPlanetConditionMarketOnly) {
		this.isPlanetConditionMarketOnly = isPlanetConditionMarketOnly;
	}

	/**
	 * Builds a condition-only market with the same id, name and size in the engine's economy.
	 * Conditions are re-added by id with their survey flags, using the returned
	 * plugin-modification id to find each new instance; memory is shared without a fact refresh,
	 * and survey level and primary entity are copied. Industries, submarkets and people are not
	 * carried over.
	 */
	public PlanetConditionMarket convertToCondition() {
		PlanetConditionMarket planet = new PlanetConditionMarket(id, name, getSize(), CampaignEngine.getInstance().getEconomy());
		for (MarketConditionAPI cond : getConditions()) {
			MarketConditionAPI spec = planet.getSpecificCondition(planet.addCondition(cond.getId()));
			spec.setSurveyed(cond.isSurveyed());
		}
		planet.setMemory(getMemoryWithoutUpdate());
		planet.setSurveyLevel(getSurveyLevel());
		planet.setPrimaryEntity(getPrimaryEntity());
		return planet;
	}



	public boolean isForceNoConvertOnSave() {
		return forceNoConvertOnSave;
	}

	public void setForceNoConvertOnSave(boolean forceNoConvertOnSave) {
		this.forceNoConvertOnSave = forceNoConvertOnSave;
	}

	/**
	 * Results are cached per other faction id and reused until clearHostileCache is called.
	 */
	public boolean isHostile(MarketAPI other) {
		if (hostileCache == null) {
			hostileCache = new HashMap<String, Boolean>();
		}
		String factionId = other.getFactionId();
		Boolean known = hostileCache.get(factionId);
		if (known != null) return known;
		
		known = getFaction().isHostileToFast(other.getFactionId());
		hostileCache.put(factionId, known);
		return known;
	}


	public void clearHostileCache() {
		if (hostileCache != null) {
			hostileCache.clear();
		}
	}

	/**
	 * Sum of each industry's modified upkeep.
	 */
	public float getIndustryUpkeep() {
		float sum = 0;
		for (Industry ind : industries) {
			sum += ind.getUpkeep().getModifiedValue();
		}
		return sum;
	}
	
	/**
	 * Sum of each industry's modified income.
	 */
	public float getIndustryIncome() {
		float sum = 0;
		for (Industry ind : industries) {
			sum += ind.getIncome().getModifiedValue();
		}
		return sum;
	}

	/**
	 * Sums the export income of every commodity entry.
	 */
	public float getExportIncome(boolean playerView) {
		float export = 0;
		for (CommodityOnMarketAPI com : getCommodities()) {
			export += com.getExportIncome();
		}
		
		return export;
	}
	/**
	 * Example: industry income 10000 plus exports 5000 minus upkeep 4000 gives 11000, less the
	 * shortage cost when stockpiles cover shortages and the incentive cost when incentives are on.
	 */
	public float getNetIncome() {
		float income = getIndustryIncome() + getExportIncome(true);
		float upkeep = getIndustryUpkeep();
		
		return income - upkeep
				- (isUseStockpilesForShortages() ? getShortageCounteringCost() : 0)
				- (isImmigrationIncentivesOn() ? getImmigrationIncentivesCost() : 0);
	}
	
	public float getGrossIncome() {
		float income = getIndustryIncome() + getExportIncome(true);
		return income;
	}
	/**
	 * The hazard penalty is negated and added to INCENTIVE_POINTS_EXTRA, and the total is priced
	 * at INCENTIVE_CREDITS_PER_POINT.
	 */
	public float getImmigrationIncentivesCost() {
		float points = -CoreImmigrationPluginImpl.getImmigrationHazardPenalty(this) + 
				 CoreImmigrationPluginImpl.INCENTIVE_POINTS_EXTRA;
		
		return points * CoreImmigrationPluginImpl.INCENTIVE_CREDITS_PER_POINT;
	}
	
	/**
	 * Zero unless the local resources submarket uses LocalResourcesSubmarketPlugin.
	 */
	public float getShortageCounteringCost() {
		SubmarketPlugin plugin = Misc.getLocalResources(this);
		if (plugin instanceof LocalResourcesSubmarketPlugin) {
			return ((LocalResourcesSubmarketPlugin) plugin).getEstimatedShortageCounteringCostPerMonth();
		}
		return 0;
	}


	public boolean hasWaystation() {
		return hasWaystation;
	}
	
	public void setHasWaystation(boolean hasWaystation) {
		this.hasWaystation = hasWaystation;
	}

	/**
	 * Reads the same flag as hasWaystation.
	 */
	public boolean isWaystation() {
		return hasWaystation;
	}

	/**
	 * Created once on first access, seeded with this market's faction at the immigration plugin's
	 * weight for the current size, and then kept.
	 */
	public PopulationComposition getPopulation() {
		if (population == null) {
			ImmigrationPlugin plugin = Misc.getImmigrationPlugin(this);
			population = new PopulationComposition();
			population.add(getFactionId(), plugin.getWeightForMarketSize(getSize()));
			population.updateWeight();
		}
		return population;
	}


	public boolean wasIncomingSetBefore() {
		if (incoming != null) return true;
		return false;
	}

	/**
	 * When unset, returns a new empty composition that is not stored, so changes to it are lost;
	 * wasIncomingSetBefore tells the two cases apart.
	 */
	public PopulationComposition getIncoming() {
		if (incoming == null) {
			return new PopulationComposition();
		}
		return incoming;
	}


	public void setPopulation(PopulationComposition population) {
		this.population = population;
	}

	public void setIncoming(PopulationComposition incoming) {
		this.incoming = incoming;
	}

	public LinkedHashSet<MarketImmigrationModifier> getImmigrationModifiers() {
		return immigrationModifiers;
	}

	public LinkedHashSet<MarketImmigrationModifier> getTransientImmigrationModifiers() {
		return transientImmigrationModifiers;
	}
		
	/**
	 * Adding a modifier already in the set has no effect and insertion order is kept.
	 */
	public void addImmigrationModifier(MarketImmigrationModifier modifier) {
		immigrationModifiers.add(modifier);
	}
	
	public void removeImmigrationModifier(MarketImmigrationModifier modifier) {
		immigrationModifiers.remove(modifier);
	}
	
	public void addTransientImmigrationModifier(MarketImmigrationModifier modifier) {
		transientImmigrationModifiers.add(modifier);
	}
	
	public void removeTransientImmigrationModifier(MarketImmigrationModifier modifier) {
		transientImmigrationModifiers.remove(modifier);
	}

	/**
	 * Persistent modifiers come first, then transient ones; a modifier present in both sets
	 * appears twice.
	 */
	public List<MarketImmigrationModifier> getAllImmigrationModifiers() {
		List<MarketImmigrationModifier> result = new ArrayList<MarketImmigrationModifier>();
		result.addAll(immigrationModifiers);
		result.addAll(transientImmigrationModifiers);
		return result;
	}


	public boolean isAllowImport() {
		return allowImport;
	}
	public void setAllowImport(boolean allowImport) {
		this.allowImport = allowImport;
	}


	public boolean isAllowExport() {
		return allowExport;
	}
	public void setAllowExport(boolean allowExport) {
		this.allowExport = allowExport;
	}
	
	public float getIncentiveCredits() {
		return incentiveCredits;
	}

	public void setIncentiveCredits(float incentiveCredits) {
		this.incentiveCredits = incentiveCredits;
	}
	
	public boolean isFreePort() {
		return isFreePort;
	}
	
	/**
	 * Does nothing when the state is unchanged. Turning it on adds the "free_market" condition
	 * with param true only if absent; turning it off removes every condition with that id.
	 */
	public void setFreePort(boolean isFreePort) {
		if (isFreePort() == isFreePort) return;
		
		this.isFreePort = isFreePort;

		String cid = "free_market";
		if (isFreePort) {
			if (!hasCondition(cid)) {
				addCondition(cid, true);
			}
		} else {
			removeCondition(cid);
		}
	}

	/**
	 * The closed state is the presence of the "closed_immigration" condition, not a stored field.
	 */
	public boolean isImmigrationClosed() {
		return hasCondition("closed_immigration");
	}


	/**
	 * Does nothing when unchanged; otherwise adds the condition with param true or removes every
	 * instance of it.
	 */
	public void setImmigrationClosed(boolean closed) {
		if (isImmigrationClosed() == closed) return;
		
		String cid = "closed_immigration";
		if (closed) {
			addCondition(cid, true);
		} else {
			removeCondition(cid);
		}
		
	}


	public boolean hasTag(String tag) {
		if (tags == null) return false;
		return tags.contains(tag);
	}
	public void addTag(String tag) {
		if (tags == null) tags = new HashSet<String>();
		tags.add(tag);
	}
	public void removeTag(String tag) {
		if (tags == null) return;
		tags.remove(tag);
		if (tags.isEmpty()) {
			tags = null;
		}
	}
	/**
	 * With no tags, returns a new empty list that is not connected to the market; otherwise the
	 * live set.
	 */
	public Collection<String> getTags() {
		if (tags == null) return new ArrayList<String>();
		return tags;
	}


	/**
	 * Leaves an empty set in place, unlike removeTag, which drops the set to null once it empties.
	 */
	public void clearTags() {
		if (tags != null) tags.clear();
	}


	@Override
	public String getOnOrAt() {
		// "at" for a primary entity tagged as a station, "on" otherwise, including when there is
		// no primary entity.
		if (getPrimaryEntity() != null && getPrimaryEntity().hasTag("station")) {
			return "at";
		}
		return "on";
	}


	public Color getTextColorForFactionOrPlanet() {
		// Condition-only markets with a connected planet use the planet's icon color at full
		// alpha; all others use the faction's base UI color.
		if (isPlanetConditionMarketOnly()) {
			PlanetAPI planet = getPlanetEntity();
			if (planet != null) {
				return ColorUtil.withAlpha(planet.getSpec().getIconColor(), 255);
			}
		}
		return getFaction().getBaseUIColor();
	}


	/**
	 * Darker, and alpha 175, so good for color coding planets/etc.
	 */
	public Color getDarkColorForFactionOrPlanet() {
		// Condition-only markets use the planet icon color scaled by 0.4; without a connected
		// planet, or for other markets, the faction's dark UI color is used.
		if (isPlanetConditionMarketOnly()) {
			PlanetAPI planet = getPlanetEntity();
			if (planet != null) {
				return ColorUtil.withAlpha(ColorUtil.scaleColor(planet.getSpec().getIconColor(), 0.4f), 175);
			}
		}
		return getFaction().getDarkUIColor();
	}



	public boolean isHidden() {
		if (hidden != null && hidden) return true;
		return false;
	}


	/**
	 * Only true is stored; false becomes null and both read as not hidden.
	 */
	public void setHidden(Boolean hidden) {
		if (hidden != null && !hidden) {
			hidden = null;
		}
		this.hidden = hidden;
	}


	public boolean isInvalidMissionTarget() {
		if (invalidMissionTarget != null && invalidMissionTarget) return true;
		return false;
	}


	public void setInvalidMissionTarget(Boolean invalidMissionTarget) {
		if (invalidMissionTarget != null && !invalidMissionTarget) {
			invalidMissionTarget = null;
		}
		this.invalidMissionTarget = invalidMissionTarget;
	}


	public boolean isImmigrationIncentivesOn() {
		if (incentives != null && incentives) return true;
		return false;
	}


	public void setImmigrationIncentivesOn(Boolean incentives) {
		if (incentives != null && !incentives) {
			incentives = null;
		}
		this.incentives = incentives;
	}

}
