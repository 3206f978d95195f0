/* Stand-in for the maker's modding API: one commodity's imports and exports at one market. */
package com.fs.starfarer.api.campaign.econ;

public interface CommodityFlowAPI {
}
