/* Stand-in for the maker's modding API: the outcome of one engagement the player fought. */
package com.fs.starfarer.api.combat;

public interface EngagementResultAPI {
}
