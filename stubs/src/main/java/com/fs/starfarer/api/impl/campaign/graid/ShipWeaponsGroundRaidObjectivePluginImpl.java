/* Stand-in for the maker's modding API implementation: the cargo space that one weapon takes,
 * by weapon size (the raid objective itself is not part of this program). */
package com.fs.starfarer.api.impl.campaign.graid;

public class ShipWeaponsGroundRaidObjectivePluginImpl {
	public static float CARGO_SPACE_PER_SMALL = 2f;
	public static float CARGO_SPACE_PER_MEDIUM = 4f;
	public static float CARGO_SPACE_PER_LARGE = 8f;
}
