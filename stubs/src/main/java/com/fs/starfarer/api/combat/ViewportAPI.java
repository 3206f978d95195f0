/* Stand-in for the maker's modding API: the visible part of the world. */
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ViewportAPI {
	float getAlphaMult();
	boolean isNearViewport(Vector2f loc, float nearDistance);
}
