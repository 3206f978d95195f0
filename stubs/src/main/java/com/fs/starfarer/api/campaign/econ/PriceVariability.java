/* Stand-in for the maker's modding API: how much a commodity's price moves with supply and demand (V0: a fixed price). */
package com.fs.starfarer.api.campaign.econ;

public enum PriceVariability {
	V0,
	V1,
}
