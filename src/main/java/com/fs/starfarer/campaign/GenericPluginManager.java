package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.GenericPluginManagerAPI;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugins of any kind, registered by the core and by mods; the first registered plugin of a kind
 * handles it.
 */
public class GenericPluginManager implements GenericPluginManagerAPI, DoNotObfuscate {

	private List<Object> plugins = new ArrayList<Object>();

	public void addPlugin(Object plugin) {
		plugins.add(plugin);
	}

	/**
	 * Plugins are checked in registration order, so the earliest match wins and later ones of that
	 * kind are never picked. params is not consulted. Returns null when none matches.
	 */
	public Object pickPlugin(Class<?> pluginClass, Object params) {
		for (Object plugin : plugins) {
			if (pluginClass.isInstance(plugin)) return plugin;
		}
		return null;
	}
}
