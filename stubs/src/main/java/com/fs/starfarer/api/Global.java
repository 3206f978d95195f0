/* Stand-in for the maker's modding API: the static entry point to the running sector, the
 * factory and the settings. */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.settings.GameSettings;

public class Global {
	private static SectorAPI sector;
	private static FactoryAPI factory;
	private static SettingsAPI settings;

	public static SectorAPI getSector() {
		return sector;
	}

	public static void setSector(SectorAPI sector) {
		Global.sector = sector;
	}

	public static FactoryAPI getFactory() {
		return factory;
	}

	public static void setFactory(FactoryAPI factory) {
		Global.factory = factory;
	}

	public static SettingsAPI getSettings() {
		if (settings == null) settings = new GameSettings();
		return settings;
	}
}
