/* Stand-in for the maker's modding API: picks, among the registered campaign plugins, the one
 * that handles a given case. */
package com.fs.starfarer.api.campaign;

public interface PluginPickerAPI {
	FleetStubConverterPlugin pickFleetStubConverter(FleetStubAPI stub);
}
