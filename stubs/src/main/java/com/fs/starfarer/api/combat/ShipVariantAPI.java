/* Stand-in for the maker's modding API: a ship variant (a hull's loadout). */
package com.fs.starfarer.api.combat;

public interface ShipVariantAPI {
	String getHullVariantId();
	boolean isStockVariant();
	boolean hasHullMod(String id);
}
