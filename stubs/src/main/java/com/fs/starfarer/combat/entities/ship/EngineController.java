/* Plain stand-in for the engine's engine controller: the ship's drive stats and its cruise speed. */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.Ship;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class EngineController {
	private Ship ship;

	public EngineController(Ship ship) {
		this.ship = ship;
	}

	private List<Vector2f> engines = new ArrayList<Vector2f>();

	/** Takes the ship's engine locations as the engines that can be hit and flamed out. */
	public void initDamageableEngineComponents() {
		engines = new ArrayList<Vector2f>(ship.getEngineLocations());
	}

	public ShipStats getStats() {
		return ship.getStats();
	}

	/**
	 * The speed the ship keeps when travelling: its top speed.
	 */
	public float getCruiseSpeed() {
		return ship.getStats().getMaxSpeed().getModifiedValue();
	}
}
