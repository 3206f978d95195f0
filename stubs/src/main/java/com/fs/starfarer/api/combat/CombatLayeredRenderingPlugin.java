/* Stand-in for the maker's modding API: a mod's object that the combat engine advances and draws in its layers. */
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public interface CombatLayeredRenderingPlugin {
	void init(CombatEntityAPI entity);
	void cleanup();
	boolean isExpired();
	void advance(float amount);
	EnumSet<CombatEngineLayers> getActiveLayers();
	float getRenderRadius();
	void render(CombatEngineLayers layer, ViewportAPI viewport);
}
