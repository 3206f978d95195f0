/*
 * Builds one commodity record from a row of the commodities table, reading each column once in the
 * constructor and only handing the stored values back afterwards. Rows reach it from
 * ResourceLoaderState.readCSV, whose rows hold every header column as text, with an empty string
 * for a blank cell. The tags become a set that hasTag checks.
 */
package com.fs.starfarer.loading;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.campaign.econ.PriceVariability;

/**
 * A commodity, read from a row of data/campaign/commodities.csv: its demand class, base price,
 * utility per unit, the size of one economy unit, its tier and tags.
 */
public class CommoditySpec implements CommoditySpecAPI {

	private String id;
	private String name;
	private String demandClass;
	private float basePrice;
	private float utility;
	private float econUnit;
	private float economyTier;
	private boolean primary;
	private PriceVariability priceVariability;
	private Set<String> tags = new LinkedHashSet<String>();
	private float cargoSpace;
	private float stackSize;
	private float order;
	private String soundId;
	private String soundIdDrop;

	/**
	 * Each column of the table is present in the row, so an optString default such as the one for
	 * name only applies when the table has no such column at all.
	 */
	public CommoditySpec(JSONObject row) {
		id = row.getString("id");
		name = row.optString("name", id);
		demandClass = row.optString("demand_class", id);
		// A blank cell still reads as "", so the fallback to the id is made by hand: for id "food"
		// with an empty demand_class cell, the demand class is "food".
		if (demandClass.isEmpty()) demandClass = id;
		basePrice = (float) row.optDouble("base_price", 0);
		utility = (float) row.optDouble("utility", 1);
		econUnit = (float) row.optDouble("econ_unit", 1);
		economyTier = (float) row.optDouble("economy_tier", 0);
		primary = row.optBoolean("primary", true);
		String pv = row.optString("price_variability", "");
		// Any text other than blank must match a PriceVariability constant exactly; otherwise
		// valueOf throws and the load stops.
		priceVariability = pv.isEmpty() ? PriceVariability.V1 : PriceVariability.valueOf(pv);
		// For "a, b,,b" the tags are {a, b}: each piece is trimmed, blank pieces are dropped,
		// repeats are kept once, and the first-seen order is kept.
		for (String tag : row.optString("tags", "").split(",")) {
			if (!tag.trim().isEmpty()) tags.add(tag.trim());
		}
		cargoSpace = (float) row.optDouble("cargo_space", 1);
		// When the table has no stack_size column, a stack holds 100 units.
		stackSize = (float) row.optDouble("stack_size", 100);
		order = (float) row.optDouble("order", 0);
		soundId = row.optString("sound_id", "ui_cargo_default");
		soundIdDrop = row.optString("sound_id_drop", "ui_cargo_default_drop");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDemandClass() {
		return demandClass;
	}

	public float getBasePrice() {
		return basePrice;
	}

	public float getUtility() {
		return utility;
	}

	public float getEconUnit() {
		return econUnit;
	}

	public float getEconomyTier() {
		return economyTier;
	}

	public boolean isPrimary() {
		return primary;
	}

	public PriceVariability getPriceVariability() {
		return priceVariability;
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	/** Cargo space taken by one unit; personnel and fuel take none. */
	public float getCargoSpace() {
		return cargoSpace;
	}

	/** Units in one full cargo stack. */
	public float getStackSize() {
		return stackSize;
	}

	/** Place in the cargo display order. */
	public float getOrder() {
		return order;
	}

	public String getSoundId() {
		return soundId;
	}

	public String getSoundIdDrop() {
		return soundIdDrop;
	}
}
