/* Stand-in for the maker's modding API: the player's intel, shown and queued. */
package com.fs.starfarer.api.campaign.comm;

public interface IntelManagerAPI {
}
