/* Stand-in for the maker's modding API: how far a message travels before it reaches the player. */
package com.fs.starfarer.api.campaign.comm;

/**
 * Empty in this stub, so no priority can be named, unlike the game's enum, which has values.
 */
public enum MessagePriority {
}
