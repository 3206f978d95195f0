/* Stand-in for the maker's modding API: resolves one round of a campaign battle without combat. */
package com.fs.starfarer.api.campaign;

public interface BattleAutoresolverPlugin {
	void resolve();
	FleetEncounterContextPlugin getContext();
}
