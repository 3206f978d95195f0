/* Stand-in for the maker's modding API: a character's modifiable stats. */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public interface MutableCharacterStatsAPI {
	void refreshAllOutpostsEffects(MarketAPI market);
	void refreshCharacterStatsEffects(boolean force);
}
