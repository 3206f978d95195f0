/* Stand-in for the maker's modding API: turns a fleet stub into a fleet and back. */
package com.fs.starfarer.api.campaign;

public interface FleetStubConverterPlugin {
}
