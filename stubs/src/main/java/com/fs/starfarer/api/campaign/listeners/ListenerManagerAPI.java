/* Stand-in for the maker's modding API: the registry of typed campaign listeners. */
package com.fs.starfarer.api.campaign.listeners;

public interface ListenerManagerAPI {
}
