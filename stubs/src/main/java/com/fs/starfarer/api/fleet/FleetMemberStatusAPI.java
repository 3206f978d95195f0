/* Stand-in for the maker's modding API: a fleet member's hull damage. */
package com.fs.starfarer.api.fleet;

public interface FleetMemberStatusAPI {

}
