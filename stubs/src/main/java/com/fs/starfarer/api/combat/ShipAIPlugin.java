/* Stand-in for the maker's modding API: the AI that flies a ship, advanced by the ship each frame. */
package com.fs.starfarer.api.combat;

public interface ShipAIPlugin {
	void advance(float amount);
}
