/* Stand-in for the maker's modding API: supplies the text that describes what a fleet is doing. */
package com.fs.starfarer.api.campaign;

public interface FleetActionTextProvider {
}
