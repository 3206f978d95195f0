/* Stand-in for the maker's modding API implementation: ids of ranks and posts, named per faction
 * in its .faction file. */
package com.fs.starfarer.api.impl.campaign.ids;

public class Ranks {
	public static final String SPACE_COMMANDER = "spaceCommander";
	public static final String POST_FLEET_COMMANDER = "fleetCommander";
}
