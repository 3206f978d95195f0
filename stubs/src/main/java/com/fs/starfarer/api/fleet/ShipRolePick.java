/* Stand-in for the maker's modding API: a ship picked for a fleet role, by variant. */
package com.fs.starfarer.api.fleet;

public class ShipRolePick {
	public String variantId;

	public ShipRolePick(String variantId) {
		this.variantId = variantId;
	}
}
