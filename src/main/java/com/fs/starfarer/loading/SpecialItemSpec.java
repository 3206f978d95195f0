package com.fs.starfarer.loading;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;

import org.json.JSONObject;

/**
 * A special cargo item, read from a row of data/campaign/special_items.csv: name, price, cargo
 * space, stack size, display order, sounds, and the class of its plugin.
 */
public class SpecialItemSpec {

	private String id;
	private String name;
	private float basePrice;
	private float cargoSpace;
	private float stackSize;
	private float order;
	private String soundId;
	private String soundIdDrop;
	private String pluginClass;

	public SpecialItemSpec(JSONObject row) {
		// Only the id is required. A row without an id throws, and every other column falls back
		// to the default given here.
		id = row.getString("id");
		// With no name column, the name is the id.
		name = row.optString("name", id);
		basePrice = (float) row.optDouble("base_price", 0);
		// With no cargo_space or stack_size column, one item takes one unit of space and a stack
		// holds one item.
		cargoSpace = (float) row.optDouble("cargo_space", 1);
		stackSize = (float) row.optDouble("stack_size", 1);
		order = (float) row.optDouble("order", 0);
		soundId = row.optString("sound_id", "ui_cargo_special");
		soundIdDrop = row.optString("sound_id_drop", "ui_cargo_special_drop");
		pluginClass = row.optString("plugin", "com.fs.starfarer.api.impl.items.BaseSpecialItemPlugin");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getBasePrice() {
		return basePrice;
	}

	public float getCargoSpace() {
		return cargoSpace;
	}

	public float getStackSize() {
		return stackSize;
	}

	public float getOrder() {
		return order;
	}

	public String getSoundId() {
		return soundId;
	}

	public String getSoundIdDrop() {
		return soundIdDrop;
	}

	/** A new plugin of the spec's class, set up for the stack. */
	public SpecialItemPlugin getNewPluginInstance(CargoStackAPI stack) {
		// Every call makes a new plugin, so stacks never share one. The named class must implement
		// SpecialItemPlugin and have a no-argument constructor.
		try {
			SpecialItemPlugin plugin = (SpecialItemPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
			// init runs before the plugin is returned, so callers only get plugins that are
			// already bound to their stack.
			plugin.init(stack);
			return plugin;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Could not create special item plugin [" + pluginClass + "]", e);
		}
	}
}
