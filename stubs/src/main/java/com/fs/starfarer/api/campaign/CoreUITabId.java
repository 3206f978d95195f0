/* Stand-in for the maker's modding API: the tabs of the core UI. */
package com.fs.starfarer.api.campaign;

/**
 * Empty in this stub, so no tab can be named, unlike the game's enum, which lists the tabs.
 */
public enum CoreUITabId {
}
