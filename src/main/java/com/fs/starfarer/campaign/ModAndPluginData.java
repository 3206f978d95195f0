/*
 * Keeps the registered campaign plugins in order and a string-keyed map that mods fill themselves.
 * addPlugin first removes any plugin with the same id and then appends, so a re-registered plugin
 * moves to the end. The pick methods walk the list from the end, so the latest plugin is asked
 * first. Each returns the first non-null answer, or null when no plugin answers. Autoresolving
 * never consults the plugins.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.FleetStubAPI;
import com.fs.starfarer.api.campaign.FleetStubConverterPlugin;
import com.fs.starfarer.api.campaign.PluginPickerAPI;
import com.fs.starfarer.api.campaign.ReputationActionResponsePlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.campaign.battle.Autoresolver;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The campaign plugins that mods registered, the data mods keep in the save, and the picker that
 * asks the plugins, latest registered first, who handles a case.
 */
public class ModAndPluginData implements PluginPickerAPI, DoNotObfuscate {

	private List<CampaignPlugin> plugins = new ArrayList<CampaignPlugin>();
	/**
	 * Handed out as is; mods read and write it directly.
	 */
	private Map<String, Object> persistentData = new HashMap<String, Object>();

	public Map<String, Object> getPersistentData() {
		return persistentData;
	}

	/** A plugin with the id of one already registered replaces it. */
	public void addPlugin(CampaignPlugin plugin) {
		removePlugin(plugin.getId());
		plugins.add(plugin);
	}

	public void removePlugin(String id) {
		// Walks a copy so that removing from the live list inside the loop can't break the
		// iteration; a plugin with a null id is never matched.
		for (CampaignPlugin plugin : new ArrayList<CampaignPlugin>(plugins)) {
			if (plugin.getId() != null && plugin.getId().equals(id)) plugins.remove(plugin);
		}
	}

	public List<CampaignPlugin> getPlugins() {
		return plugins;
	}

	public ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, String factionId) {
		// Example: for plugins [A, B], B is asked before A, and A is only asked if B returns null.
		for (int i = plugins.size() - 1; i >= 0; i--) {
			ReputationActionResponsePlugin pick = plugins.get(i).pickReputationActionResponsePlugin(action, factionId);
			if (pick != null) return pick;
		}
		return null;
	}

	public ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, PersonAPI person) {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			ReputationActionResponsePlugin pick = plugins.get(i).pickReputationActionResponsePlugin(action, person);
			if (pick != null) return pick;
		}
		return null;
	}

	/** Battles are resolved by the engine's own autoresolver. */
	public BattleAutoresolverPlugin pickAutoresolver(Battle battle) {
		return new Autoresolver(battle);
	}

	public FleetStubConverterPlugin pickFleetStubConverter(FleetStubAPI stub) {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			FleetStubConverterPlugin pick = plugins.get(i).pickStubConverter(stub);
			if (pick != null) return pick;
		}
		return null;
	}
}
