/* Stand-in for the maker's modding API: creates campaign objects for scripts and mods. */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

public interface FactoryAPI {
	FleetMemberAPI createFleetMember(FleetMemberType memberType, String variantOrWingId);
	JumpPointAPI createJumpPoint(String destinationName, String customId);
	MarketAPI createConditionMarket(String id, String name, int size);
}
