/* Stand-in for the maker's modding API: a faction and its standing with the others. */
package com.fs.starfarer.api.campaign;

public interface FactionAPI {

	/** How ships are picked for a role; the picks here take no options. */
	public static class ShipPickParams {
	}

	float pickShipAndAddToFleet(String roleId, ShipPickParams params, CampaignFleetAPI targetFleet);
	String getId();
	java.awt.Color getColor();
	java.awt.Color getSecondaryUIColor();
	int getSecondarySegments();
	boolean isPlayerFaction();
	boolean isHostileTo(FactionAPI other);
}
