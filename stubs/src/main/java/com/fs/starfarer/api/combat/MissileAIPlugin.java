/* Stand-in for the maker's modding API: the AI that flies a missile, advanced by the missile each frame. */
package com.fs.starfarer.api.combat;

public interface MissileAIPlugin {
	void advance(float amount);
}
