/* Stand-in for the maker's modding API: a market (colony, station or a planet's conditions), as the engine's markets implement it. */
package com.fs.starfarer.api.campaign.econ;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.MutableStatWithTempMods;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.ShipFilter;
import com.fs.starfarer.api.fleet.ShipRolePick;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.impl.campaign.population.PopulationComposition;

public interface MarketAPI {

	/**
	 * Only NONE in this stub; the game's enum also has SEEN, PRELIMINARY and FULL.
	 */
	public static enum SurveyLevel {
		NONE,
	}

	/**
	 * Empty in this stub, unlike the game's enum, which has LOCAL and REMOTE.
	 */
	public static enum MarketInteractionMode {
	}

	String getId();
	String getFactionId();
	FactionAPI getFaction();
	int getSize();
	SectorEntityToken getPrimaryEntity();
	void setPrimaryEntity(SectorEntityToken primaryEntity);
	boolean hasCondition(String id);
	MemoryAPI getMemoryWithoutUpdate();
	List<PersonAPI> getPeopleCopy();
	LocationAPI getContainingLocation();
	Vector2f getLocation();
	void advance(float amount);
	void updatePrices();
	List<CommodityOnMarketAPI> getAllCommodities();
	List<MarketConditionAPI> getConditions();
	void reapplyConditions();
	boolean isPlanetConditionMarketOnly();
	CommodityOnMarketAPI getCommodityData(String commodityId);
	MarketDemandAPI getDemand(String demandClass);
	MutableStat getHazard();
	float getHazardValue();
	MutableStatWithTempMods getStability();
	float getStabilityValue();
	SubmarketAPI getSubmarket(String specId);
	List<Industry> getIndustries();
	void addIndustry(String id);

	Collection<String> getTags();
	boolean hasTag(String tag);
	void addTag(String tag);
	void removeTag(String tag);
	void clearTags();

	Color getDarkColorForFactionOrPlanet();
	Color getTextColorForFactionOrPlanet();
	String getOnOrAt();
	boolean isInHyperspace();
	boolean isHidden();
	void setHidden(Boolean hidden);
	boolean isInvalidMissionTarget();
	void setInvalidMissionTarget(Boolean invalidMissionTarget);

	ConstructionQueue getConstructionQueue();
	Industry instantiateIndustry(String industryId);
	void addIndustry(String id, List<String> params);
	boolean hasFunctionalIndustry(String id);
	float getIndustryIncome();
	float getIndustryUpkeep();
	float getExportIncome(boolean playerView);
	float getGrossIncome();
	float getNetIncome();
	MutableStat getIncomeMult();
	MutableStat getUpkeepMult();
	MutableStat getStockpileMult();
	MutableStat getWSImpactMult();
	boolean isUseStockpilesForShortages();
	void setUseStockpilesForShortages(boolean useStockpilesForShortages);
	float getShortageCounteringCost();
	void clearCommodities();

	PersonAPI getAdmin();
	void setAdmin(PersonAPI admin);
	boolean isPlayerOwned();
	void setPlayerOwned(boolean playerOwned);
	float getPrevStability();
	float getDaysInExistence();
	void setDaysInExistence(float days);
	String getEconGroup();
	void setEconGroup(String econGroup);

	StatBonus getAccessibilityMod();
	float getAccessibility();
	float getAccessibility(MarketAPI from, boolean includeHostileEffect, boolean useStability);
	float getAccessibility(MarketAPI from, boolean includeHostileEffect, boolean useStability, boolean inHyperspaceFastTravel);
	void setAccessibility(float accessibility);
	boolean hasSpaceport();
	void setHasSpaceport(boolean hasSpaceport);
	boolean hasWaystation();
	boolean isWaystation();
	void setHasWaystation(boolean hasWaystation);

	PopulationComposition getPopulation();
	void setPopulation(PopulationComposition population);
	PopulationComposition getIncoming();
	void setIncoming(PopulationComposition incoming);
	boolean wasIncomingSetBefore();
	LinkedHashSet<MarketImmigrationModifier> getImmigrationModifiers();
	LinkedHashSet<MarketImmigrationModifier> getTransientImmigrationModifiers();
	List<MarketImmigrationModifier> getAllImmigrationModifiers();
	void addImmigrationModifier(MarketImmigrationModifier modifier);
	void removeImmigrationModifier(MarketImmigrationModifier modifier);
	void addTransientImmigrationModifier(MarketImmigrationModifier modifier);
	void removeTransientImmigrationModifier(MarketImmigrationModifier modifier);
	StatBonus getIncomingImmigrationMod();
	StatBonus getOutgoingImmigrationMod();
	boolean isImmigrationClosed();
	void setImmigrationClosed(boolean closed);
	boolean isImmigrationIncentivesOn();
	void setImmigrationIncentivesOn(Boolean incentives);
	float getImmigrationIncentivesCost();
	float getIncentiveCredits();
	void setIncentiveCredits(float incentiveCredits);
	boolean isAllowImport();
	void setAllowImport(boolean allowImport);
	boolean isAllowExport();
	void setAllowExport(boolean allowExport);
	boolean isFreePort();
	void setFreePort(boolean isFreePort);

	void addSubmarket(SubmarketAPI submarket);
	void addCondition(MarketConditionAPI condition);
	LinkedHashSet<String> getSuppressedConditions();
	void setSuppressedConditions(LinkedHashSet<String> suppressedConditions);
	void setRetainSuppressedConditionsSetWhenEmpty(Boolean retain);
	boolean isConditionSuppressed(String id);
	void suppressCondition(String id);
	void unsuppressCondition(String id);

	float pickShipAndAddToFleet(String roleId, FactionAPI.ShipPickParams params, CampaignFleetAPI targetFleet);
	float pickShipAndAddToFleet(String roleId, String factionId, FactionAPI.ShipPickParams params, CampaignFleetAPI targetFleet);
	List<ShipRolePick> pickShipsForRole(String roleId, FactionAPI.ShipPickParams params, Random random, ShipFilter filter);
	List<ShipRolePick> pickShipsForRole(String roleId, String factionId, FactionAPI.ShipPickParams params, Random random, ShipFilter filter);
}
