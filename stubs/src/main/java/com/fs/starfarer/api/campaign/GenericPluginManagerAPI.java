/* Stand-in for the maker's modding API: picks the plugin of a kind that handles a given object. */
package com.fs.starfarer.api.campaign;

public interface GenericPluginManagerAPI {
	Object pickPlugin(Class<?> pluginClass, Object params);
}
